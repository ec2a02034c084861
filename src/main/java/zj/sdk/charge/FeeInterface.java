/*
 * Sends an in-game purchase to one of three operator billing SDKs and reports the result through a
 * BillingCallback. initializeApp must run first: it sets ZJSDK.SMS_Type from the subscriber ID
 * prefix, creates the singleton that holds the context, fills chargeTable by parsing XML config
 * files through Util, and initializes the matching SDK. sendSMS then looks the point up in
 * chargeTable, passes its code to the SDK, and gives the SDK a listener that clears smsIsSending
 * and forwards the outcome. All state is static, so only one purchase is tracked at a time.
 */
package zj.sdk.charge;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.unicom.dcLoader.Utils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import zj.sdk.ZJSDK;

/**
 * 计费工具类
 *
 */

public class FeeInterface {
	//设置计费采用的SDK
	private static final int SMS_TYPE_MM = 0;//移动MM计费
	/**
	 * As a fee lookup's operator, selects the YD_ keys read from yd_config.xml.
	 */
	private static final int SMS_TYPE_YD = 1;
	//loadYD为true表示正在读取yd_config.xml，计费点名加YD_前缀
	public static boolean loadYD = false;
	//loadMM为true表示正在读取mm_config.xml，计费点名加MM_前缀
	public static boolean loadMM = false;

	private static String feeIndex;				// 当前计费点索引名
	private static String feeKey;				// 当前计费点计费代码
	public static String feeCode;				// 当前计费点计费代码
	private static String feeName;				// 当前计费点计费名称
	
	public final static byte OPERATORS_YD = 0;	//移动
	public final static byte OPERATORS_DX = 1;	//电信
	public final static byte OPERATORS_LT = 2;	//联通
	/**
	 * Set by the YD branch of sendSMS from the looked-up ChargeInfo; it stays "0" until then.
	 */
	private static String operator = "0";
	
	/**
	 * Busy guard: sendSMS sets it before dispatching, and it is cleared by an SDK listener or by
	 * the fallback branch.
	 */
	private static boolean smsIsSending = false;
	private static boolean initOver = false;
	
	private static boolean isMusicOn = false;
	
	private static BillingCallback curCallback;
	/**
	 * Keys are point names, prefixed "YD_" or "MM_" for entries read while loadYD or loadMM is
	 * set, and unprefixed otherwise.
	 */
	public static Hashtable<String, ChargeInfo> chargeTable;
	public static boolean hasFeeContent;
	
	private Context activity;
	/**
	 * Created only by initializeApp; saveMusic, loadMusic, setContext and sendSMS dereference it
	 * and throw NullPointerException before then.
	 */
	private static FeeInterface feeInterface;
	/**
	 * 保存音乐开关
	 * @param isOn	控制音乐开关
	 */
	public static void saveMusic(boolean isOn) {
		// Stored under key "music" in the "zjch_music" preferences, where loadMusic reads it back
		// with a default of false.
		isMusicOn = isOn;
		// commit writes synchronously before returning.
		SharedPreferences settings = feeInterface.activity.getSharedPreferences("zjch_music", Context.MODE_PRIVATE);  
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("music", isOn);
		editor.commit();
	}
	
	private static void loadMusic() {
		SharedPreferences settings = feeInterface.activity.getSharedPreferences("zjch_music", Context.MODE_PRIVATE);
		isMusicOn = settings.getBoolean("music", false);
	}
	
	/**
	 * 获得音乐开关状态
	 * @return	获得当前音乐事开启或是关闭
	 */
	public static boolean[] isMusicEnabled() {
		
		// Index 0 says whether the billing SDK's music setting applies, which holds only for the
		// YD operator with useJD; index 1 is that SDK's value. isMusicOn is not consulted.
		boolean[] musicIsOn = new boolean[2];
		
		if(ZJSDK.SMS_Type == OPERATORS_YD && ZJSDK.useJD)
		{
			musicIsOn[0] = true;
			musicIsOn[1] = GameInterface.isMusicEnabled();
		}
		else
		{
			musicIsOn[0] = false;
			musicIsOn[1] = false;
		}
		
		return musicIsOn;
	}
	
