/*
 * Runs the battle screen. onCreate records the real screen size into the static width and height,
 * builds a GameView from this activity and shows it. A handler turns a message whose what is 3
 * into startMenu, which brings StartActivity back and finishes this screen. onDestroy stops and
 * releases the view's player and sound pool and frees its bitmaps.
 */
package com.Selsarix.ahzk.dfw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

//游戏战斗界面
public class GameActivity extends Activity
{
	//声明一个GameView类引用
	GameView gv;
	//窗口的宽度
	public final static int baseWidth=1920;
	//窗口的高度
	public final static int baseHeight=1080;	
	
	public static int width=baseWidth;
    
    public static int height=baseHeight;
    
    public int w(int x){    	
    	// Maps a coordinate on the 1920-wide design to screen pixels; with width 1280, w(300) =
    	// 300*1280/1920 = 200, and integer division drops any fraction.
    	return x*width/baseWidth;
    }
    
    public int h(int x){
    	return x*height/baseHeight;
    }
	Handler myHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			
			if (msg.what == 1)
			{
			}
			else if (msg.what == 2)
			{
			}
			else if (msg.what == 3)
			{
				startMenu();
			}
		}
	};
	
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics(); 

		getWindowManager().getDefaultDisplay().getMetrics(dm); 

		width = dm.widthPixels; 
		height = dm.heightPixels;
		gv = new GameView(this,this);
		setContentView(gv);
		
		// Registered so the exit dialog in StartActivity can finish this activity too; onDestroy
		// removes it.
		StartActivity.allActivity.add(this);
	}
	//开始主菜单
	public void startMenu(){
		Intent it = new Intent();
		it.setClass(this, StartActivity.class);
		// Together these flags reuse an existing menu and drop the activities above it, instead of
		// stacking a second menu.
		it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
		//关闭上个屏幕
		this.finish();		
	}

	public void onDestroy()
	{
		super.onDestroy();
		// Either field may be null, so each is checked before it is released.
		if (gv.player != null)
		{
			gv.player.stop();
			gv.player.release();
		}
		if (gv.soundPool != null)
		{
			gv.soundPool.release();
		}
		gv.deleteBitmap();
		StartActivity.allActivity.remove(this);
	}
	
	public boolean onKeyDown(int key, KeyEvent event) {
		return super.onKeyDown(key, event);
	}
	
	public boolean onKeyUp(int key, KeyEvent event) {
		// Returning false reports every key release as unhandled.
		return false;
	}

}
