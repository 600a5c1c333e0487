/*
 * Builds the main menu in code: two rows holding four image buttons, sized from the screen's real
 * pixel size. getButton makes image views that swap between normal, focused and pressed pictures.
 * onClick starts GameActivity or opens the help, about or exit dialog. Every activity shares the
 * static allActivity list, and the exit dialog's confirm button finishes each one in it. Back is
 * caught and also opens the exit dialog.
 */
package com.Selsarix.ahzk.dfw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import java.util.ArrayList;

//游戏主菜单界面
public class StartActivity extends Activity implements OnClickListener
{
	//窗口的宽度
	public final static int baseWidth = 1920;
	
	//窗口的高度
	public final static int baseHeight=1080;
	
	/**
	 * This is shared static state: it holds the 1920x1080 base until layout() overwrites it with
	 * the screen's pixel size.
	 */
	public static int width=baseWidth;
    
    public static int height=baseHeight;
    
    /**
     * Every activity adds itself in onCreate and removes itself in onDestroy. The exit dialog
     * finishes each one in this list.
     */
    public static ArrayList<Activity> allActivity=new ArrayList<Activity>();
    
    public int w(int x){    	
    	// Scales by width only; with width 1280, w(480) = 480*1280/1920 = 320.
    	return x*width/baseWidth;
    }
    
    public int h(int x){
    	return x*height/baseHeight;
    }
    
	
	
	//声明关闭按钮引用
	ImageView exitButton;
	//开始游戏按钮引用
	ImageView startButton,helpButton,aboutButton;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		// The view tree is built in code before it is set as the content, and no layout resource
		// is used.
		LinearLayout mainLayout = layout();
		
		
		setContentView(mainLayout);
		
