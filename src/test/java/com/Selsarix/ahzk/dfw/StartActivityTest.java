/*
 * Tests the main menu. The menu is started the way a launcher would start it, then its button
 * images, clicks and dialogs are checked through Robolectric shadows. Drawables are identified by
 * the resource id they were created from, and dialogs by their theme and the background of their
 * content layout. GameTest reuses launch() to reach the game through the menu.
 */
package com.Selsarix.ahzk.dfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

//主菜单的测试: the menu as the launcher starts it
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class StartActivityTest
{
	/** Starts the activity that the manifest's launcher intent resolves to, as a device would. */
	@SuppressWarnings("unchecked")
	static StartActivity launch() throws Exception
	{
		// Resolving the launch intent through the package manager means the manifest, not the
		// test, decides which activity opens. The cast fails if that activity is not
		// StartActivity.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.Selsarix.ahzk.dfw");
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() runs create, start and resume, so focus and button images are in their shown
		// state.
		return (StartActivity) Robolectric.buildActivity(cls, intent).setup().get();
	}

	static int resOf(Drawable d)
	{
		// Robolectric records the id a drawable was loaded from, so images are compared by
		// resource rather than by pixels.
		return shadowOf(d).getCreatedFromResId();
	}

	static ViewGroup dialogLayout(Dialog dlg)
	{
		// The first child of the content frame is the view the dialog set as its content.
		return (ViewGroup) ((ViewGroup) dlg.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void launcherShowsMenuWithStartFocused() throws Exception
	{
		StartActivity menu = launch();
		// The Start button's grandparent is taken as the menu's main layout, whose background is
		// checked.
		ViewGroup main = (ViewGroup) menu.startButton.getParent().getParent();
		assertEquals(R.drawable.sbg, resOf(main.getBackground()));
		assertTrue(menu.startButton.isFocused());
		// The menu passes i*of as each button's normal image and i* as its focus image.
		assertEquals(R.drawable.istart, resOf(menu.startButton.getDrawable()));
		assertEquals(R.drawable.ihelpof, resOf(menu.helpButton.getDrawable()));
		assertEquals(R.drawable.iaboutof, resOf(menu.aboutButton.getDrawable()));
		assertEquals(R.drawable.iexitof, resOf(menu.exitButton.getDrawable()));
	}

	@Test
	public void everyRIdNamesItsOwnResource() throws Exception
	{
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// Walks every nested R class and each of its fields, checking that the id resolves back to
		// the same entry name and type.
		for (Class<?> type : R.class.getClasses())
		{
			for (Field f : type.getFields())
			{
				int id = f.getInt(null);
				assertEquals(f.getName(), res.getResourceEntryName(id));
				assertEquals(type.getSimpleName(), res.getResourceTypeName(id));
			}
		}
	}

	@Test
	public void buttonsSwapImagesOnFocusAndTouch() throws Exception
	{
		StartActivity menu = launch();
		ImageView help = menu.helpButton;
		// Under touch mode, requestFocus only moves focus to a view that is focusable in touch
		// mode.
		help.setFocusableInTouchMode(true);
		help.requestFocus();
		// Focus swaps help to its focus image, and start goes back to its normal one.
		assertEquals(R.drawable.ihelp, resOf(help.getDrawable()));
		assertEquals(R.drawable.istartof, resOf(menu.startButton.getDrawable()));
		long t = SystemClock.uptimeMillis();
		// Touch down shows ihelpoc; touch up shows ihelpof again.
		help.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(R.drawable.ihelpoc, resOf(help.getDrawable()));
		help.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(R.drawable.ihelpof, resOf(help.getDrawable()));
	}

	@Test
	public void startOpensGameScreen() throws Exception
	{
		StartActivity menu = launch();
		menu.startButton.performClick();
		assertEquals(GameActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void helpAndAboutShowTheirPicturesInDialogStyle() throws Exception
	{
		StartActivity menu = launch();
		int[][] cases = { { 0, R.drawable.habg }, { 1, R.drawable.abg } };
		for (int[] c : cases)
		{
			(c[0] == 0 ? menu.helpButton : menu.aboutButton).performClick();
			Dialog dlg = ShadowDialog.getLatestDialog();
			assertTrue(dlg.isShowing());
			// The dialog's context is a ContextThemeWrapper, so its theme id shows which style the
			// dialog used.
			assertEquals(R.style.dialog, ((ContextThemeWrapper) dlg.getContext()).getThemeResId());
			assertEquals(c[1], resOf(dialogLayout(dlg).getBackground()));
		}
	}

	@Test
	public void exitDialogNoOnlyDismissesYesClosesEveryActivity() throws Exception
	{
		StartActivity menu = launch();
		// Back down and up open the exit dialog rather than finishing the menu.
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(menu.isFinishing());
		Dialog dlg = ShadowDialog.getLatestDialog();
		ViewGroup layout = dialogLayout(dlg);
		assertEquals(R.drawable.ebg, resOf(layout.getBackground()));
		// Child 1 holds the exitc image, and clicking it only dismisses the dialog.
		assertEquals(R.drawable.exitc, resOf(((ImageView) layout.getChildAt(1)).getDrawable()));
		layout.getChildAt(1).performClick();
		assertFalse(dlg.isShowing());
		assertFalse(menu.isFinishing());

		menu.startButton.performClick();
		// A running game activity shows that the other choice closes every activity, not only the
		// menu.
		GameActivity game = Robolectric.buildActivity(GameActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		menu.exitButton.performClick();
		dlg = ShadowDialog.getLatestDialog();
		layout = dialogLayout(dlg);
		// Child 0 holds the exito image; clicking it finishes both the menu and the game.
		assertEquals(R.drawable.exito, resOf(((ImageView) layout.getChildAt(0)).getDrawable()));
		layout.getChildAt(0).performClick();
		assertFalse(dlg.isShowing());
		assertTrue(menu.isFinishing());
		assertTrue(game.isFinishing());

		// A destroyed menu, as one made again, leaves the list.
		StartActivity old = Robolectric.buildActivity(StartActivity.class).setup().pause().stop().destroy().get();
		assertFalse(StartActivity.allActivity.contains(old));
	}
}
