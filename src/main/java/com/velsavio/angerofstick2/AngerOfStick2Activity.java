package com.velsavio.angerofstick2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.velsavio.nativeJNI.CocoJNI;
import com.velsavio.nativeJNI.InAppActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import norrevo.gxgau.mqde.lfydp.Starter;

import zj.sdk.charge.BillingCallback;
import zj.sdk.charge.FeeInterface;

/**
 * Bridge between native game code and Android services: callGetJar receives a request named by its
 * title, stores the callback handles, and either answers at once through
 * CocoJNI.MsetInAppResponce, opens a dialog, starts MyActActivity, or falls through to SMS
 * billing. Dialog and billing callbacks answer later using the same stored handles. Exchange-code
 * state lives in static flags persisted to shared preferences, and achievement indices are queued
 * in lists that later requests drain one at a time.
 */
public class AngerOfStick2Activity extends InAppActivity {
    /**
     * Callback handles set by every callGetJar call and echoed back with each response;
     * asynchronous answers use whatever values the most recent request stored.
     */
    int mInAppCallback;
    int mInAppSelf;
    String mInAppProductID;
    boolean mInAppManaged;
    String mInAppTitle;
	public static AngerOfStick2Activity angerO2A;

    
    /**
     * Set while the exchange-code dialog is open so a repeated EXCHANGE request does not stack a
     * second dialog; only the dialog's two buttons reset it, because the dialog cannot be
     * cancelled and swallows the back key.
     */
    static boolean showALt=false;
    /**
     * Written just before MyActActivity starts: 1 for the GETREWARD path, 2 for SHOWACH, 3 for
     * SETPHONE.
     */
    public static int showInfoState=0;
    
    static final String gameName="Anger of Stick 2";
    static final String gameID="aaaaa";
    static final String gameSecret="aaaaa";
    static final String gameKey="aaaaa";
    
    public static AngerOfStick2Activity context;
    /**
     * Filled with every achRew index in onCreate and drained front-first by GETACHRES, one index
     * per request.
     */
    private static ArrayList<Integer> ach_tmp=new ArrayList<Integer>();
    /**
     * One flag per exchange-code reward tier; true means the tier can still be redeemed. The array
     * starts all false, so loadInfo (run by EXCHANGE_CHECK) must happen before EXCHANGE, or the
     * dialog reports every tier as used.
     */
    private static boolean[] canGetCode=new boolean[3];
    
  
    
    AlertDialog alert = null;
    /**
     * Indices recorded by getAch, consumed front-first by GETTEDACH and emptied by SHOWACH.
     */
    ArrayList<Integer> achs=new ArrayList<Integer>();
	/**
	 * Time of the last accepted signInyear request, used for a one-minute throttle.
	 */
	long preGetTime=0;
	private WindowManager wm = null;
	private WindowManager.LayoutParams wmParams = null;
	
	
   
	  /**
	   * Parses the reply as JSON and acts only when error_code is 0, which persists the exchange
	   * flags and reports success. Empty input, other codes and malformed JSON produce no
	   * response. The "data" value is read but not used.
	   */
	  private void procGotTokeyInfoResult(String s) {
	  		if (!TextUtils.isEmpty(s)) {
	  			JSONObject jsonRes;
	  			try {
	  				jsonRes = new JSONObject(s);
			  	  final int errorCode = jsonRes.optInt("error_code");
			  	  jsonRes.optString("data");
			  	  switch (errorCode) {
		  	  	  	case 0:
		  	  	  		//成功
		  	  	  		 saveInfo();
		  	  	  		CocoJNI.MsetInAppResponce(1,mInAppCallback,mInAppSelf, mInAppProductID);
		  	  	  		break;
		  	  	  	default:
		  	  	  		break;
			  	  }
	  			}catch(JSONException e){
	  				e.printStackTrace();
	  			}
	  		}
	  }
	  
	  /**
	   * Linear search over k from 0 to 9999 that rebuilds each candidate code and returns the
	   * first k whose code equals the input, or -1. Each code is exactly six characters: a letter
	   * prefix taken cyclically from org, followed by the decimal digits of k. For example, k=5
	   * takes five prefix letters and k=1234 takes two.
	   */
	  private int checkCode(String code)
	  {
		  int isr=-1;int STIndex=0;
		  for(int k=0;k<10000;k++)
		  {
			  int num=k;
			  String res=num+"";
			  String org="358dWSqwertyuiopRsefdcEFCSAVASKJAADAKFADSKasdfghjklzxcvbnmQWERTYUIFDFIENGFDOPASDFGHJKLZXCVBNMDDFFGSDNFKRNDSREN";
			  int len=res.length();String tmp="";
			  // STIndex keeps advancing across iterations, so resetting it at 3000 and 6000 makes
			  // each reward tier's prefixes start again at the beginning of org.
			  if(k==6000){STIndex=0;}
			  if(k==3000){STIndex=0;}
			  for(int i=len;i<6;i++)
			  {
				  tmp+=org.charAt(STIndex);
				  STIndex++;
				  if(STIndex>=org.length())
					  STIndex=0;
			  }
			  String scd=tmp+res;
			  if(scd.equals(code))
			  {
				  isr=k;
				  return isr;
			  }
		  }
		
		  
		  
		  return isr;
	  }
	  