		// Registering here lets the exit dialog finish the menu along with any game screens.
		allActivity.add(this);
	}
	
	public void onDestroy()
	{
		super.onDestroy();
		allActivity.remove(this);
	}
	
	private LinearLayout layout(){
		
		DisplayMetrics dm = new DisplayMetrics(); 

		getWindowManager().getDefaultDisplay().getMetrics(dm); 

		// Read before any w() or h() call below, because otherwise those sizes would use the
		// 1920x1080 base.
		width = dm.widthPixels; 
		height = dm.heightPixels;
		
		//创建主布局
		LinearLayout mainLayout = new LinearLayout(this);
		
		mainLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		
		mainLayout.setBackgroundResource(R.drawable.sbg);
		
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout firstLayout = new LinearLayout(this);	
		// The top margin is scaled with w(), not h(), so it follows the width ratio.
		LayoutParams lp = new LayoutParams(w(800), h(200));
		lp.setMargins(w(200), w(480), 0, 0);
		// 要排列的方式选择水平排列
		firstLayout.setOrientation(LinearLayout.HORIZONTAL);//1是垂直方式
		firstLayout.setGravity(Gravity.LEFT);
		firstLayout.setLayoutParams(new ViewGroup.LayoutParams(w(800), h(300)));
		mainLayout.addView(firstLayout, lp);
		
		
		// The arguments are, in order: the normal, the focused and the pressed image.
		startButton = getButton(this, R.drawable.istartof, R.drawable.istart, R.drawable.istartoc);
		LayoutParams lp1 = new LayoutParams(
				w(336), h(165));		
		lp1.setMargins(0, w(20), 0, 0);
		startButton.setFocusable(true);
		startButton.setFocusableInTouchMode(true);

		// Taking focus at start makes the focus listener show the focused image on this button
		// first, so key navigation begins here.
		startButton.requestFocus();

		startButton.setScaleType(ScaleType.FIT_XY);
		startButton.setOnClickListener(this);

		firstLayout.addView(startButton, lp1);
		
		helpButton = getButton(this, R.drawable.ihelpof, R.drawable.ihelp, R.drawable.ihelpoc);
		LayoutParams lp2 = new LayoutParams(
				w(336), h(165));	
		lp2.setMargins(w(50), w(20), 0, 0);
		
		helpButton.setScaleType(ScaleType.FIT_XY);
		helpButton.setOnClickListener(this);

		firstLayout.addView(helpButton, lp2);
		
		LinearLayout secondLayout = new LinearLayout(this);
		LayoutParams lp3 = new LayoutParams(w(800), h(300));
		lp3.setMargins(w(200), w(0), 0, 0);
		// 要排列的方式选择水平排列
		secondLayout.setOrientation(LinearLayout.HORIZONTAL);//1是垂直方式
		secondLayout.setGravity(Gravity.LEFT);
		secondLayout.setLayoutParams(new ViewGroup.LayoutParams(w(800), h(200)));
		mainLayout.addView(secondLayout, lp3);

		aboutButton = getButton(this, R.drawable.iaboutof, R.drawable.iabout, R.drawable.iaboutoc);
		LayoutParams lp4 = new LayoutParams(
				w(336), h(165));		
		lp4.setMargins(0, w(0), 0, 0);

		aboutButton.setScaleType(ScaleType.FIT_XY);
		aboutButton.setOnClickListener(this);
		secondLayout.addView(aboutButton, lp4);
		
		exitButton = getButton(this, R.drawable.iexitof, R.drawable.iexit, R.drawable.iexitoc);
		LayoutParams lp5 = new LayoutParams(
				w(336), h(165));		
		lp5.setMargins(w(50), w(0), 0, 0);		
		exitButton.setScaleType(ScaleType.FIT_XY);
		exitButton.setOnClickListener(this);		
		secondLayout.addView(exitButton, lp5);
		
		return mainLayout;
	}
	
	
	
	/**
	 * Builds a focusable ImageView that shows resid at rest, residFocus while focused and
	 * residDown while pressed. The listeners are attached here, and the caller adds the click
	 * handling.
	 */
	public static ImageView getButton(Activity context,final int resid,final int residFocus,final int residDown)
	{
		ImageView bn = new ImageView(context);
		bn.setImageResource(resid);
		bn.setFocusable(true);
		bn.setScaleType(ScaleType.CENTER_INSIDE);
		
		bn.setOnTouchListener(new OnTouchListener()
		{
			
			public boolean onTouch(View v, MotionEvent event)
			{

				// The background is cleared on every touch event, so only the image shows the
				// button's state.
				v.setBackgroundColor(Color.TRANSPARENT);
				// On release the rest image comes back even if the view still has focus; other
				// actions, such as move, leave the image unchanged.
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					((ImageView) v).setImageResource(resid);
				}
				else if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					((ImageView) v).setImageResource(residDown);
				}
				// Returning false leaves the event unconsumed, so the click listener set by the
				// caller still fires.
				return false;
			}
		});
		bn.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus == true)
				{
					((ImageView) v).setImageResource(residFocus);

				}
				else
				{
					((ImageView) v).setImageResource(resid);
				}
			}
		});
		return bn;
	}
	
	
	public void onClick(View v)
	{

		// Each button is matched by reference, and only one can equal v, so at most one branch
		// runs.
		if (startButton == v)//开始游戏
		{
			Intent intent = new Intent();
			intent.setClass(this, GameActivity.class);
			startActivity(intent);
		}
		if (exitButton == v)//退出游戏
		{
		
			exitConfirm();
		}
		if (aboutButton == v)
		{
			aboutConfirm();
		}

		if (helpButton == v)
		{
			helpConfirm();
		}
		
	}
	
	/**
	 * The about dialog holds only a background picture and no buttons.
	 */
	private void aboutConfirm(){
		final Dialog dlg = new Dialog(StartActivity.this,
				R.style.dialog);
		LinearLayout alertLayout = new LinearLayout(this);
		alertLayout.setOrientation(LinearLayout.HORIZONTAL);		
		alertLayout.setBackgroundResource(R.drawable.abg);
		alertLayout.setGravity(Gravity.CENTER);
		// Both sides are scaled with w(), so the 868:489 shape is kept on any screen ratio.
		alertLayout.setLayoutParams(new LinearLayout.LayoutParams(w(868), w(489)));
		dlg.addContentView(alertLayout,new LinearLayout.LayoutParams(w(868), w(489)));
		dlg.show();
	}
	private void helpConfirm(){
		final Dialog dlg = new Dialog(StartActivity.this,
				R.style.dialog);
		LinearLayout alertLayout = new LinearLayout(this);
		alertLayout.setOrientation(LinearLayout.HORIZONTAL);		
		alertLayout.setBackgroundResource(R.drawable.habg);
		alertLayout.setGravity(Gravity.CENTER);
		alertLayout.setLayoutParams(new LinearLayout.LayoutParams(w(900), w(500)));
		dlg.addContentView(alertLayout,new LinearLayout.LayoutParams(w(900), w(500)));
		dlg.show();
	}
	
	private void exitConfirm(){
		final Dialog dlg = new Dialog(StartActivity.this,
				R.style.dialog);
		
		LinearLayout alertLayout = new LinearLayout(this);
		alertLayout.setOrientation(LinearLayout.HORIZONTAL);		
		alertLayout.setBackgroundResource(R.drawable.ebg);
		alertLayout.setGravity(Gravity.CENTER);
		
	
		// The confirm button uses the same picture for focused and pressed.
		ImageView ib = getButton(this, R.drawable.exito,R.drawable.exitof,R.drawable.exitof);
		ib.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				dlg.dismiss();
				// This finishes the game screens as well as this menu, which closes the app's
				// visible activities.
				for(Activity ac: allActivity){
					ac.finish();					
				}
			}
		});
		// One LayoutParams object is used for both buttons, so they share the same size and
		// margins.
		LayoutParams  lp=new LayoutParams(w(260), w(120));
		lp.setMargins(w(20),w(60), w(20), 0);
		alertLayout.addView(ib,lp);
		ib = getButton(this, R.drawable.exitc,R.drawable.exitcf,R.drawable.exitcf);
		ib.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{			
				dlg.dismiss();
				
			}
		});
	
		alertLayout.addView(ib,lp);
		
		// The same params size the layout and add it to the dialog.
		LayoutParams  lp1=new LayoutParams(w(840), w(468));		
		alertLayout.setLayoutParams(lp1);
		
		dlg.addContentView(alertLayout,lp1);
		
		dlg.show();
	}
	public boolean onKeyDown(int key, KeyEvent event) {
		
		// Back opens the exit confirmation and is consumed, so the menu stays until yes is chosen.
		if (key == KeyEvent.KEYCODE_BACK) {
			
			exitConfirm();
			
			return true;
		}
		
		// Any key other than Back gets the default handling.
		return super.onKeyDown(key, event);
	}

}
