/*
 * Hosts one of three screens, picked in onCreate from AngerOfStick2Activity.showInfoState: 1 is
 * the daily reward, 2 is the achievement list and 3 is a sign-up flow. Each screen is a GameView
 * put in a given state. Its touches pass through onTouchEvent, which scales them into an 800x480
 * space and hands down and up events to the view; a GestureDetector passes scrolls. The sign-up
 * flow checks a saved flag and the network, then asks for an address containing '@' and registers
 * it through GameTools. Every exit finishes this activity and calls back into the static angerAct.
 */
package com.velsavio.angerofstick2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.io.IOException;

public class MyActActivity extends Activity implements View.OnTouchListener
{
	/**
	 * Built together with each gameview. onTouchEvent uses it only after checking that gameview is
	 * non-null.
	 */
	private GestureDetector detector;
	private GameView gameview;
	/**
	 * Static instance set in onCreate. getBitmap and every dialog builder use it, so they work
	 * only after onCreate has run.
	 */
	public static MyActActivity context;
	public static AngerOfStick2Activity angerAct;
	/**
	 * Logical width; getXY scales touch coordinates from the display into this 800x480 space.
	 */
	public static int S_WIDTH=800;
	public static int S_HEIGHT=480;
	/**
	 * Physical display size, read in onCreate; it is the divisor in getXY.
	 */
	public static int width;
	public static int height;
	/**
	 * Window rectangle used by the okPointed and cancelPointed hit tests, in logical coordinates.
	 */
	public static int winW;
	public static int winH;
	public static int winX;
	public static int winY;
	/**
	 * Loaded by readRMS, set true by a successful signIn and persisted by saveRMS.
	 */
	private boolean isSignedIn=false;
	
	
	/**
	 * Only queries SInterface (state 0) and shows the reward view only for an index from 0 to
	 * Maxreward-1. For -1, no content view is set and gameview stays null.
	 */
	public void getReward(AngerOfStick2Activity angerAct2)
	{
		angerAct=angerAct2;
		int ntype=SInterface.getReward(MyActActivity.this, 0);
		if(ntype>=0&&ntype<SInterface.Maxreward)
		{
			gameview = new GameView(MyActActivity.this);
			// The view gets its state here and its reward index a few lines later, before it is
			// shown.
			gameview.setState(GameView.ST_REWARD);
			gameview.setOnTouchListener(this);
			gameview.setFocusable(true);
			gameview.setClickable(true);
			gameview.setLongClickable(true);
			detector = new GestureDetector(MyActActivity.this,new GestureListener());
			detector.setIsLongpressEnabled(true);
			gameview.setRew(ntype);
			setContentView(gameview);
		}
	}
	