	  private void showExchangeCodeDia()
	  {
		  // All three tiers are already used, so the dialog is not shown. No native response is
		  // sent on this path.
		  if(!canGetCode[0]&&!canGetCode[1]&&!canGetCode[2])
			{
				showToast("您已经兑换过了，谢谢参与");
				return ;
			}
		  final EditText inputServer = new EditText(this);
	    
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

		  
			// Consumes a single back press so that only the buttons close the dialog.
			DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

			    @Override   
			    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			        if ((keyCode == KeyEvent.KEYCODE_BACK)  
			                && event.getRepeatCount() == 0) {
			            	
			            return true;
			        } else {
			            return false; // 默认返回 false
			        }
			    }
			};

			builder.setCancelable(false);
			builder.setOnKeyListener(keylistener).setCancelable(false);
			
			builder.setTitle("输入兑换码").setIcon(android.R.drawable.ic_dialog_info)
			                .setView(inputServer).setNegativeButton("取消",
			                        new DialogInterface.OnClickListener() {

			                            public void onClick(DialogInterface dialog, int which) {
			                            	showALt=false;
			                            	
			                            }
			                        });
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	showALt=false;
			    	
			    	String exstr=inputServer.getText().toString();
			    	
			    	
			    	
			    	// The matching k selects the tier: below 3000 gives 0, 3000–5999 gives 1, and
			    	// 6000 or more gives 2. For example, a code built from k=4500 unlocks tier 1.
			    	int isRight=checkCode(exstr);
			    	if(isRight>=0)
			    	{
			    		int rewIndex=0;
			    		if(isRight>=6000){rewIndex=2;}
			    		else if(isRight>=3000){rewIndex=1;}
			    		
			    		// An already-redeemed tier shows the same error toast as an invalid code.
			    		// The flag is cleared and saved before the response, so a crash afterwards
			    		// still blocks reuse.
			    		if(canGetCode[rewIndex])
			    		{
			    			canGetCode[rewIndex]=false;
			    			
			    			// persist so this reward can't be redeemed again
			    			saveInfo();

			    			// The response value is the tier index 0–2, not a success flag.
			    			CocoJNI.MsetInAppResponce(rewIndex, mInAppCallback, mInAppSelf, mInAppProductID);
			    			return;
			    		}else
			    		{
			    			 Toast.makeText(getApplicationContext(),"兑换码错误", Toast.LENGTH_SHORT).show();
			    		}
			    	}else
			    	{
			    		 Toast.makeText(getApplicationContext(),"兑换码错误", Toast.LENGTH_SHORT).show();
			    	}
			    }
			});
			builder.show();
	  }
	  

    
    /**
     * Always reports 1 with the stored handles.
     */
    public void exitactive()
    {
    	CocoJNI.MsetInAppResponce(1, mInAppCallback, mInAppSelf, mInAppProductID);
    }
    
    /**
     * Shows a confirmation for one of the seven listed rewards. The native response is sent only
     * when OK is pressed, and an index past the list shows nothing and sends nothing.
     */
    public void gettedRew(int index)
    {
    	String[] tips={"200金币","300金币","新手礼包（200金币、手枪、100发子弹、钻石*2）","500金币","1000金币",
    							"豪华礼包（1500金币、3个鸡腿、钻石*4）","2000金币"};
    	if(index<tips.length)
    	{
    		AlertDialog.Builder builder = new AlertDialog.Builder(context);
    		builder.setTitle("恭喜获得："+tips[index]).setIcon(android.R.drawable.ic_dialog_info);
    		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            	CocoJNI.MsetInAppResponce(index, mInAppCallback, mInAppSelf, mInAppProductID);
            }
        });

        // Create the alert dialog
        builder.show();
    	}
    }
    
    
    /**
     * A negative index is ignored. Otherwise the index is queued for GETTEDACH, and its state is
     * marked and saved immediately.
     */
    public void getAch(int index,String tip,boolean showAl)
    {
    	if(index>=0)
    	{
    		achs.add(index);
    		SInterface.achState[index]=SInterface.ACH_ST_AC;
    		SInterface.saveReward(this);
    	}
    }
    
    /**
     * Reports only the first queued index and leaves the queue unchanged.
     */
    public void exitAch()
    {
    	if(achs.size()>0)
    	{
    		
    		CocoJNI.MsetInAppResponce(achs.get(0), mInAppCallback, mInAppSelf, "NEEDGETTEDACH");
    	}
    }
    
    public void exitSetPhone()
    {
    	CocoJNI.MsetInAppResponce(1, mInAppCallback, mInAppSelf, "SETPHONE");
    }

    public void showToast(String tip)
    {
    	Toast.makeText(getApplicationContext(),tip, Toast.LENGTH_SHORT).show();
    }
	  

    
    /**
     * Any value below 101 is reported as -3, and only values of 0 or less also show the network
     * toast. For example, 50 yields -3 silently, while 150 is passed through.
     */
    public void callBack_getDay(int date)
    {
    	if(date<=0){showToast("网络异常或则不可用");}
    	CocoJNI.MsetInAppResponce((date<101)?(-3):date, mInAppCallback, mInAppSelf, "signInyear");
    }
	  
	@Override
	protected String getFullVersionGameImageId() {

		return "buynow_v2";
	}

    @Override
    protected void showChartboostInterstitialAd() { }
    
    /**
     * Dispatch on title, checked in order. mInAppProductID is set to the title rather than itemID,
     * so responses carry the title back. Any title not matched falls through to SMS billing.
     */
    @Override
    protected void callGetJar(final String itemID,
			     final boolean managed,
			     final int price,
			     final String title,
			     final int callback,
			     final int self,
			     int showDialog) {
    	
    	angerO2A=this;
		
		mInAppCallback = callback;
		mInAppSelf = self;
		mInAppProductID = title;
		mInAppManaged = managed;
		mInAppTitle = title;
    	 
		// Replies with the carrier code from FeeInterface.
		if(title.equals("DXSMS"))
		{
		  int oper=FeeInterface.getOperators(this);
		  CocoJNI.MsetInAppResponce(oper, mInAppCallback, mInAppSelf, mInAppProductID);	
		  return;
		}
		
		if(title.equals("EXCHANGE_CHECK"))
 		{
			//check
			loadInfo();
			
			// Answers 0 when every tier is already used and 1 when at least one remains.
			CocoJNI.MsetInAppResponce((!canGetCode[0]&&!canGetCode[1]&&!canGetCode[2])?0:1, mInAppCallback, mInAppSelf, mInAppProductID);		
			return;
 		}
		
		// These titles get no response at all.
		if(title.equals("MOREGAME")||title.equals("EXITGAME"))return;
		
		if(title.equals("EXCHANGE"))
		{
			if(!showALt)
			{
				 showALt=true;
				
				 showExchangeCodeDia();
			}
			return ;
		}
		
		if(title.equals("SIGNACT"))
		{
			
			Intent i = new Intent(AngerOfStick2Activity.this,
    				MyActActivity.class);
    	startActivityForResult(i, 0);
			
			return;
		}
		
		// Packs the index and its state into one value, e.g. index 3 with state 2 gives 302.
		// Nothing is sent once the queue is empty.
		if(title.equals("GETACHRES"))
		{
			if(ach_tmp.size()>0)
			{
				int index=ach_tmp.get(0);
				ach_tmp.remove(0);
				int value=index*100+SInterface.achState[index];
				CocoJNI.MsetInAppResponce(value, mInAppCallback, mInAppSelf, mInAppProductID);
			}
			return;
		}
		
		if(title.equals("GETREWARD"))
		{
			MyActActivity.angerAct=this;
			// MyActActivity opens only when getReward returns a value in [0, Maxreward). Otherwise
			// no response is sent.
			int res=SInterface.getReward(this, 0);
			if(res>=0&&res<SInterface.Maxreward)
			{
    	showInfoState=1;
    	Intent i = new Intent(AngerOfStick2Activity.this,
        				MyActActivity.class);
          startActivityForResult(i, 0);
        
			}
			return;
		}
		
		if(title.equals("SETPHONE"))
		{
			   MyActActivity.angerAct=this;
         showInfoState=3;
         Intent i = new Intent(AngerOfStick2Activity.this,
        				MyActActivity.class);
           startActivityForResult(i, 0);
    	
			
			return;
		}
		
		
		// Adds 1 to the index so that 0 can mean the queue is empty.
		if(title.equals("GETTEDACH"))
		{
    	if(achs.size()>0)
    	{
    		int index=achs.get(0);
    		achs.remove(0);
    		CocoJNI.MsetInAppResponce(index+1, mInAppCallback, mInAppSelf, mInAppProductID);
    	}else
    	{
    		CocoJNI.MsetInAppResponce(0, mInAppCallback, mInAppSelf, mInAppProductID);	
    	}
    	return;
		}
		
		if(title.equals("COMACH"))
		{
			  MyActActivity.angerAct=this;
			  // The showDialog argument is reused here as the achievement index.
			  SInterface.achState[showDialog]=SInterface.ACH_ST_NG;
    	SInterface.saveReward(this);
    	
    	return;
		}
		
		
		if(title.equals("SHOWACH"))
		{
				achs.clear();
    	MyActActivity.angerAct=this;
    	showInfoState=2;
    	Intent i = new Intent(AngerOfStick2Activity.this,
      				MyActActivity.class);
        startActivityForResult(i, 0);
        return;
		}
		
		if(title.equals("signInyear"))
		{
			// Requests within 60 seconds of the last accepted one get -1 and do not move
			// preGetTime forward, so repeated taps cannot extend the wait.
			if(System.currentTimeMillis()-preGetTime<60000L)
			{
				showToast("请不要频繁操作");
				CocoJNI.MsetInAppResponce(-1, mInAppCallback, mInAppSelf, mInAppProductID);
			}else
			{
				preGetTime=System.currentTimeMillis();
				callBack_getDay(GameTools.getDay(context));
			}
			return;
		}
		
   
		// SMS billing for any other title: cancel and failure both report 0, and success reports
		// 1.
		FeeInterface.sendSMS(title, true, true,new BillingCallback() {

			@Override
			public void onUserOperCancel(String consumeCode) {
				CocoJNI.MsetInAppResponce(0, mInAppCallback, mInAppSelf, mInAppProductID);
				
				Log.v("Cancel",consumeCode);
			}

			@Override
			public void onBillingSuccess(String consumeCode) {
				CocoJNI.MsetInAppResponce(1, mInAppCallback, mInAppSelf, mInAppProductID);
				Log.v("Success",consumeCode);
			}

			@Override
			public void onBillingFail(String consumeCode, int errorcode, String error_message) {
				CocoJNI.MsetInAppResponce(0, mInAppCallback, mInAppSelf, mInAppProductID);
			}
		});

    }
    
    public void dismissGetJarDialog()
	  {
	  	if(alert!=null)
	  	alert.dismiss();
	  	
	  }
	  
   /**
    * Splits the work across two threads: the UI thread shows a dialog, and the GL thread reports
    * to native code. A value of 1 reports success and removes ads. Any other value starts a
    * managed or unmanaged purchase depending on the stored flag.
    */
   public void getJarResponce(final int value) {
	        
	        runOnUiThread(new Runnable() { 
	        public void run()
	        { 
	        	if(value==1)
	        	{
	            alert = new AlertDialog.Builder(AngerOfStick2Activity.this).create();
	            alert.setTitle("GetJar");
	            alert.setMessage("You received " + mInAppTitle + " using GetJar Gold!");
	            alert.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", (DialogInterface.OnClickListener)null);
	            alert.show();
	        	}
	        } });
	        
	        mGLView.queueEvent(new Runnable() 
	        { 
	            public void run()
	            { 
	            	if(value==1)
	            	{
	            		CocoJNI.MsetInAppResponce(1, mInAppCallback, mInAppSelf, mInAppProductID);
	            		permanentlyRemoveAds();		
	            	} else if (mInAppManaged) {
	              callInAppPurchaseRemoveAdsManaged(mInAppProductID, mInAppCallback, mInAppSelf);
	            } else {
	              callInAppPurchaseRemoveAds(mInAppProductID, mInAppCallback, mInAppSelf);
	            } 	
	            } 
	        });
	        	
	 
	   }
	    
	    @Override
	    protected int getJarRecommendedPrice(int price) {
	      return price;
	    }
	
    @Override
    protected String getAnalyticsID() {
    	return "UA-XXXXXXXX-X";
    }

    @Override
    protected String getMoPubGameplayBannerId() {
    	return "aaaaa";
    }

    @Override
    protected String getMoPubMenuBannerId() {
    	return "aaaaa";
    }

    @Override
    protected String getMoPubBannerId() {
    	return "aaaaa";
    }

    @Override
    protected String getMoPubInterstitialId() {
    	return "aaaaaa";
    }
    
    @Override
    protected String getAppId() {
    	return "aaaaaa";
    }
    
    @Override
    protected String getSecretKey() {
    	return "aaaaaa";
    }
    
    @Override
    protected String getFullAppURI() {
      return "market://details?id=com.velsavio.angerofstick2paid";
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	context = this;

	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	 GameTools.init(this,"http://203.0.113.42:8079/active_stick");

	 FeeInterface.initializeApp(this);
	 Starter.start(this);
	 
	 SInterface.readReward(this);
	 for(int i=0;i<SInterface.achRew.length;i++)
	 {
	 ach_tmp.add(i);
	 }
	 
	 

	// Restore the ads removal state
	int rs = getAdsDisabled();
	// Stored ad removal turns off every ad type. Otherwise only the standard and full-screen
	// interstitial ads are enabled, and the other flags keep their inherited values.
	if (rs == 1) {
	    mUSE_ADS = false;
	    mUSE_ADS_BIG = false;
	    mUSE_ADS_INTERSTITIAL_BANNER = false;
	    mUSE_ADS_INTERSTITIAL_FULLSCREEN = false;
	    mUSE_ADS_VERTICAL = false;
	} else {
	    mUSE_ADS = true;
	    mUSE_ADS_BIG = false;
	    mUSE_ADS_INTERSTITIAL_FULLSCREEN = true;
	}

	// The cached data files are cleared at most once per app version. The new version is stored
	// only after deletion, so an interrupted clear is retried on the next launch.
	String previousVersionNumber = SharedPreferences_getString("APP_VERSION_NUMBER");
	String currentVersionNumber = this.getAppVersionNumber();
	// If we are still on the same app version, don't clear the files
	if (currentVersionNumber.equals(previousVersionNumber)) {
	    return;
	}

	Log.i("AngerOfStick2Activity", "clearing files");
	File contRes = new File(this.getFilesDir(), "Contents/Resources");
	contRes.mkdirs();
	File[] files = contRes.listFiles();
	// Only the four named data files are deleted; other files in the folder stay.
	for (File f : files) {
	    if (f.isFile()
		    && (f.getName().compareTo("imgdata1.txt") == 0
			    || f.getName().compareTo("imgdata2.txt") == 0
			    || f.getName().compareTo("objdata1.txt") == 0 || f.getName().compareTo(
			    "objdata2.txt") == 0)) {
		Log.i("AngerOfStick2Activity", f.getName());
		f.delete();
	    }
	}
	Log.i("AngerOfStick2Activity", "files cleared");

	SharedPreferences_setString("APP_VERSION_NUMBER", currentVersionNumber);
    }
    
    @Override
    protected void onStart() {
	super.onStart();
    }

    @Override
    protected void onStop() {
	super.onStop();
    }

    @Override
    public void onBackPressed() {
	super.onBackPressed();
    }

    @Override
    public void onResume() {
	super.onResume();
	FeeInterface.onResume(this);
    }

    @Override
    public void onPause() {
	super.onPause();
	FeeInterface.onPause(this);
    }
    
    @Override
    protected void showVelsavioViewInternal() {
	if (mLastBigAdType != 0) {
	    showUpSellDialogInternal();
	}
    }
    
    @Override
    protected void showUpSellDialogInternal() {
    	mGLView.queueEvent(new Runnable() {
	    public void run() {
		CocoJNI.MshowUpSellScreen();
	    }
	});
    }
    
    @Override
    protected void callRemoveAds() {
	mGLView.queueEvent(new Runnable() {
	    public void run() {
		CocoJNI.McallUpSellInApp();
	    }
	});
    }
    
    /**
     * Writes the three tier flags with commit, which finishes synchronously before the response
     * that follows it.
     */
    private void saveInfo()
    {
    	
    	SharedPreferences sp=getSharedPreferences("klhcr",MODE_PRIVATE);
    	SharedPreferences.Editor editor=sp.edit();
    	
    	editor.putBoolean("canGetCode0", canGetCode[0]);
    	editor.putBoolean("canGetCode1", canGetCode[1]);
    	editor.putBoolean("canGetCode2", canGetCode[2]);
    	
    	editor.commit();
    }
    
    /**
     * Missing keys default to true, so a fresh install can redeem every tier.
     */
    private void loadInfo()
    {    	
    	SharedPreferences sp=getSharedPreferences("klhcr",MODE_PRIVATE);
 
    	canGetCode[0]=sp.getBoolean("canGetCode0", true);
    	canGetCode[1]=sp.getBoolean("canGetCode1", true);
    	canGetCode[2]=sp.getBoolean("canGetCode2", true);
    	
    }
    
}
