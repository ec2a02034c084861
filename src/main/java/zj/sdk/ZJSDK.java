/*
 * Keeps process-wide SDK settings in static fields, with resource lookup by name against the
 * context stored by initialize.
 */
package zj.sdk;

import android.content.Context;
import android.content.res.Resources;

public class ZJSDK {

    private static Context zjContext;
    public static  Resources resource;
    public static String imsi = "";

    public static String APPID = ""; // App ID
    public static String APPKEY = ""; // 应用秘钥
    public static int skin = 1;
    /** 电信CPID */
    public static int DX_CPID = 0;
    /** 标记联通移动电信*/
    public static byte SMS_Type = 0;
    /**
     * FeeInterface picks a billing path by combining these flags with SMS_Type, whose default 0
     * equals FeeInterface.OPERATORS_YD.
     */
    public static  boolean useJD = false;//JD计费
    public static  boolean useMM = false;//MM计费
    public static  boolean useDX = false;//DX计费
    public static  boolean useLT = false;//LT计费
    /*以下是LT 联通短信支付平台参数*/
    public static String lt_packageType = "";//游戏的版本
    public static String lt_appid = "";
    public static String lt_cpCode = "";
    public static String lt_cpId = "";
    public static String lt_companyName = "";//公司名称
    public static String lt_telphone = "";//公司电话
    public static String lt_appName = "";//应用名称
    public static String lt_uid = "";//计费用的UID，设备唯一标识

    /**
     * Must run before getString or getImgId, because both use resource and zjContext and would
     * throw NullPointerException while they are null.
     */
    public static void initialize(Context context){
        resource = context.getResources();
        zjContext = context;
    }


    public static String getString(String indexStr){
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException.
        int strid = resource.getIdentifier(indexStr,"string",zjContext.getPackageName());
        return resource.getString(strid);
    }


    public static int getImgId(String indexStr){
        // Returns 0 when no drawable has that name, so callers get no exception here.
        return resource.getIdentifier(indexStr,"drawable",zjContext.getPackageName());
    }
}