	/**
	 * An empty name shows no dialog.
	 */
	public void showTipForAch(String achName)
	{
		if(!achName.equals(""))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("恭喜获得："+achName).setIcon(android.R.drawable.ic_dialog_info);
			builder.setPositiveButton("确定", null);
			builder.show();
		}
	}
	
	/**
	 * Queries first to capture the index being granted, then claims (state 1), which saves index+1
	 * and today's time. For example, a stored index of 2 gives 2 from the query, and the claim
	 * stores 3. angerAct gets 2. Querying after the claim would return -1, because the claim time
	 * is now today.
	 */
	public void gettedRew()
	{
		int ntype=SInterface.getReward(MyActActivity.this, 0);
		SInterface.getReward(MyActActivity.this, 1);
		finish();
		angerAct.gettedRew(ntype);
	}
	
	
	
	
	 /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        width=getWindowManager().getDefaultDisplay().getWidth();
        height=getWindowManager().getDefaultDisplay().getHeight();
        context=this;
        // Any other state value sets no content view.
        switch(AngerOfStick2Activity.showInfoState)
        {
        case 1:
        	getReward(AngerOfStick2Activity.angerO2A);
        	break;
        case 2:
        	showAch();
    		break;
        case 3:
        	// Must run before takePartIn, because signIn sends the address through GameTools.
        	GameTools.init(this,"http://203.0.113.42:8079/active_stick");
        	takePartIn();
        	break;
        }
       
        
    }
    
    public void showAch()
    {
    	gameview = new GameView(MyActActivity.this);
		gameview.setState(GameView.ST_SHOWACH);
		gameview.setOnTouchListener(this);
		gameview.setFocusable(true);
		gameview.setClickable(true);
		gameview.setLongClickable(true);
		detector = new GestureDetector(MyActActivity.this,new GestureListener());
		detector.setIsLongpressEnabled(true);
		setContentView(gameview);
    }
    
  //加载图片
	public static Bitmap getBitmap(String url)
	{
		Bitmap newbmp=null;
		try {
			newbmp=BitmapFactory.decodeStream(context.getResources().getAssets().open(url));
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return newbmp;
	}

    
    /**
     * Finishes first and notifies angerAct only in achievement mode, and only if angerAct is set,
     * since in this code only getReward assigns it.
     */
    public void exitG()
    {
    	
    	finish();
    	if(angerAct!=null&&AngerOfStick2Activity.showInfoState==2)
    	angerAct.exitAch();
    }
   
    /**
     * Reads the saved flag first. If the user has already joined, a dialog is shown whose OK
     * returns to the game; otherwise the sign-up view (ST_ACT) is shown.
     */
    private void takePartIn()
    {
    	readRMS();
    	if(isSignedIn)
    	{
    		AlertDialog.Builder  builder=new AlertDialog.Builder(context);
    		builder.setTitle("您已经参与。请留意中奖结果。或拨打010-12345678查询获奖名单").setIcon(android.R.drawable.ic_dialog_info);
    		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
    		
    		@Override
    		public void onClick(DialogInterface dialog, int which) 
    		{
    			canceled();
    		}
    		});
    		builder.show();
    	}else
    	{
    		gameview = new GameView(MyActActivity.this);
    		gameview.setState(GameView.ST_ACT);
    		gameview.setOnTouchListener(this);
    		gameview.setFocusable(true);
    		gameview.setClickable(true);
    		gameview.setLongClickable(true);
    		detector = new GestureDetector(MyActActivity.this,new GestureListener());
    		detector.setIsLongpressEnabled(true);
    		setContentView(gameview);
    	}
    }
    
    /**
     * Writes the flag to the private "ACTREM" preferences; commit writes synchronously.
     */
    private void saveRMS()
    {
    	 SharedPreferences sp=context.getSharedPreferences("ACTREM", MODE_PRIVATE);
    	 SharedPreferences.Editor edit=sp.edit();
    	 edit.putBoolean("BOOLEAN_KEY", isSignedIn);
    	 edit.commit();
    }
    
    /**
     * Defaults to false when nothing has been saved yet.
     */
    private void readRMS()
    {
    	SharedPreferences sp=context.getSharedPreferences("ACTREM", MODE_PRIVATE);
    	isSignedIn=sp.getBoolean("BOOLEAN_KEY", false);
    }
    
    /**
     * Cancel leaves the activity; retry reopens the input dialog, so the user can loop until a
     * valid address or cancel.
     */
    private void showPhoneError()
    {
    	AlertDialog.Builder  builder=new AlertDialog.Builder(context);
		builder.setTitle("输入的邮箱地址不合法").setIcon(android.R.drawable.ic_dialog_info);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			canceled();
		}
		});
		builder.setPositiveButton("重新输入", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				showAlertDia();
			}
			});
		builder.show();
    	
    }
    
    /**
     * A null active network counts as offline.
     */
    private boolean isOpenNetwork()
    {
    	ConnectivityManager connManager=(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
    	if(connManager.getActiveNetworkInfo()!=null)
    	{
    		return connManager.getActiveNetworkInfo().isAvailable();
    	}
    	return false;
    }
    /**
     * The network check gates the input dialog. Offline, only a message is shown, and its OK
     * button does nothing more.
     */
    public void setPhoneNum()
    {
    	if(isOpenNetwork())
    	{
    		showAlertDia();
    	}else
    	{
    		AlertDialog.Builder  builder=new AlertDialog.Builder(context);
    		builder.setTitle("网络未开启或则不可用，请确认网络后重新参与").setIcon(android.R.drawable.ic_dialog_info);
    		builder.setPositiveButton("确定", null);
    		builder.show();
    	}
    	
    }
    
    /**
     * The only check is the presence of '@': "a@" passes and "abc" goes to showPhoneError. Cancel
     * leaves the activity.
     */
    public void showAlertDia()
    {
    	final EditText inputServer=new EditText(context);
    	AlertDialog.Builder  builder=new AlertDialog.Builder(context);
		builder.setTitle("请输入您的邮箱地址").setIcon(android.R.drawable.ic_dialog_info).setView(inputServer).setNegativeButton("取消",
		new DialogInterface.OnClickListener() 
		{
		
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				canceled();
			}
		});
		builder.setPositiveButton("免费参与", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				String pnum=inputServer.getText().toString();
				int state=pnum.indexOf('@');
				if(state==-1)
				{
					showPhoneError();
				}else
				{
					signIn(pnum);
				}
			}
			});
		builder.show();
    }
    
    /**
     * Fixed rectangle in logical coordinates, inclusive: x from 466 to 604, y from 419 to 459.
     * Pass points scaled by getXY.
     */
    public static boolean okPointed_setPhone(float x,float y)
    {
    	if(x>=466&&x<=604&&
    	   y>=419&&y<=459
      	    )
    	{
    		return true;
    	}
    	return false;
    }
    
    /**
     * Horizontal band from winX+266 to winX+404 (138 wide). Vertically it spans from winY to 40
     * below the window's bottom edge.
     */
    public static boolean okPointed(float x,float y)
    {
    	if(x>=winX+266&&x<=winX+266+138&&
    	   y>=winY&&y<=winY+winH+40
    	    )
    	{
    		return true;
    	}
    	return false;
    }
    
    /**
     * Top-right corner of the window, 80 wide and 70 high.
     */
    public static boolean cancelPointed(float x,float y)
    {
    	if(x>=winX+winW-80&&x<=winX+winW&&
        	   y>=winY&&y<=winY+70
        )
    	return true;
    	return false;
    }
    
    /**
     * GameTools.setPhoneNum returns a status code. On OK the flag is saved before the thanks
     * dialog, so a later takePartIn shows the "already joined" dialog.
     */
    public void signIn(String num)
    {
    	int state=GameTools.setPhoneNum(num);
    	if(state==GameTools.OK)
    	{
    		isSignedIn=true;
    		saveRMS();
    		AlertDialog.Builder  builder=new AlertDialog.Builder(context);
    		builder.setTitle("谢谢参与。请留意中奖结果。或在活动结束后拨打010-12345678查询获奖名单").setIcon(android.R.drawable.ic_dialog_info);
    		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) 
    		{
    			canceled();
    		}
    		});
    		builder.show();
    	}else
    	{
    		// An address already registered (BUF_ST_PHONENUMEXISTS) reopens the input dialog.
    		// Any other non-zero code is a generic failure.
    		if(state==GameTools.BUF_ST_PHONENUMEXISTS)
    		{
    			AlertDialog.Builder  builder=new AlertDialog.Builder(context);
        		builder.setTitle("此号码已经存在。请重新输入").setIcon(android.R.drawable.ic_dialog_info);
        		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
        		
        		@Override
        		public void onClick(DialogInterface dialog, int which) 
        		{
        			showAlertDia();
        		}
        		});
        		
        		builder.show();
    		}else
    		{
    			AlertDialog.Builder  builder=new AlertDialog.Builder(context);
        		builder.setTitle("参与失败，请稍后再尝试").setIcon(android.R.drawable.ic_dialog_info);
        		builder.setPositiveButton("确定", null);
        		builder.show();
    		}
    	}
    }
    
    public void exit()
    {
    	
	}
    
    /**
     * Finishes, then calls angerAct, which must already be set.
     */
    public void exitSetPhone()
    {
    	finish();
    	angerAct.exitSetPhone();
    }
    
    /**
     * Every cancel and closing OK in the sign-up dialogs ends here.
     */
    public void canceled()
    {
    	//弹回原游戏
    	exitSetPhone();
    }
    
    /**
     * Scales raw pixels into the logical space. On a 1280x720 display a touch at (640,360) becomes
     * (640*800/1280, 360*480/720) = (400,240).
     */
    public static float[] getXY(MotionEvent event)
    {
    	float[] point={event.getX(),event.getY()};
    	point[0]*=((float)S_WIDTH/(float)width);
    	point[1]*=((float)S_HEIGHT/(float)height);
    	return point;
    }
    
    @Override 
	public boolean onTouchEvent(MotionEvent event) 
	{
		float[] p;
		// Without a game view (reward already claimed, or already joined) a touch is not handled.
		if(gameview==null)
		{
			return super.onTouchEvent(event);
		}
		// Only down and up are forwarded, with scaled coordinates. The detector still receives
		// every event, so it can report scrolls.
		if(event.getAction()==MotionEvent.ACTION_DOWN)
		{
			p=getXY(event);
			gameview.onDown(p[0],p[1]);
		}else if(event.getAction()==MotionEvent.ACTION_UP)
		{
			p=getXY(event);
			gameview.onUp(p[0],p[1]);
		}
		return detector.onTouchEvent(event);
	}

	/**
	 * Lets the view's listener use the same path as activity-level touches.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		return this.onTouchEvent(event);
	}
	
	/**
	 * Only scrolls are delegated; every other callback reports the event as not consumed.
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener 
	{
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) 
		{
			// Passes raw, unscaled events, unlike onDown and onUp.
			return gameview.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return false;
		}
	}

	
    
}
