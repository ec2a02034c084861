/*
 * Renders one of three screens into a static off-screen bitmap of size S_WIDTH×S_HEIGHT and scales
 * it onto the surface: a centred registration image, a scrollable two-column achievement list, or
 * a board of seven reward boxes. setState loads a screen's bitmaps and selects it. The thread
 * started in surfaceCreated redraws the selected screen every frame. onDown records which button
 * or item was pressed, and onUp acts only if the release lands on that same target, calling back
 * into MyActActivity. Achievement names, states and rewards come from the static arrays in
 * SInterface.
 */
package com.velsavio.angerofstick2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class GameView extends SurfaceView implements SurfaceHolder.Callback,View.OnTouchListener,Runnable{
	/** 游戏执行状态***/
	public static final int ST_ACT=0;//注册框
	public static final int ST_SHOWACH=1;		//显示成就
	public static final int ST_REWARD=2;		//显示领取奖励框
	/**
	 * Setting this to false ends the render loop; gamePause skips drawing while the loop keeps its
	 * frame timing.
	 */
	public static boolean isRunning=true;	//线程是否可以运行
	public static boolean gamePause=false;	//线程是否暂停
	private final int ACT_STATE=0;
	
	private int gameState;//当前所在的游戏状态
	
	
	private Bitmap bit_act;

	/**
	 * paint draws claimed boxes for indices below rewIndex and the arrow at rewIndex, so the value
	 * must be within 0..6 to index getRewGXY.
	 */
	public void setRew(int index){
		rewIndex=index;
	}
	
	public GameView(Context context){
		super(context);
		// Registering this view as the holder callback is what makes surfaceCreated start the
		// render thread.
		mSurfaceHolder=getHolder();
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
		mSurfaceHolder.setFormat(PixelFormat.RGB_565);
	}
	/**奖励机制***/
	private Bitmap rew_bg,rew_sel,rew_r,rew_gbtn;
	private boolean rew_btnPressed;//抽奖按钮是否被按下
	private int rewIndex;//领奖的索引（哪一项）
	/**
	 * Returns the centre of reward box index: four boxes in a row at y=180 and three at y=322; any
	 * index above 6 throws ArrayIndexOutOfBoundsException.
	 */
	private int[] getRewGXY(int index){
		int[][]los={{180,180},{320,180},{460,180},{605,180},
				{178,322},{320,322},{460,322}};
		return los[index];
	}
	//抽奖按钮的xy 和 w-h
	private int rew_g_sx,rew_g_sy;
	private int rew_g_invx=138,rew_g_invy=144,rew_g_w_h=40,rew_g_w_w=40;
	//抽奖领取按钮是否被点击
private boolean resBtnPressed(float x,float y){
		// The hit area covers the pressed-button image that paint draws at (307,415).
		return (x >= 318 && y >= 418 && x <= 511 && y <= 473);
	}
	/**粒子效果***/
	private Bitmap[] bitParticles;
	/**
	 * Each entry is the number of frames the matching particle image stays on screen; the eight
	 * values sum to 60 frames, so one cycle takes at least 3 seconds at 50 ms per frame.
	 */
	private int[] pdelayTime={12,6,6,3,6,3,12,12};
	private int partime=0;
	private int parIndex;
	
	
	public boolean initCanvas=true;
	Canvas canvas;
	private long preRunTime;// 上次一刷新执行得时间
	SurfaceHolder mSurfaceHolder=null;
	Paint paint=new Paint();
	/**
	 * Minimum milliseconds per frame in run, which caps drawing at 20 frames per second.
	 */
	private byte FP=50;
	/**
	 * The buffer and its canvas are static and created once, guarded by initCanvas.
	 */
	static Bitmap buffer;
	static Canvas buffCanvas;
	Matrix matrix=new Matrix();
    int offsetTimer;// 时间
	/**初始化所有需要用的图像-按照游戏状态算***/
    /***成就页面初始化****/
    private Bitmap ach_bg;
    private Bitmap ach_item_bg;
    private int achItemIndex_pre=-1;
    private Bitmap ach_item_nc;
    private Bitmap ach_item_tipGet;
    private Bitmap ach_item_AC;
    /**
     * Items sit in two columns 320 px apart from x=70, and rows 100 px apart from y=100;
     * ach_SHOW_H is the height of the visible window.
     */
    private int ach_startX=70,ach_startY=100;
    private int ach_Item_INVX=320,ach_Item_INVY=100;
    private int ach_SHOW_H=310;
    private Bitmap ach_arrow;
    private Bitmap ach_getAll_btn;
    private Bitmap ach_getAll_btnFocus;
    
	private void initParticle(){
		parIndex=0;
		// One image per delay entry, loaded as p1.png to p8.png.
		bitParticles=new Bitmap[pdelayTime.length];//总长度
		for(int i=0;i<pdelayTime.length;i++){
			bitParticles[i]=MyActActivity.getBitmap("particle/p"+(i+1)+".png");
		}
	}
	//显示粒子动画
	private void showParticle(Canvas c,int y){
		c.drawBitmap( bitParticles[parIndex], 
				(MyActActivity.S_WIDTH-bitParticles[parIndex].getWidth())/2, 
				y, paint);//粒子动画绘制
		partime++;
		if(partime>=pdelayTime[parIndex]){//时间间隔到
			partime=0;	
			parIndex++;//粒子图片动画序列加1
			if(parIndex>=pdelayTime.length){
				parIndex=0;
			}
		}
	}
	//加载相关的资源图片，将游戏执行状态分开
	public void setState(int state){
		switch (state) {
		case ST_ACT:
			bit_act=MyActActivity.getBitmap("act.jpg");
			//注意 自己画的资源与 背景图片计算大小得时候得不一样
			MyActActivity.winW=bit_act.getWidth();
			MyActActivity.winH=bit_act.getHeight();
			MyActActivity.winX=(MyActActivity.S_WIDTH-bit_act.getWidth())/2;
			MyActActivity.winY=(MyActActivity.S_HEIGHT-bit_act.getHeight())/2;
			break;
		case ST_SHOWACH:
			initParticle();
			initACH();
			break;
		case ST_REWARD:
			rew_bg=MyActActivity.getBitmap("rewbg.png");
			rew_sel=MyActActivity.getBitmap("rew_sel.png");
			rew_r=MyActActivity.getBitmap("rew_r.png");
			rew_gbtn=MyActActivity.getBitmap("rew_gbtn.png");
			rew_g_sx=144;
			rew_g_sy=130;
			initParticle();
			break;
		default:
			break;
		}
		// The state is switched only after the new screen's bitmaps are loaded, so paint does not
		// reach a branch whose images are still null.
		gameState=state;
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {//初始化canvas 方面多次调用使用
		System.out.println("surfaceCreated");
		Thread.yield();
		// surfaceCreated can run again when the surface is recreated; the guard keeps a single
		// buffer and a single thread, and stops postScale from compounding on the shared matrix.
		if(initCanvas){
			initCanvas=false;
			buffer=Bitmap.createBitmap(MyActActivity.S_WIDTH, MyActActivity.S_HEIGHT,  Bitmap.Config.ARGB_8888);
			// Maps logical size to the device size: a width of 800 shown at 1280 gives an x scale
			// of 1.6.
			matrix.postScale((float)(MyActActivity.width)/(float)(MyActActivity.S_WIDTH),
					(float)(MyActActivity.height)/(float)(MyActActivity.S_HEIGHT));
			
			buffCanvas=new Canvas();
			buffCanvas.setBitmap(buffer);
			buffCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
	        //启动图形线程    
			 new Thread(this).start(); 
		}
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	//按当前游戏状态绘制到缓冲画布
	private void paint(Canvas c){
		switch (gameState) {
		case ST_ACT:
			if(bit_act!=null){
				c.drawBitmap(bit_act, MyActActivity.winX,MyActActivity.winY, paint);
			}
			break;
		case ST_SHOWACH:
			paintACH(c);
			break;
		case ST_REWARD:
			if(rew_bg!=null){
				c.drawBitmap(rew_bg, (MyActActivity.S_WIDTH-rew_bg.getWidth())/2, (MyActActivity.S_HEIGHT-rew_bg.getHeight())/2, paint);
				int[]location;
				// Boxes before rewIndex are drawn as already claimed.
				for(int i=0;i<rewIndex;i++){
					location=getRewGXY(i);
					c.drawBitmap(rew_sel, 
							location[0]-rew_sel.getWidth()/2, 
							location[1]-rew_sel.getHeight()/2, paint);//绘制黄色箱子
				}
				location=getRewGXY(rewIndex);//显示箭头在其中一个箱子上
				c.drawBitmap(rew_r, location[0]-rew_r.getWidth()/2, location[1]-rew_r.getHeight()/2, paint);
				//领取按钮是否被按下
				if(rew_btnPressed){
					c.drawBitmap(rew_gbtn, 307, 415, paint);
				}
				//波浪效果
				showParticle(c, 10);	
			}
			
			break;

		default:
			break;
		}
		
	}
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	public boolean onDown(float x, float y) {
		switch (gameState) {
		case ST_ACT:
			if(MyActActivity.okPointed_setPhone(x, y)){
				MyActActivity.context.setPhoneNum();
			}else if(MyActActivity.cancelPointed(x, y)){
				MyActActivity.context.exitSetPhone();
			}
			break;
		case ST_SHOWACH:
			// A press on the get-all button counts only while at least one achievement is in state
			// ACH_ST_NG.
			if(ach_needShowBtn()){
				if(pointOnGetBtn(x,y)){
					ach_btn_pressed=true;
				}
			}	
			//点击取消的 
			if(x>=706&&x<=800){
				if(y>=28&&y<=88){
					//退出成就
					MyActActivity.context.exitG();
					break;
				}
			}
			// Holds -1 when no claimable item was hit; onUp compares the release against it.
			achItemIndex_pre=pointedAtItem(x, y);
			break;
			
		case ST_REWARD:
			if(resBtnPressed(x, y)){
				rew_btnPressed=true;
			}
			break;
		}
		return true;
	}
	
	public boolean onUp(float x, float y) {
		int res=-1;
		switch (gameState) {
		case ST_SHOWACH:
			String tip="";
			// Claiming everything needs both the press and the release on the button.
			if(ach_needShowBtn()&&ach_btn_pressed&&pointOnGetBtn(x,y)){//全领取
				boolean showATip=false;
				int[]tips;
				int money=0,life=0;
				for(int i=0;i<SInterface.achState.length;i++){
					if(SInterface.achState[i]==SInterface.ACH_ST_NG){
						tips=SInterface.getAch(i);
						// A first value of -1 means lives and 1 means money; the totals are shown
						// in one tip, so each getAch call passes an empty tip.
						if(tips[0]==-1&&tips[1]>0){//bonuslife
							life+=tips[1];
						}else if(tips[0]==1&&tips[1]>0){
							money+=tips[1];
						}
						showATip=true;
						MyActActivity.angerAct.getAch(i, "",false);
					}
				}	
				
				if(showATip){
					if(money>0){
						tip="金币："+money;
					}
					// When money is 0, the tip starts with the line break.
					if(life>0){
						tip+="\r\n鸡腿："+life;
					}
					if(!tip.equals("")){
						MyActActivity.context.showTipForAch(tip);
					}
				}
			}else{
				res=pointedAtItem(x, y);
				// A single claim happens only when the release hits the same item as the press,
				// and no get-all press is in progress.
				if(res==achItemIndex_pre&&!ach_btn_pressed){//点击了某一个item,且不是全领取
					int[] tips=SInterface.getAch(res);
					if(tips!=null&&tips.length==2){
						tip="";
						if(tips[0]==1){//奖励金币
							tip="金币："+tips[1];
						}else if(tips[0]==-1){
							tip="鸡腿："+tips[1];
						}
						MyActActivity.angerAct.getAch(res, tip,false);
						if(!tip.equals("")){
							MyActActivity.context.showTipForAch(tip);
						}
					}
				}
			}
			// Cleared on every release, so a press that drifts off the button does not stay
			// highlighted.
			ach_btn_pressed=false;
			break;
		case ST_REWARD:
			if(rew_btnPressed&&resBtnPressed(x, y)){
				MyActActivity.context.gettedRew();
				
			}
			rew_btnPressed=false;
			break;
		}
		return false;
	}
	private int ach_offsetY;
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		if(gameState==ST_SHOWACH){
			// distanceY is positive when the finger moves up, which lowers the offset; the
			// compound assignment truncates to int. With 10 achievements the lower limit is
			// -100*10/2+310-15 = -205.
			ach_offsetY-=distanceY;
			if(ach_offsetY>0){
				ach_offsetY=0;
			}
			if(ach_offsetY<-ach_Item_INVY*SInterface.achState.length/2+ach_SHOW_H-15){
				ach_offsetY=-ach_Item_INVY*SInterface.achState.length/2+ach_SHOW_H-15;
			}
		}
		return false;
	}
	@Override
	public void run() {
		while(isRunning){//GAMERUN
			preRunTime=System.currentTimeMillis();
			if(isRunning){
				if(!gamePause){
					//锁定画布
					canvas=mSurfaceHolder.lockCanvas();
					if(canvas!=null){
						// Smooths the scaled copy of the buffer onto the surface.
						canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
						if(buffCanvas!=null){
							paint(buffCanvas);
						}
						if(buffer!=null){
							canvas.drawBitmap(buffer,matrix , paint);
						}
						mSurfaceHolder.unlockCanvasAndPost(canvas); // 解锁画布并刷新提交，进行界面显示
					}
				}
			}
			//控制刷新率
			long t = System.currentTimeMillis() - preRunTime;
			// Waits in 2 ms sleeps until FP ms have passed since the frame began; a frame that
			// already took longer goes on at once.
			while (t < FP){
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				t = System.currentTimeMillis() - preRunTime;
			}
		}
	}
	/************成就页面****************/
	private void initACH(){
		p_str.setColor(Color.WHITE);
		p_str.setAntiAlias(true);
		p_str.setFilterBitmap(true);
		p_str.setTextSize(20);
		ach_bg=MyActActivity.getBitmap("ach/chengjiu_6.png");
		ach_item_bg=MyActActivity.getBitmap("ach/chengjiu_1.png");
		ach_item_nc=MyActActivity.getBitmap("ach/chengjiu_3.png");
		ach_item_tipGet=MyActActivity.getBitmap("ach/chengjiu_2.png");
		ach_item_AC=MyActActivity.getBitmap("ach/chengjiu_4.png");
		ach_arrow=MyActActivity.getBitmap("ach/chengjiu_5.png");
		ach_getAll_btn=MyActActivity.getBitmap("ach/chengjiu_7.png");
		ach_getAll_btnFocus=MyActActivity.getBitmap("ach/chengjiu_8.png");
	}
	private int[] getAchItem(int itemIndex) {
		// Example: item 3 gives x=70+320*1=390 and y=100+ach_offsetY+100.
		int ix=ach_startX+ach_Item_INVX*(itemIndex%2);
		int iy=ach_startY+ach_offsetY+(itemIndex/2)*ach_Item_INVY;
		return new int[]{ix,iy};
	}
	private boolean pointOnGetBtn(float x, float y) {
		return (x>=35&&x<=217&&y>=420&&y<=474);
	}
	private int pointedAtItem(float x, float y) {
		int res=-1;
		//判断最后一参数 是由最后右边的位置决定得
		for(int i=0;i<SInterface.achName.length;i++){
			int[]location=getAchItem(i);
			// Only items whose top lies within the visible band (0 to 410 with the current fields)
			// and whose state is ACH_ST_NG can be hit; the first match wins.
			if(location[1]>=ach_startY-ach_Item_INVY&&location[1]<=ach_startY+ach_SHOW_H&&SInterface.achState[i]==SInterface.ACH_ST_NG){
				if(x>=location[0]&&x<=location[0]+ach_Item_INVX&&y>=location[1]&&y<=location[1]+ach_Item_INVY){
					res=i;
					break;
				}
			}
		}
		return res;
	}
	private boolean ach_needShowBtn(){
		boolean needShowBtn=false;
		for(int i=0;i<SInterface.achState.length;i++){
			if(SInterface.achState[i]==SInterface.ACH_ST_NG){
				needShowBtn=true;
				break;
			}
		}
		return needShowBtn;
	}
	private boolean ach_btn_pressed;
	private void paintACH(Canvas c) {
		//绘背景
		c.drawBitmap(ach_bg, (MyActActivity.S_WIDTH-ach_bg.getWidth())/2,
				(MyActActivity.S_HEIGHT-ach_bg.getHeight())/2, paint);
		//裁剪
		c.save();
		// Clipping to the band y=100..410 cuts off partly scrolled items.
		c.clipRect(new Rect(0,ach_startY,MyActActivity.S_WIDTH,ach_startY+ach_SHOW_H));
		for(int i=0;i<SInterface.achState.length;i++){
			int[]location=getAchItem(i);
			// This is the same visibility test that pointedAtItem uses, so hits follow what is
			// drawn.
			if(location[1]>=ach_startY-ach_Item_INVY&&location[1]<=ach_startY+ach_SHOW_H){
				//item背景
				c.drawBitmap(ach_item_bg, location[0],location[1], paint);
				//名字
				p_str.setTextSize(18);
				c.drawText(SInterface.achName[i]+" "+SInterface.achRew[i], location[0]+85,location[1]+60, p_str);
				p_str.setTextSize(20);
				c.drawText(SInterface.achDes[i], location[0]+85,location[1]+90, p_str);
				
				//绘成就是否获得标号
				switch(SInterface.achState[i]){
				// State 0 draws a marker near the item's right side; states 1 and 2 overlay a
				// full-item image.
				case 0:
					c.drawBitmap(ach_item_nc, location[0]+ach_item_bg.getWidth()-110,
							location[1]+55-ach_item_nc.getWidth()/2, paint);
					break;
				case 1:
					c.drawBitmap(ach_item_tipGet, location[0],location[1], paint);
					break;
				case 2:
					c.drawBitmap(ach_item_AC, location[0],location[1], paint);
					break;
				}
			}
		}
		c.restore();
		if(ach_needShowBtn()){
			c.drawBitmap(ach_btn_pressed?ach_getAll_btnFocus:ach_getAll_btn, 35, 420, paint);
		}
		//滚动箭头上下浮动
		offsetTimer++;
		// The counter wraps at 100, and the arrow moves only on even frames.
		if(offsetTimer>100){
			offsetTimer=0;
		}
		if(offsetTimer%2==0){
			// The offset swings between -3 and 3, reversing at each end.
			if(moveUp){
				arrowoffsetY--;
				if(arrowoffsetY<=-3){
					moveUp=false;
				}
			}
			if(!moveUp){
				arrowoffsetY++;
				if(arrowoffsetY>=3){
					moveUp=true;
				}
			}
			
		}
		// The plain arrow below the window shows once the list has scrolled and stays at the
		// bottom limit; the flipped arrow near the top shows from offset 0 down to, but not at,
		// that limit.
		if(ach_offsetY<0&&ach_offsetY>=-ach_Item_INVY*SInterface.achState.length/2+ach_SHOW_H-15){
			c.drawBitmap(ach_arrow, MyActActivity.S_WIDTH/2-20,ach_startY+ach_SHOW_H+10-arrowoffsetY, paint);
		}
		if(ach_offsetY<=0&&ach_offsetY>-ach_Item_INVY*SInterface.achState.length/2+ach_SHOW_H-15){
			matrix_r.reset();
			matrix_r.setScale(1, -1);
			// Scaling y by -1 gives a vertically mirrored copy, rebuilt on every frame.
			Bitmap bbitmap= Bitmap.createBitmap(ach_arrow, 0, 0, ach_arrow.getWidth(),
					ach_arrow.getHeight(), matrix_r, true);
			c.drawBitmap(bbitmap, MyActActivity.S_WIDTH/2-20,
					arrowoffsetY+70, paint);
		}
		//显示波浪特效
		showParticle(c, -10);
	}
	/**
	 * Text paint for achievement names and descriptions, set up in initACH.
	 */
	Paint p_str=new Paint();
	Matrix matrix_r=new Matrix();
	int arrowoffsetY=0;
	/**
	 * Direction of the arrow bounce in paintACH.
	 */
	boolean moveUp=false;
}
