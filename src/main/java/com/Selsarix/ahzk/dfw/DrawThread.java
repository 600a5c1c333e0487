/*
 * Paces drawing. Each pass draws once and then sleeps SPAN ms, so frames come no faster than every
 * 30 ms plus draw time. The volatile flag lets another thread stop the loop.
 */
package com.Selsarix.ahzk.dfw;

//绘制线程: calls GameView.onDraw() frame after frame until setFlag(false)
public class DrawThread extends Thread
{
	//每帧之间的间隔(毫秒)
	private final static int SPAN = 30;
	
	private GameView gameView;
	
	private volatile boolean flag = true;
	
	public DrawThread(GameView gameView)
	{
		this.gameView = gameView;
	}
	
	public void run()
	{
		while (flag)
		{
			gameView.onDraw();
			try
			{
				Thread.sleep(SPAN);
			}
			catch (InterruptedException e)
			{
			}
		}
	}
	
	public void setFlag(boolean flag)
	{
		this.flag = flag;
	}
}
