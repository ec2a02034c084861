/*
 * Static state and tables for the daily login reward and the 20 achievements, saved to the private
 * "STREW" preferences. getReward reloads the state and compares the calendar date of the last
 * claim with today; it then either reports or claims the next reward index. saveReward writes the
 * index, claim time and all achievement states together. achName, achDes and achRew are parallel
 * text tables indexed 0 to 19, and getAch gives the numeric reward for the same index.
 */
package com.velsavio.angerofstick2;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SInterface 
{
	/**
	 * Number of rewards claimed so far, from 0 to Maxreward.
	 */
	private static int curRewIndex=0;
	/**
	 * Once curRewIndex reaches 7, getReward always returns -1.
	 */
	public static byte Maxreward=7;
	/**
	 * One slot per entry of achName, saved and loaded as keys "ach0" to "ach19".
	 */
	public static int achState[]=new int [20];
	/**
	 * Time in milliseconds of the last claim. Its default of 0 maps to an epoch-era date, which is
	 * earlier than any current date, so the first run counts as a new day.
	 */
	public static long preLoginTime;
	
	public static String[] achName={"青涩火柴","火柴少年","火柴战士","狂怒火柴","凤凰涅槃","火柴复活",
		"小试牛刀","大开杀戒","杀敌如麻","杀敌机器","略有薄财","腰缠万贯","土豪人士","人生赢家",
		"铜墙铁壁","拳拳生风","青铜战士","白银战士","黄金战士","机甲力量"
	};
	public static String[] achDes={"完成第一关","完成第二关","完成第五关","完成第十关","第一次死亡","第一次复活",
		"杀敌数达20","杀敌数达100","杀敌数达200","杀敌数达500","金币数量达到2000","金币数量达到10000","金币数量达到150000",
		"金币数量达到200000","保护盾首次升级为满级","武术初学者首次升级满级","分数达到200分","分数达到1000分",
		"分数达到3000分","首次使用机器人"
	};
	public static String[] achRew={"金币x300,钻石x1","金币x500,钻石x1","金币x1000,钻石x1","金币x2000,钻石x1",
		"金币x200,钻石x1","鸡腿x1,钻石x1","金币x100,钻石x1","金币x200,钻石x1","金币x500,钻石x1",
		"金币x2000,钻石x1","金币x100,钻石x1","金币x200,钻石x1","金币x2000,钻石x1","金币x10000,钻石x1",
		"鸡腿x1,钻石x1","鸡腿x1,钻石x1","金币x300,钻石x1","金币x500,钻石x1","金币x2000,钻石x1",
		"金币x500,钻石x1"
	};
	
	
	/**
	 * 获得奖励数据
	 * @param ctx
	 * @param nState 0表示查询，1表示领取
	 * @return 奖励索引，-1表示无可领取的奖励
	 */
	public static int getReward(Context ctx,int nState)
	{	
		
		readReward(ctx);
		long[] pretime=getTime(preLoginTime);
		long[] curtime=getTime(System.currentTimeMillis());
		boolean isnew=false;
		// Counts as a new day when the stored year, month or day is lower than today's.
		if(pretime[0]<curtime[0]||pretime[1]<curtime[1]||pretime[2]<curtime[2])
		{
			isnew=true;
		}
		int rstate=-1;//-1表示今天以领取
		switch(nState)
		{
		case 0:
			// A query neither changes nor saves any state.
			if(isnew&&curRewIndex<Maxreward)
			rstate=curRewIndex;
			break;
		case 1:
			// A claim returns the incremented index, one more than the query gave. It saves even
			// when nothing was claimed, which also writes achState.
			if(isnew&&curRewIndex<Maxreward)
			{
				preLoginTime=System.currentTimeMillis();
				curRewIndex++;
				rstate=curRewIndex;
			}
			saveReward(ctx);
			break;	
		}
		return rstate;
		
	}
	
	
	/**
	 * 保存领取奖励状态
	 * @param ctx
	 */
	public static void saveReward(Context ctx)
	{
		//此处也保存成就状态
		SharedPreferences sp=ctx.getSharedPreferences("STREW", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit=sp.edit();
		edit.putInt("R", curRewIndex);
		edit.putLong("rt",preLoginTime);
		
		for(int i=0;i<achState.length;i++)
		{
			edit.putInt("ach"+i, achState[i]);
		}
		edit.commit();
		
	}
	

	
	/**
	 * 读取领取奖励状态和成就状态
	 * @param ctx
	 */
	public static void readReward(Context ctx)
	{
		SharedPreferences sp=ctx.getSharedPreferences("STREW", Context.MODE_PRIVATE);
		curRewIndex=sp.getInt("R", 0);
		preLoginTime=sp.getLong("rt", 0);
		for(int i=0;i<achState.length;i++)
		{
			achState[i]=sp.getInt("ach"+i, 0);
		}
		
	}
	
	
	
	/**
	 * 将毫秒转换为年月日数据,数据顺序为0-2年,月，日
	 */
	private static long[] getTime(long millis)
	{
		long[] result={
				0,0,0
		};
	    // Formats in the default time zone and splits into year, month and day. A part that fails
	    // to parse leaves it and the following parts as 0.
	    String[] s=new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis)).split("-");
	    if(s.length==3)
	    {
	    	for(int i=0;i<3;i++)
	    	{
	    		try
	    		{
	    			result[i]=Long.parseLong(s[i]);	
	    		}catch(Exception e)
	    		{
	    			return result;
	    		}
	    	}
	    }
	    return result;
	}
	
	
	/**
	 * 0-19索引成就奖励，类型，数值
	 * @param index  索引成就0-19
	 * @return int[0]:代表类型，1表示金币，-1表示鸡腿。int[1]：表示数值
	 */
	public static int[] getAch(int index)
	{
		int[] result={0,0};
		switch(index)
		{
		case 0:
			result[0]=1;
			result[1]=300;
			break;
		case 1:
			result[0]=1;
			result[1]=500;
			break;
		case 2:
			result[0]=1;
			result[1]=1000;
			break;
			
		case 3:
			result[0]=1;
			result[1]=2000;
			break;
		case 4:
			result[0]=1;
			result[1]=200;
			break;
		case 5:
			result[0]=-1;
			result[1]=1;
			break;
			
		case 6:
			result[0]=1;
			result[1]=100;
			break;
		case 7:
			result[0]=1;
			result[1]=200;
			break;
		case 8:
			result[0]=1;
			result[1]=500;
			break;
			
		case 9:
			result[0]=1;
			result[1]=2000;
			break;
		case 10:
			result[0]=1;
			result[1]=100;
			break;
		case 11:
			result[0]=1;
			result[1]=200;
			break;
			
		case 12:
			result[0]=1;
			result[1]=2000;
			break;
		case 13:
			result[0]=1;
			result[1]=10000;
			break;
		case 14:
			result[0]=-1;
			result[1]=1;
			break;
		case 15:
			result[0]=-1;
			result[1]=1;
			break;
		case 16:
			result[0]=1;
			result[1]=300;
			break;
		case 17:
			result[0]=1;
			result[1]=500;
			break;
		case 18:
			result[0]=1;
			result[1]=2000;
			break;
		case 19:
			result[0]=1;
			result[1]=500;
			break;
		}
		return result;	
	}
	public static int ACH_ST_NG=1;
	public static int ACH_ST_AC=2;
}