	private FeeInterface(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * 获得当前计费方式
	 * @param act
	 * @return
	 */
	public static byte getOperators(Context act)
	{
		TelephonyManager telManager = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
		// A null ID or an unmatched prefix leaves SMS_Type at its earlier value, which is
		// OPERATORS_YD by default.
		String imsi = telManager.getSubscriberId();
		if (imsi == null) {
			// use default
		}
		else if (imsi.startsWith("46000") || imsi.startsWith("46002"))
		{
			ZJSDK.SMS_Type = OPERATORS_YD;
		}
		else if (imsi.startsWith("46001"))
		{
			ZJSDK.SMS_Type = OPERATORS_LT;
		}
		else if (imsi.startsWith("46003"))
		{
			ZJSDK.SMS_Type = OPERATORS_DX;
		}

		return ZJSDK.SMS_Type;
	}

	/**
	 * 退出游戏的入口
	 */
	public static void FeeExit(Context context)
	{
		// The LT branch is empty, so the call has no effect for any operator.
		if(ZJSDK.SMS_Type == OPERATORS_LT)
		{}
	}

	/**
	 * 是否使用移动计费
	 */
	public static boolean allowYD(Context act){
		// wxt_config.xml is parsed again on every call before the flags are checked.
		readConfig_WXT(act);
		if (ZJSDK.SMS_Type == OPERATORS_YD){
			if (ZJSDK.useMM || ZJSDK.useJD){
				return true;
			}
		}
		return false;
	}

	public static boolean isJDFee(Context act)
	{
		readConfig_WXT(act);
		if (ZJSDK.SMS_Type == OPERATORS_YD && ZJSDK.useJD)
		{
			return true;
		}
		return false;
	}

	/**
	 * 计费类的入口
	 * @param activity
	 */
	public static void initializeApp(Activity activity) {
		ZJSDK.initialize(activity);

		TelephonyManager telManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telManager.getSubscriberId();
		// Each call replaces the table, so points loaded by an earlier call are discarded.
		chargeTable = new Hashtable<String, ChargeInfo>();

		if (imsi == null) {
			// use default
		}
		else if (imsi.startsWith("46000") || imsi.startsWith("46002"))
		{
			ZJSDK.SMS_Type = OPERATORS_YD;
		}
		else if (imsi.startsWith("46001"))
		{
			ZJSDK.SMS_Type = OPERATORS_LT;
		}
		else if (imsi.startsWith("46003"))
		{
			ZJSDK.SMS_Type = OPERATORS_DX;
		}

		feeInterface = new FeeInterface(activity);
		readConfig_WXT(activity);
		readConfigXML(activity);
		
		// DX initializes EgamePay whether or not useDX is set. YD initializes GameInterface only
		// with useJD, and useMM does nothing. Every other SMS_Type value, LT included, goes to the
		// Utils SDK.
		if(ZJSDK.SMS_Type == OPERATORS_DX){
			EgamePay.init(activity);
		}
		else if(ZJSDK.SMS_Type == OPERATORS_YD)
		{
			if(ZJSDK.useJD)
			{
				GameInterface.initializeApp(activity);
			}
			else if(ZJSDK.useMM)
			{}
		}
		else//联通计费方式
		//LT计费初始化
		{
			int byGameStyle = 0;
			try {
				// An empty or non-numeric lt_packageType falls back to 0; for example "" gives
				// byGameStyle 0.
				byGameStyle = Integer.parseInt(ZJSDK.lt_packageType);
			} catch (Exception e) {
			}
			Utils.getInstances().initSDK(activity, byGameStyle);
		}
	}

	public static void onResume(Context act) 
	{
	}

	public static void onPause(Context act){
	}

	// 判断网络是否开启
	private static boolean isOpenNetwork(Context act) {
		ConnectivityManager connManager = (ConnectivityManager) act
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network counts as unavailable.
		return connManager.getActiveNetworkInfo() != null ? connManager
				.getActiveNetworkInfo().isAvailable() : false;
	}
	
	public static void setContext(Context act) {
		feeInterface.activity = act;
	}

	/**
	 * SMS支付方式 
	 * @param key 号码索引
	 * @param billingcallback 计费回调函数
	 * @return
	 */
	public static boolean sendSMS(String key, BillingCallback billingcallback)
	{
		// Shorthand with both the SMS and alert flags set to true.
		return sendSMS(key, true, true, billingcallback);
	}

	public static boolean sendSMS(String feename_in, boolean smsFlag, boolean alertFlag, final BillingCallback billingcallback) 
	{

		curCallback = billingcallback;
		feeIndex = feename_in;	
		
		// A rejected call returns false without invoking its callback. feeIndex and curCallback
		// are already overwritten at this point.
		if (smsIsSending) {
			Log.v("fee", "已有短信正在发送中");
			return false;
		}
		
		smsIsSending = true;

		// DX and LT also need their use flag. Any combination outside the DX, YD and LT branches
		// reports failure code -1 right away.
		if(ZJSDK.SMS_Type == OPERATORS_DX && ZJSDK.useDX){
			Log.v("fee", "电信计费");
			// Operator -1 matches no case, so the plain name is looked up: "gold" reads the entry
			// "gold". dx_config.xml is read with neither load flag set, so its keys carry no
			// prefix.
			feeCode = getFeeCode(feename_in, -1);
			feeName = getFeename(feename_in, -1);
			// This only covers a null name field. A point missing from chargeTable already throws
			// NullPointerException inside getFeeCode.
			if (feeName == null) feeName = feename_in;
			HashMap<String, String> payParams = new HashMap<String, String>();
			payParams.put("toolsAlias", feeCode);      //道具别名
			payParams.put("toolsDesc", "");    //提示语
			Log.v("feecode", feeCode);
			EgamePay.pay(feeInterface.activity, payParams, new EgamePayListener() {
				@Override
				public void paySuccess(Map<String, String> params) {
					smsIsSending = false;
					billingcallback.onBillingSuccess(feeIndex);
					Log.v("feesuc", feeCode);
				}

				@Override
				public void payFailed(Map<String, String> params, int errorInt) {
					smsIsSending = false;
					Log.v("feeFailed1", errorInt + "");
					billingcallback.onBillingFail(feeIndex, errorInt, "");
				}

				@Override
				public void payCancel(Map<String, String> params) {
					// A cancel is reported through onBillingFail with errorcode 0, not through
					// onUserOperCancel.
					smsIsSending = false;
					Log.v("feeCancel", "计费取消");
					billingcallback.onBillingFail(feeIndex, 0, "");
				}
			});	
		} else if (ZJSDK.SMS_Type == OPERATORS_YD) {
			if(ZJSDK.useJD)//移动MM计费
			{
				// SMS_TYPE_YD adds the "YD_" prefix, so "gold" reads "YD_gold" from the
				// yd_config.xml entries. That entry's nickname is the code passed to doBilling.
				getFee_operator(feename_in, SMS_TYPE_YD);
				getFee_cNet(feename_in, SMS_TYPE_YD);	
				feeKey = getFee_nickName(feename_in, SMS_TYPE_YD);
				operator = getFee_operator(feename_in, SMS_TYPE_YD);											
				GameInterface.doBilling(feeInterface.activity, smsFlag, alertFlag, feeKey, null, new GameInterface.IPayCallback() {
					@Override
					public void onResult(int resultCode, String billingIndex, Object arg) {
						smsIsSending = false;

						// Only resultCode 1 is success. Any other code, 2 included, fails with
						// errorcode 0 and the code as text, for example error_message "2".
						switch (resultCode) {
							case 1:
								billingcallback.onBillingSuccess(feeIndex);
								break;
							case 2:
								billingcallback.onBillingFail(feeIndex, 0, "" + resultCode);
								break;
							default:
								billingcallback.onBillingFail(feeIndex, 0, "" + resultCode);
								break;
						}
					}
				});
			}
		}
		else if(ZJSDK.SMS_Type == OPERATORS_LT && ZJSDK.useLT){
			feeCode = getFeeCode(feename_in, -1);
			feeName = getFeename(feename_in, -1);
			if (feeName == null) feeName = feename_in;
			// LT uses the unprefixed nickname, matching the keys read from lt_config.xml.
			feeKey = getFee_nickName(feename_in);
			Utils.getInstances().pay(feeInterface.activity, feeKey, new Utils.UnipayPayResultListener()
			{
				@Override
				public void PayResult(String paycode, int flag, String statusMsg) {
					smsIsSending = false;

					// Flags 9 and 15 report success, and 2, 3 and 6 report failure with the flag
					// and statusMsg. Any other flag clears the guard without calling back.
					if(flag==9)
					{
						billingcallback.onBillingSuccess(feeIndex);
					}

					if(flag==15)
					{
						billingcallback.onBillingSuccess(feeIndex);
					}
					else if(flag==2 )
					{
						billingcallback.onBillingFail(feeIndex, flag, statusMsg);
					}
					else if(flag==3)
					{
						billingcallback.onBillingFail(feeIndex, flag, statusMsg);
					}
					else if(flag==6)
					{
						billingcallback.onBillingFail(feeIndex, flag, statusMsg);
					}
				}			
			});
		}
		else {
			// The guard is cleared before the callback, so the callback can start a new purchase.
			smsIsSending = false;
			billingcallback.onBillingFail(feeIndex, -1, "");
		}

		// true means the request was accepted, not that payment succeeded; the fallback failure
		// also returns true.
		return true;
	}
	/**
	 * 读取三网配置文件
	 * @param act
	 */
	private static void readConfigXML(Context act)
	{
		//获得移动配置表
		loadMM = true;
		// mm_config.xml is always read first with the "MM_" prefix. Each flag is reset after its
		// file, so later files are not mistaken for it. DX and LT then add unprefixed entries, and
		// every other type reads yd_config.xml with "YD_" and mm_config.xml again.
		getfeeId(act,"mm_config.xml");
		loadMM = false;
		if(ZJSDK.SMS_Type == OPERATORS_DX)
		{
			Log.v("Util", "开始加载dx_config.xml");   
			getfeeId(act,"dx_config.xml");    		           	
			Log.v("Util", "加载dx_config.xml完成");  
		}
		else if(ZJSDK.SMS_Type == OPERATORS_LT)
		{
			Log.v("Util", "开始加载lt_config.xml");
			getfeeId(act,"lt_config.xml");
			Log.v("Util", "加载lt_config.xml完成");
		}
		else {
			loadYD = true;
			getfeeId(act, "yd_config.xml");
			loadYD = false;
			loadMM = true;
			getfeeId(act, "mm_config.xml");
			loadMM = false;
		}

		// This only logs. chargeTable is assigned in initializeApp before this runs.
		if(chargeTable == null)
		{
			Log.v("Util", "chargeTable == null");
		}
	}
	
	private static void readConfig_WXT(Context act)
	{
		Log.v("Util", "开始加载wxt_config.xml");
		getfeeId(act,"wxt_config.xml");
		Log.v("Util", "加载wxt_config.xml完成");
	}
	
    private static void getfeeId(Context act, String fileName)
    {
    	// Exceptions from readFile propagate to the caller. Parsing errors are printed and the
    	// file is skipped, and a null result would make replace throw inside the try, where it is
    	// caught.
    	String xml = Util.readFile(act, fileName);
		try
		{
			// Every & becomes &amp; before parsing. The file must hold raw & only, because an
			// existing entity such as &lt; would turn into &amp;lt;.
			xml = xml.replace("&", "&amp;");										// 处理读取XML文件时&识别异常的问题
			Util.getfeeIdFromXml(act, xml);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static String getFee_operator(String feename_in, int opertor)
	{
		// Case OPERATORS_LT (2) and any other value, such as -1, keep the name unprefixed. A
		// missing key makes get return null, and getOperator then throws NullPointerException.
		switch(opertor) 
		{
		case SMS_TYPE_MM:
			feename_in = "MM_" + feename_in;
			break;
		case SMS_TYPE_YD:
			feename_in = "YD_" + feename_in;
			break;
		case OPERATORS_LT:
			break;
		}

		Log.v("Util", feename_in);
		return chargeTable.get(feename_in).getOperator();
	}
	
	private static String getFee_cNet(String feename_in, int opertor)
	{
		switch(opertor) 
		{
		case SMS_TYPE_MM:
			feename_in = "MM_" + feename_in;
			break;
		case SMS_TYPE_YD:
			feename_in = "YD_" + feename_in;
			break;
		case OPERATORS_LT:
			break;
		}

		Log.v("Util", feename_in);
		return chargeTable.get(feename_in).getCNet();
	}
	
	private static String getFee_nickName(String feename_in, int opertor)
	{
		switch(opertor) 
		{
		case SMS_TYPE_MM:
			feename_in = "MM_" + feename_in;
			break;
		case SMS_TYPE_YD:
			feename_in = "YD_" + feename_in;
			break;
		case OPERATORS_LT:
			break;
		}

		Log.v("Util", feename_in);
		return chargeTable.get(feename_in).getFeeKeyNK();
	}

	private static String getFee_nickName(String feename_in)
	{
		// Looks the name up with no prefix; a missing entry throws NullPointerException.
		return chargeTable.get(feename_in).getFeeKeyNK();
	}
	
	private static String getFeeContent(String feename_in, int opertor)
	{
		// getChargeInfo returns null for a missing point, so this helper and the three below it
		// throw NullPointerException in that case.
		return getChargeInfo(feename_in, opertor).getTfeeTip();
	}
	
	private static String getFeeSuccTip(String feename_in, int opertor)
	{
		return getChargeInfo(feename_in, opertor).gettip_suc();
	}
	
	private static String getFeename(String feename_in, int opertor)
	{
		return getChargeInfo(feename_in, opertor).getName();
	}
	
	private static String getMoney(String feename_in, int opertor)
	{
		return getChargeInfo(feename_in, opertor).getMoney();
	}
	
	
	private static String getFeeCode(String feename_in, int opertor)
	{
		switch(opertor) 
		{
		case SMS_TYPE_MM:
			feename_in = "MM_" + feename_in;
			break;
		case SMS_TYPE_YD:
			feename_in = "YD_" + feename_in;
			break;
		case OPERATORS_LT:
			break;
		}

		Log.v("Util", feename_in);
		return chargeTable.get(feename_in).getCode();
	}

	public static ChargeInfo getChargeInfo(String feename_in, int opertor){
		switch(opertor)
		{
		case SMS_TYPE_MM:
			feename_in = "MM_" + feename_in;
			break;
		case SMS_TYPE_YD:
			feename_in = "YD_" + feename_in;
			break;
		case OPERATORS_LT:
			break;
		}

		// Unlike the private helpers, this returns null for a missing point instead of throwing.
		return chargeTable.get(feename_in);
	}

	private static void setInitOver(boolean isInitOver)
	{
		initOver = isInitOver;
	}
	
	private static boolean isInitOver() 
	{
		return initOver;
	}


    public static void exitGame(Context context) {
        // With the YD SDK, the process is killed only when the user confirms in GameInterface's
        // exit dialog, and cancelling does nothing. Otherwise the process is killed at once.
        if(ZJSDK.SMS_Type == OPERATORS_YD && ZJSDK.useJD) {
        	GameInterface.exit(context, new GameInterface.GameExitCallback(){
				@Override
				public void onCancelExit() {
				}
				@Override
				public void onConfirmExit() {
					android.os.Process.killProcess(android.os.Process.myPid());			
				}		
			});
        } else {
        	android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
