package zj.sdk.charge;

/**
 * 计费回调接口
 * 
 */
public interface BillingCallback {
	/**
	 * 计费失败
	 * 
	 * @param consumeCode
	 *            计费点索引
	 * @param errorcode
	 *            错误码
	 * @param error_message
	 *            错误信息
	 */
	public void onBillingFail(String consumeCode, int errorcode, String error_message);
	
	/**
	 * 计费成功
	 * 
	 * @param consumeCode
	 *            计费点索引
	 */
	public void onBillingSuccess(String consumeCode);
	
	/**
	 * 取消计费
	 * 
	 * @param consumeCode
	 *            计费点索引
	 */
	public void onUserOperCancel(String consumeCode);
	
}
