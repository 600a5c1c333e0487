/*
 * Drives the game screen the way a player would. Each test opens it through the menu's Start
 * button, sends key events to the activity, and runs GameView.onDraw() either directly or through
 * its draw thread. The surface holder is replaced with a proxy that hands out a canvas on one
 * shared bitmap, so tests can read pixels back and count posted frames. Tests write GameView
 * fields such as score, level and the item arrays to reach a state in one step. They then assert
 * on fields, played sounds, music player state and the next started activity. openFromMenu must
 * run before any helper.
 */
package com.Selsarix.ahzk.dfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

//游戏界面的测试: the game screen opened from the menu's Start button
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class GameTest
{
	ActivityController<GameActivity> controller;
	GameActivity game;
	GameView gv;
	/**
	 * 1920×1080 matches the configured w1920dp-h1080dp at mdpi, where one dp is one pixel, so the
	 * coordinates in the pixel checks are screen coordinates.
	 */
	Bitmap screen = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
	/**
	 * The draw thread posts frames and the test thread reads the count, so the counter is atomic.
	 */
	AtomicInteger frames = new AtomicInteger();

	@Before
	public void openFromMenu() throws Exception
	{
		// Gives every data source a 1000 ms duration and no preparation delay. Without media info,
		// ShadowMediaPlayer rejects the music the game loads.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		StartActivity menu = StartActivityTest.launch();
		menu.startButton.performClick();
		// Builds from the intent the menu actually started, so the game sees whatever the menu put
		// in it. setup() runs create, start and resume.
		controller = Robolectric.buildActivity(GameActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
		game = controller.get();
		gv = game.gv;
		// Stands in for the device's surface: frames are drawn into a bitmap.
		GameView.sfh = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[] { SurfaceHolder.class }, (p, m, a) -> {
					// Each lockCanvas gets a new Canvas on the same bitmap, so every frame paints
					// over the last and the bitmap always holds the latest one.
					if (m.getName().equals("lockCanvas"))
						return new Canvas(screen);
					// Counting posts rather than locks counts only finished frames.
					if (m.getName().equals("unlockCanvasAndPost"))
						frames.incrementAndGet();
					// Every other holder call, such as adding a callback, does nothing.
					return null;
				});
	}

	/**
	 * Sends only ACTION_DOWN, so the game is expected to act on the press without an up event.
	 */
	void key(int code)
	{
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	/** Puts an item of the kind one step above the catch window at x, then draws a frame. */
	void drop(int kind, int x)
	{
		gv.proX[0] = x;
		// One fall step (speed) above h(810). The next onDraw moves the item to exactly h(810),
		// where the tests expect it to be caught or missed.
		gv.proY[0] = gv.h(810) - gv.speed;
		gv.dsc[0] = kind;
		gv.pBitmap[0] = gv.props[kind];
		gv.onDraw();
	}

	/**
	 * Each listed score gets its own frame, so every threshold in the list is crossed in turn, as
	 * in play.
	 */
	void reach(int... scores)
	{
		for (int s : scores)
		{
			gv.score = s;
			gv.onDraw();
		}
	}

	void assertPixel(String color, int x, int y)
	{
		// Each RGB channel may differ by up to 8 and alpha is not compared. A failure reports the
		// actual pixel in hex.
		int want = Color.parseColor(color), got = screen.getPixel(x, y);
		assertTrue(Integer.toHexString(got), Math.abs(Color.red(want) - Color.red(got)) < 9
				&& Math.abs(Color.green(want) - Color.green(got)) < 9
				&& Math.abs(Color.blue(want) - Color.blue(got)) < 9);
	}

	/** The sound played since the last call: raw jinzi or raw other. */
	int played()
	{
		// If both sounds played, jinzi wins, and 0 means neither played. clearPlayed resets the
		// record so the next call sees only newer sounds.
		int sound = shadowOf(gv.soundPool).wasResourcePlayed(R.raw.jinzi) ? R.raw.jinzi
				: shadowOf(gv.soundPool).wasResourcePlayed(R.raw.other) ? R.raw.other : 0;
		shadowOf(gv.soundPool).clearPlayed();
		return sound;
	}

	void assertBackToMenu()
	{
		// Runs the work the game posted to the main looper, so the finish and the stopped music
		// are in place before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(State.STOPPED, shadowOf(gv.player).getState());
		assertTrue(game.isFinishing());
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void drawThreadDrawsFramesUntilSurfaceDestroyed() throws Exception
	{
		// surfaceCreated is expected to start a new draw thread.
		gv.surfaceCreated(GameView.sfh);
		long end = System.currentTimeMillis() + 10000;
		// Waits for at least five frames and for one of the first three items to leave y 0, which
		// shows something has spawned and fallen. The 10 s deadline keeps a stuck thread from
		// hanging the test.
		while (System.currentTimeMillis() < end && (frames.get() < 5 || gv.proY[0] + gv.proY[1] + gv.proY[2] == 0))
			Thread.sleep(20);
		gv.surfaceDestroyed(GameView.sfh);
		// Checked right after surfaceDestroyed, so that call is expected to return only once the
		// thread has ended.
		assertFalse(gv.drawThread.isAlive());
		int drawn = frames.get();
		assertTrue(drawn >= 5);
		assertPixel("#1e4d2b", 40, 540);   // background
		assertPixel("#e67e22", 600, 900);  // player
		assertPixel("#3a5a8c", 1600, 60);  // help button
		assertPixel("#ffffff", 252, 47);   // score digit
		// No frame may be posted once the thread has stopped.
		Thread.sleep(100);
		assertEquals(drawn, frames.get());

		// The surface comes back, as after the app returns from the background: frames draw again.
		screen.eraseColor(Color.BLACK);
		gv.surfaceCreated(GameView.sfh);
		// Uses the same deadline as the first wait, so both waits together are capped at 10 s.
		while (System.currentTimeMillis() < end && frames.get() < drawn + 3)
			Thread.sleep(20);
		gv.surfaceDestroyed(GameView.sfh);
		assertPixel("#1e4d2b", 40, 540);
	}

	@Test
	public void itemsDriftTowardTheMiddleByLevel()
	{
		int[] spawnX = { 300, 600, 1200 };
		// Drift per level for items spawned at 300, 600 and 1200. At level 2, the items at 600 and
		// 1200 move +10 and −10. At level 1 none move, and at level 3 all three do. Every item
		// falls by speed in each case.
		int[][] drift = { { 0, 0, 0 }, { 0, 10, -10 }, { 10, 10, -10 } };
		for (int level = 1; level <= 3; level++)
		{
			gv.level = level;
			for (int i = 0; i < 3; i++)
			{
				gv.proX[i] = gv.move[i] = spawnX[i];
				gv.proY[i] = 100;
				gv.pBitmap[i] = gv.props[0];
			}
			gv.onDraw();
			for (int i = 0; i < 3; i++)
			{
				assertEquals(spawnX[i] + drift[level - 1][i], gv.proX[i]);
				assertEquals(100 + gv.speed, gv.proY[i]);
			}
		}
	}

	@Test
	public void dpadMovesAndTurnsThePlayer()
	{
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		// From the start at 300, one press moves 60 px left and sets index 3. Right then moves
		// back and resets index to 0.
		assertEquals(240, gv.Px);
		assertEquals(3, gv.index);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(300, gv.Px);
		assertEquals(0, gv.index);
	}

	@Test
	public void movementStopsAtBoundsWhilePausedAndWhileFrozen() throws Exception
	{
		// Past either edge, a press leaves Px unchanged; it neither moves further nor pulls the
		// player back inside.
		gv.Px = -200;
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(-200, gv.Px);
		gv.Px = 1500;
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(1500, gv.Px);

		// Up opens help, which pauses play, so Left is ignored until Down closes help.
		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(1500, gv.Px);
		key(KeyEvent.KEYCODE_DPAD_DOWN);

		gv.Px = 300;
		long start = System.currentTimeMillis();
		// Kind 4 freezes the player. Left is ignored until frozen returns to 0, which must take at
		// least 4 s. The loop gives up after 10 s.
		drop(4, 550);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(300, gv.Px);
		while (gv.frozen != 0 && System.currentTimeMillis() - start < 10000)
			Thread.sleep(50);
		assertTrue(System.currentTimeMillis() - start >= 4000);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(240, gv.Px);
	}

	@Test
	public void catchingScoresPlaysGainSoundAndShowsCatchFrameForOneFrame()
	{
		// At Px 300 facing right, the catch window runs from 500 to 640, so 550 is inside. The
		// catch gives +100, sends the item back to x 0, plays the gain sound and shows index 2 for
		// one frame.
		drop(0, 550);
		assertEquals(100, gv.score);
		assertEquals(0, gv.proX[0]);
		assertEquals(R.raw.jinzi, played());
		assertEquals(2, gv.index);
		gv.onDraw();
		assertEquals(0, gv.index);
	}

	@Test
	public void eachKindHasItsEffectSoundAndFrame()
	{
		// Kind 5 costs 50, so from 20 the score is expected to stop at 0 rather than go negative.
		gv.score = 20;
		drop(5, 550);
		assertEquals(0, gv.score);
		// Kind 7 comes last because it ends the game, and kinds 4 and 7 give nothing. A positive
		// gain plays jinzi with index 2; anything else plays other with index 1.
		int[] kinds = { 0, 1, 2, 3, 4, 5, 6, 8, 7 };
		int[] gain = { 100, 5, 50, 1, 0, -50, 10, 20, 0 };
		for (int i = 0; i < kinds.length; i++)
		{
			gv.score = 500;
			drop(kinds[i], 550);
			assertEquals(500 + gain[i], gv.score);
			boolean good = gain[i] > 0;
			assertEquals(good ? R.raw.jinzi : R.raw.other, played());
			assertEquals(good ? 2 : 1, gv.index);
		}
		assertEquals(1, gv.frozen);
		assertPixel("#4a4a4a", 960, 540);  // game over
	}

	@Test
	public void catchWindowDependsOnFacingSide()
	{
		// Facing as after Right: w(200)..w(340) right of the player.
		drop(1, 300 + 200);
		drop(1, 300 + 340);
		drop(1, 300 + 190);
		drop(1, 300 + 350);
		assertEquals(10, gv.score);
		// After the press Px is 240, so 420 and 560 are caught and 410 and 570 miss, taking the
		// score to 20. A catch while facing this way shows index 5, not 2.
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		// Facing as after Left: w(180)..w(320).
		drop(1, 240 + 180);
		assertEquals(5, gv.index);
		drop(1, 240 + 320);
		drop(1, 240 + 170);
		drop(1, 240 + 330);
		assertEquals(20, gv.score);
	}

	@Test
	public void levelTwoScreenPausesPlayAndOkGoesOn()
	{
		// A score of 4000 at level 1 opens the level-two screen.
		reach(4000);
		assertPixel("#2c5f8a", 960, 540);
		assertPixel("#ffcc00", 705, 645);  // OK focused
		// While that screen shows, frames spawn no items and the arrows move button focus instead
		// of the player.
		for (int i = 0; i < 5; i++)
			gv.onDraw();
		for (int x : gv.proX)
			assertEquals(0, x);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(300, gv.Px);
		// Enter on the focused OK starts level 2, and the player moves again.
		key(KeyEvent.KEYCODE_ENTER);
		assertEquals(2, gv.level);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(240, gv.Px);
	}

	@Test
	public void scoreThresholdsRaiseSpeedAndOpenLevelAndClearScreens()
	{
		// Level 1 speed rises from 15 to 20, 25 and 30 at 1000, 2000 and 3000. It drops back to 15
		// when 4000 opens the level-two screen.
		int[] scores = { 1000, 2000, 3000, 4000 };
		int[] speeds = { 20, 25, 30, 15 };
		for (int i = 0; i < scores.length; i++)
		{
			reach(scores[i]);
			assertEquals(speeds[i], gv.speed);
		}
		// Centre takes OK. Level 2 repeats the speed steps from 5000, and 7000 opens the
		// level-three screen.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		reach(5000);
		assertEquals(20, gv.speed);
		reach(6000);
		assertEquals(25, gv.speed);
		reach(7000);
		assertEquals(15, gv.speed);
		assertPixel("#6b3fa0", 960, 540);
		key(KeyEvent.KEYCODE_ENTER);
		assertEquals(3, gv.level);
		// Level 3 is expected to reach 25 by 9000. At 10000 the clear screen shows; there Left
		// does not move the player and Enter returns to the menu.
		reach(8000, 9000);
		assertEquals(25, gv.speed);
		reach(10000);
		assertPixel("#b8860b", 960, 540);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(300, gv.Px);
		key(KeyEvent.KEYCODE_ENTER);
		assertBackToMenu();
	}

	@Test
	public void gameOverRetryStartsAgain()
	{
		// 3500 leaves level 1 at speed 30, so the reset to 15 after retry is visible.
		reach(3500);
		drop(7, 550);
		assertPixel("#4a4a4a", 960, 540);
		assertPixel("#ffcc00", 705, 645);  // retry focused
		// Focus moves to cancel, and a frame is drawn so the new highlight can be read from the
		// bitmap.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		gv.onDraw();
		assertPixel("#ffcc00", 1025, 645); // cancel focused
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		// Retry resets score, level and speed, and play resumes.
		key(KeyEvent.KEYCODE_ENTER);
		assertEquals(0, gv.score);
		assertEquals(1, gv.level);
		assertEquals(15, gv.speed);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(240, gv.Px);
	}

	@Test
	public void gameOverCancelReturnsToMenu()
	{
		drop(7, 550);
		// Either arrow flips the focus, so Left from the focused retry moves it to cancel.
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_ENTER);
		assertBackToMenu();
	}

	@Test
	public void buttonsToggleAndCentreActsOnEachScreen()
	{
		// game over, level 2, level 3: each toggles between its two buttons, centre takes the left one
		drop(7, 550);
		// Centre takes retry, then OK, then OK. The loop therefore ends in level 3 with the player
		// never moved from 300.
		for (int screenNo = 0; screenNo < 3; screenNo++)
		{
			if (screenNo == 1)
				reach(4000);
			if (screenNo == 2)
				reach(6000, 7000);
			int[] toggles = { KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT,
					KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT };
			// Each press flips but between 0 and 1, whatever the direction.
			int[] buts = { 1, 0, 1, 0 };
			for (int i = 0; i < toggles.length; i++)
			{
				key(toggles[i]);
				assertEquals(buts[i], gv.but);
			}
			key(KeyEvent.KEYCODE_DPAD_CENTER);
		}
		assertEquals(3, gv.level);
		assertEquals(300, gv.Px);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(240, gv.Px);
	}

	@Test
	public void cancelOnLevelScreensAndCentreOnClearReturnToMenu() throws Exception
	{
		// Each case is {score whose screen is reached, key that should leave}. Calling
		// openFromMenu again gives each case a fresh game.
		int[][] cases = { { 4000, KeyEvent.KEYCODE_DPAD_CENTER }, { 7000, KeyEvent.KEYCODE_ENTER },
				{ 7000, KeyEvent.KEYCODE_DPAD_CENTER }, { 10000, KeyEvent.KEYCODE_DPAD_CENTER } };
		for (int[] c : cases)
		{
			openFromMenu();
			reach(4000);
			if (c[0] > 4000)
			{
				key(KeyEvent.KEYCODE_ENTER);
				reach(6000, 7000);
			}
			// On the level screens Right first puts focus on cancel; on the clear screen Centre
			// alone goes back.
			if (c[0] > 7000)
			{
				key(KeyEvent.KEYCODE_ENTER);
				reach(9000, 10000);
			}
			else
				key(KeyEvent.KEYCODE_DPAD_RIGHT);
			key(c[1]);
			assertBackToMenu();
		}
	}

	@Test
	public void upShowsHelpAndPausesDownAndBackCloseIt()
	{
		// Both Down and Back must close help and restart the music without finishing the game.
		for (int close : new int[] { KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_BACK })
		{
			key(KeyEvent.KEYCODE_DPAD_UP);
			gv.onDraw();
			assertPixel("#2e7d74", 960, 540);
			assertPixel("#ffcc00", 1600, 60);
			assertEquals(State.PAUSED, shadowOf(gv.player).getState());
			key(close);
			gv.onDraw();
			assertPixel("#3a5a8c", 1600, 60);
			assertEquals(State.STARTED, shadowOf(gv.player).getState());
			assertFalse(game.isFinishing());
		}
	}

	@Test
	public void backDuringPlayReturnsToMenu()
	{
		key(KeyEvent.KEYCODE_BACK);
		assertBackToMenu();
	}

	@Test
	public void backOverLevelScreenDoesNothing()
	{
		// Back is ignored while a level screen shows: the game does not finish, the music keeps
		// playing and the screen is drawn again.
		reach(4000);
		key(KeyEvent.KEYCODE_BACK);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(game.isFinishing());
		assertEquals(State.STARTED, shadowOf(gv.player).getState());
		gv.onDraw();
		assertPixel("#2c5f8a", 960, 540);
	}

	@Test
	public void musicLoopsDuringPlayAndIsReleasedOnLeaving()
	{
		assertEquals(State.STARTED, shadowOf(gv.player).getState());
		assertTrue(gv.player.isLooping());
		// The full teardown is expected to release the player, recycle the background and remove
		// the activity from the shared list.
		controller.pause().stop().destroy();
		assertEquals(State.END, shadowOf(gv.player).getState());
		assertTrue(gv.background.isRecycled());
		assertFalse(StartActivity.allActivity.contains(game));
	}
}
