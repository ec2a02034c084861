/*
 * Holds one billing point read from a config file, filled attribute by attribute through putValue.
 * setKey prefixes the point name according to FeeInterface.loadYD and loadMM at the time of the
 * call, so the same name read from different files yields different keys. The remaining getters
 * return the stored strings unchanged, or null if never set.
 */
package zj.sdk.charge;

public class ChargeInfo {
	
	private String key;			// 计费点名称	
	private String operator;	// 计费方式
	private String name;		// 计费名称
	
	private String code;		// 计费代码
	private String money;		// 资费
	
	private String feeTip;		// 短信提示
	private String tip_suc;		// 成功提示
	
	private String feeNickName;	// 计费助记符
	
	private String checkNet;	// 是否区分网络
	
	public ChargeInfo(){}

	/**
	 * 更新计费信息
	 * @param key_in
	 * @param value_in
	 */
	public void putValue(String key_in, String value_in){
		
		// Matching is case-sensitive, and unknown or null attribute names are ignored. Several
		// config names differ from the fields: "fee_sucTip" fills tip_suc, "feeCode" fills code,
		// "key_nickname" fills feeNickName and "cnet" fills checkNet.
		if ("key".equals(key_in)){
			setKey(value_in);
		}
		else if("feeTip".equals(key_in)){
			setfeeTip(value_in);
		}
		else if("fee_sucTip".equals(key_in)){
			settip_suc(value_in);
		}
		else if("feeCode".equals(key_in)){
			setCode(value_in);
		}
		else if("name".equals(key_in)) {
			setName(value_in);
		}
		else if("money".equals(key_in)) {
			setMoney(value_in);
		}
		else if("key_nickname".equals(key_in)) {
			feeNickName = value_in;
		}
		else if("operator".equals(key_in)) {
			operator = value_in;
		}
		else if("cnet".equals(key_in)) {
			checkNet = value_in;
		}
	}
	
	public void setfeeTip(String tip) {
		feeTip = tip;
	}
	
	public String getTfeeTip() {
		return feeTip;
	}
	
	public void settip_suc(String tip) {
		tip_suc = tip;
	}
	
	public String gettip_suc() {
		return tip_suc;
	}
	
	public void setCode(String code_in) {
		this.code = code_in;
	}
	
	public String getCode() {
		return code;
	}
	
	public void setName(String name_in) {
		name = name_in;
	}
	
	public String getName() {
		return name;
	}
	
	public void setMoney(String money_in) {
		money = money_in;
	}
	
	public String getMoney() {
		return money;
	}

	public void setKey(String key) {
		// 按当前读取的配置表给计费点名加前缀
		if(FeeInterface.loadYD) 
		{
			// loadYD is tested first, so it wins if both flags are set. Example: key "gold" read
			// while loadYD is true is stored as "YD_gold". The flag must already be set when
			// putValue("key", ...) runs.
			this.key = "YD_" + key;
		}
		else if(FeeInterface.loadMM)
		{
			this.key = "MM_" + key;
		}
		else
		{
			this.key = key;
		}
	}

	public String getKey() {
		return key;
	}
	
	public String getFeeKeyNK() {
		return feeNickName;
	}
	
	public String getOperator() {
		return operator;
	}
	
	public String getCNet() {
		return checkNet;
	}
}
