/*
 * Runs a falling-item catching game on a SurfaceView, laid out on a 1920x1080 design grid that w
 * and h scale to the screen. The constructor loads and scales every bitmap, sets up sound and
 * looping music, and registers for surface callbacks; surfaceCreated starts a DrawThread handed
 * this view. Each onDraw call both renders and advances play: DrawProps spawns, moves and
 * hit-tests up to 12 items, CheckProps applies each catch's effect, and DrawScore raises speed or
 * opens level panels as the score passes thresholds. Key events move the player, toggle help, flip
 * the two-way choice but, and pick restart, next level or message 3 to the activity's handler.
 */
package com.Selsarix.ahzk.dfw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Game state lives in plain instance fields that the key handlers write and the drawing methods
 * both read and update.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {
	Bitmap background;
	/**
	 * Six player frames in two groups of three, selected by index 0-2 or 3-5; the key handlers set
	 * the base frame of each group.
	 */
	Bitmap[] playerFrames = new Bitmap[6];
	Bitmap[] props = new Bitmap[9];
	/**
	 * Twelve item slots, parallel with proX, proY, dsc and move; a slot is drawn only while its
	 * bitmap is set and its proX is nonzero.
	 */
	Bitmap[] pBitmap = new Bitmap[12];
	Bitmap bar_score;
	Bitmap[] bn_plan = new Bitmap[2];
	Bitmap bj_over;
	Bitmap chong;
	Bitmap chongf;
	Bitmap def;
	Bitmap deff;
	Bitmap cel;
	Bitmap celf;
	Bitmap second;
	Bitmap three;
	Bitmap haha;
	Bitmap ghelp;
	/**
	 * Digit images 0 to 9 in order, loaded from ins and used by DrawScore.
	 */
	Bitmap[] b_score = new Bitmap[10];
	/**
	 * OVER, SEC, THR and HA each show a full-screen panel and UP shows help; PAU stops item
	 * spawning, falling, drift and player movement while set.
	 */
	private boolean OVER = false;
	private boolean SEC = false;
	private boolean THR = false;
	private boolean HA = false;
	private boolean UP = false;
	private boolean PAU = false;
	/**
	 * One-shot guards for the score bands in DrawScore; each is cleared when its step fires and
	 * set again at later stages so the same step can fire once more.
	 */
	private boolean GA1 = true;
	private boolean GA2 = true;
	private boolean GA3 = true;
	private boolean GA4 = true;
	int Px = 0;
	int Py = 0;
	int score = 0;
	/**
	 * Frame to draw next: 2 and 5 follow a good catch, 1 and 4 a bad one, and DrawPlayer drops it
	 * back to 0 or 3 after one frame.
	 */
	int index = 0;
	int speed = 0;
	/**
	 * but is the current choice (0 or 1) on a panel, pex picks the bn_plan image, frozen blocks
	 * left and right moves while 1, and level sets how items drift sideways.
	 */
	int but = 0;
	int pex = 0;
	int frozen = 0;
	int level = 1;
	/**
	 * proX and proY hold each slot's current top-left corner, dsc the props index that sets its
	 * effect, and move the x it spawned at, which fixes its drift direction.
	 */
	int[] proX = new int[12];
	int[] proY = new int[12];
	int[] dsc = new int[12];
	int[] move = new int[12];

	/**
	 * Design resolution; every position and size below is given in these units and scaled by w and
	 * h.
	 */
	static int baseWidth = 1920;
	static int baseHeight = 1080;
	/**
	 * Drawable ids for digits, indexed by digit value.
	 */
	int[] ins = { R.drawable.zreo, R.drawable.one, R.drawable.two,
			R.drawable.three, R.drawable.four, R.drawable.five,
			R.drawable.six, R.drawable.seven, R.drawable.eight,
			R.drawable.nine };
	int width;
	int height;

	private Context context;
	private Canvas canvas;
	/**
	 * Static, so it holds the holder of the most recently constructed view.
	 */
	public static SurfaceHolder sfh;
	private Paint paint;
	DrawThread drawThread;
	public MediaPlayer player;
	SoundPool soundPool;
	/**
	 * Maps keys 1 and 2 to the ids SoundPool.load returns; CheckProps plays key 1 for gains and
	 * key 2 for items 4, 5 and 7.
	 */
	HashMap<Integer, Integer> soundMap = new HashMap<Integer, Integer>();
	
	GameActivity gameActivity;
	public GameView(GameActivity gameActivity, Context context) {
		super(context);
		this.gameActivity = gameActivity;
		this.context = context;
		// Focus is requested so D-pad and back keys reach onKeyDown.
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		sfh = this.getHolder();
		sfh.addCallback(this);
		// Screen size must be read before any w or h call below, since both scale by it.
		width = GameActivity.width;
		height = GameActivity.height;
		paint = new Paint();
		paint.setAntiAlias(true);
		Px = w(300);
		Py = h(740);
		speed = h(15);
		// Images and sounds load here, before the surface exists; player stays null if initSound
		// failed, hence the check.
		initBitmap();
		initSound();
		if (player != null) {
			player.start();
		}
	}

	/**
	 * Integer scaling that truncates toward zero: with width 1280, w(300) is 1280*300/1920 = 200
	 * and w(-200) is -133.
	 */
	public int w(int x) {
		return (width * x) / baseWidth;
	}

	/**
	 * Same scaling against baseHeight: with height 720, h(740) is 720*740/1080 = 493.
	 */
	public int h(int y) {
		return (height * y) / baseHeight;
	}
	
	/**
	 * Each image is decoded, then replaced by a copy scaled to its design size; only ghelp is
	 * scaled with filtering.
	 */
	public void initBitmap() {
		background = readBitMap(context, R.drawable.hbg);
		background = Bitmap.createScaledBitmap(background, width, height, false);
		
		playerFrames[0] = readBitMap(context, R.drawable.leftren);
		playerFrames[0] = Bitmap.createScaledBitmap(playerFrames[0], w(629),
				h(302), false);
		playerFrames[1] = readBitMap(context, R.drawable.leftrenkoufen);
		playerFrames[1] = Bitmap.createScaledBitmap(playerFrames[1], w(629),
				h(302), false);
		playerFrames[2] = readBitMap(context, R.drawable.leftrenoc);
		playerFrames[2] = Bitmap.createScaledBitmap(playerFrames[2], w(629),
				h(302), false);
		playerFrames[3] = readBitMap(context, R.drawable.rightren);
		playerFrames[3] = Bitmap.createScaledBitmap(playerFrames[3], w(629),
				h(302), false);
		playerFrames[4] = readBitMap(context, R.drawable.rightrenkoufen);
		playerFrames[4] = Bitmap.createScaledBitmap(playerFrames[4], w(629),
				h(302), false);
		playerFrames[5] = readBitMap(context, R.drawable.rightrenoc);
		playerFrames[5] = Bitmap.createScaledBitmap(playerFrames[5], w(629),
				h(302), false);
		props[0] = readBitMap(context, R.drawable.baoxiang);
		props[0] = Bitmap
				.createScaledBitmap(props[0], w(100), h(84), false);
		props[1] = readBitMap(context, R.drawable.jingbi);
		props[1] = Bitmap
				.createScaledBitmap(props[1], w(100), h(84), false);
		props[2] = readBitMap(context, R.drawable.qiandai);
		props[2] = Bitmap
				.createScaledBitmap(props[2], w(100), h(84), false);
		props[3] = readBitMap(context, R.drawable.tongqian);
		props[3] = Bitmap
				.createScaledBitmap(props[3], w(100), h(84), false);
		props[4] = readBitMap(context, R.drawable.xiangjiao);
		props[4] = Bitmap
				.createScaledBitmap(props[4], w(100), h(84), false);
		props[5] = readBitMap(context, R.drawable.xiaotou);
		props[5] = Bitmap
				.createScaledBitmap(props[5], w(100), h(84), false);
		props[6] = readBitMap(context, R.drawable.yuanbao);
		props[6] = Bitmap
				.createScaledBitmap(props[6], w(100), h(84), false);
		props[7] = readBitMap(context, R.drawable.zhandan);
		props[7] = Bitmap
				.createScaledBitmap(props[7], w(100), h(84), false);
		props[8] = readBitMap(context, R.drawable.zhanshi);
		props[8] = Bitmap
				.createScaledBitmap(props[8], w(100), h(84), false);
		bar_score = readBitMap(context, R.drawable.defeng);
		bar_score = Bitmap.createScaledBitmap(bar_score, w(253),
				h(88), false);
		bn_plan[0] = readBitMap(context, R.drawable.daoju);
		bn_plan[0] = Bitmap.createScaledBitmap(bn_plan[0], w(253),
				h(88), false);
		bn_plan[1] = readBitMap(context, R.drawable.daojuof);
		bn_plan[1] = Bitmap.createScaledBitmap(bn_plan[1], w(253),
				h(88), false);
		bj_over = readBitMap(context, R.drawable.gameover);
		bj_over = Bitmap.createScaledBitmap(bj_over, w(973),
				h(612), false);
		chong = readBitMap(context, R.drawable.chongwan);
		chong = Bitmap.createScaledBitmap(chong, w(158),
				h(89), false);
		chongf = readBitMap(context, R.drawable.chongwanof);
		chongf = Bitmap.createScaledBitmap(chongf, w(158),
				h(89), false);
		def = readBitMap(context, R.drawable.hqueding);
		def = Bitmap
				.createScaledBitmap(def, w(158), h(89), false);
		deff = readBitMap(context, R.drawable.hquedingof);
		deff = Bitmap
				.createScaledBitmap(deff, w(158), h(89), false);
		cel = readBitMap(context, R.drawable.hquxiao);
		cel = Bitmap
				.createScaledBitmap(cel, w(158), h(89), false);
		celf = readBitMap(context, R.drawable.hquxiaoof);
		celf = Bitmap.createScaledBitmap(celf, w(158),
				h(89), false);
		second = readBitMap(context, R.drawable.secondmoshi);
		second = Bitmap.createScaledBitmap(second, w(973),
				h(612), false);
		three = readBitMap(context, R.drawable.threemoshi);
		three = Bitmap.createScaledBitmap(three, w(973),
				h(612), false);
		haha = readBitMap(context, R.drawable.tongguan);
		haha = Bitmap.createScaledBitmap(haha, w(973),
				h(612), false);
		ghelp = readBitMap(context, R.drawable.gamejieshao);
		ghelp = Bitmap.createScaledBitmap(ghelp, w(824),
				h(879), true);
		// All digits share one cell size so DrawScore can place them on a fixed 25-unit pitch.
		for (int i = 0; i < b_score.length; i++) {
			b_score[i] = readBitMap(context, ins[i]);
			b_score[i] = Bitmap.createScaledBitmap(b_score[i], w(24),
					h(38), false);
		}
	}

	/**
	 * Decodes as RGB_565, which has no alpha channel and uses half the memory of ARGB_8888;
	 * decodeStream returns null if decoding fails. Errors on closing the stream are ignored.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * Recycles every bitmap initBitmap loaded, so all must be non-null; the isRecycled checks make
	 * a second call do nothing.
	 */
	public void deleteBitmap() {
		if (!background.isRecycled()) {
			background.recycle();
		}
		for (int i = 0; i < playerFrames.length; i++) {
			if (!playerFrames[i].isRecycled()) {
				playerFrames[i].recycle();
			}
		}
		for (int i = 0; i < props.length; i++) {
			if (!props[i].isRecycled()) {
				props[i].recycle();
			}
		}
		if (!bar_score.isRecycled()) {
			bar_score.recycle();
		}
		if (!bn_plan[0].isRecycled()) {
			bn_plan[0].recycle();
		}
		if (!bn_plan[1].isRecycled()) {
			bn_plan[1].recycle();
		}
		if (!bj_over.isRecycled()) {
			bj_over.recycle();
		}
		if (!chong.isRecycled()) {
			chong.recycle();
		}
		if (!chongf.isRecycled()) {
			chongf.recycle();
		}
		if (!def.isRecycled()) {
			def.recycle();
		}
		if (!deff.isRecycled()) {
			deff.recycle();
		}
		if (!cel.isRecycled()) {
			cel.recycle();
		}
		if (!celf.isRecycled()) {
			celf.recycle();
		}
		if (!second.isRecycled()) {
			second.recycle();
		}
		if (!three.isRecycled()) {
			three.recycle();
		}
		if (!haha.isRecycled()) {
			haha.recycle();
		}
		if (!ghelp.isRecycled()) {
			ghelp.recycle();
		}
		for (int i = 0; i < b_score.length; i++) {
			if (!b_score[i].isRecycled()) {
				b_score[i].recycle();
			}
		}
	}

	/**
	 * Any exception leaves soundPool or player null, which later code checks before use. At most 8
	 * SoundPool streams play at once.
	 */
	public void initSound() {
		try {
			soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 2);
			soundMap.put(1, soundPool.load(context, R.raw.jinzi, 1));
			soundMap.put(2, soundPool.load(context, R.raw.other, 1));
			player = MediaPlayer.create(context, R.raw.dafuwen);
			player.setLooping(true);
		} catch (Exception e) {
		}
	}

	/**
	 * Draw order sets layering: background, player, items, score and plan button, then any active
	 * panels on top. Exceptions are swallowed so a failed frame is just skipped.
	 */
	public void onDraw() {
		try {
			canvas = sfh.lockCanvas();
			if (background != null) {
				canvas.drawBitmap(background, 0, 0, paint);
				DrawPlayer(canvas);
				DrawProps(canvas);
				DrawScore(canvas, score);
				DrawPlan(canvas);
				if (OVER) {
					DrawOver(canvas);
				}
				if (SEC) {
					DrawSecond(canvas);
				}
				if (THR) {
					DrawThree(canvas);
				}
				if (UP) {
					DrawHelp(canvas);
				}
				if (HA) {
					DrawHaha(canvas);
				}
			}
		} catch (Exception e) {
		} finally {
			// A locked canvas must be posted before the next lockCanvas, so this runs even when
			// drawing threw.
			try {
				if (canvas != null) {
					sfh.unlockCanvasAndPost(canvas);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Two passes over the 12 slots: the first fills empty slots, the second draws, moves,
	 * hit-tests and retires live ones.
	 */
	public void DrawProps(Canvas canvas) {
		for (int i = 0; i < pBitmap.length; i++) {
			if (proX[i] == 0) {
				if (!UP && !PAU) {
					// daoju returns 0 to 49, so an empty slot gets an item with chance 9 in 50 per
					// frame, and dex indexes props directly.
					int dex = daoju();
					if (dex < props.length) {
						proX[i] = xy();
						// A new x closer than w(100) to another slot's x is rejected by setting
						// proX back to 0, so the slot retries next frame. Bitmap and effect are
						// written for each passing j before that, so a rejected slot may hold a
						// bitmap, but the draw pass skips it while proX is 0.
						for (int j = 0; j < proX.length; j++) {
							if (i != j) {
								if (Math.abs(proX[j] - proX[i]) < w(100)) {
									proX[i] = 0;
									break;
								} else {
									pBitmap[i] = props[dex];
									dsc[i] = dex;
									move[i] = proX[i];
									proY[i] = 0;
								}
							}
						}
					}
				}
			}
		}

		for (int i = 0; i < pBitmap.length; i++) {
			if (pBitmap[i] != null) {
				if (proX[i] != 0) {
					canvas.drawBitmap(pBitmap[i], proX[i], proY[i], paint);
					// Items fall speed pixels per frame unless paused; DrawScore raises speed with
					// the score.
					if (!PAU) {
						proY[i] += speed;
					}
					// Level 2 drifts only items that spawned between w(500) and w(1400) toward
					// w(960) by w(10) per frame; level 3 drifts every item. Direction comes from
					// the spawn x in move, so an item keeps going once past the centre.
					if (level == 2 && !PAU) {
						if (move[i] > w(500)
								&& move[i] < w(1400)) {
							if (move[i] < w(960)) {
								proX[i] += w(10);
							} else {
								proX[i] -= w(10);
							}
						}
					} else if (level == 3 && !PAU) {
						if (move[i] < w(960)) {
							proX[i] += w(10);
						} else {
							proX[i] -= w(10);
						}
					}
					// Hit-test uses the position after this frame's move; a catch empties the slot
					// before the bottom check.
					CheckProps(i, Px, proX[i], proY[i]);
					// h(baseHeight) is the screen height, so items retire once their top edge
					// passes the bottom.
					if (proY[i] > h(baseHeight)) {
						pBitmap[i] = null;
						proX[i] = 0;
						proY[i] = 0;
					}
				}
			}
		}

	}

	/**
	 * Item d is caught when its top-left corner lies in a box tied to player x: x from bx+w(200)
	 * to bx+w(340) while index is below 3, else bx+w(180) to bx+w(320), and y from h(810) to
	 * h(880). With width 1920 and bx 300, an item at 520, 820 is caught in the first case.
	 */
	public void CheckProps(int d, int bx, int px, int py) {
		if (index < 3) {
			if (px >= (w(200) + bx)
					&& px <= (w(340) + bx)
					&& py >= h(810) && py <= h(880)) {
				pBitmap[d] = null;
				index = 2;
				proX[d] = 0;
				proY[d] = 0;
				// Effects by dsc: 0 adds 100, 1 adds 5, 2 adds 50, 3 adds 1, 6 adds 10, 8 adds 20;
				// 4 adds nothing but starts a freeze, 5 takes 50, and 7 sets OVER.
				switch (dsc[d]) {
				case 0:
					score += 100;
					if (soundPool != null && soundMap != null) {
						soundPool.play(soundMap.get(1), 1, 1, 0, 0, 1);
					}
					break;
				case 1:
					score += 5;
					if (soundPool != null && soundMap != null) {
						soundPool.play(soundMap.get(1), 1, 1, 0, 0, 1);
					}
					break;
				case 2:
					score += 50;
					if (soundPool != null && soundMap != null) {
						soundPool.play(soundMap.get(1), 1, 1, 0, 0, 1);
					}
					break;
				case 3:
					score += 1;
					if (soundPool != null && soundMap != null) {
						soundPool.play(soundMap.get(1), 1, 1, 0, 0, 1);
					}
					break;
				case 4:
					score += 0;
					if (soundPool != null && soundMap != null) {
						soundPool.play(soundMap.get(2), 1, 1, 0, 0, 1);
					}
					Frozen();
					break;
				case 5:
					score -= 50;
					if (soundPool != null && soundMap != null) {
						soundPool.play(soundMap.get(2), 1, 1, 0, 0, 1);
					}
					break;
				case 6:
					score += 10;
					if (soundPool != null && soundMap != null) {
						soundPool.play(soundMap.get(1), 1, 1, 0, 0, 1);
					}
					break;
				case 7:
					OVER = true;
					if (soundPool != null && soundMap != null) {
						soundPool.play(soundMap.get(2), 1, 1, 0, 0, 1);
					}
					break;
				case 8:
					score += 20;
					if (soundPool != null && soundMap != null) {
						soundPool.play(soundMap.get(1), 1, 1, 0, 0, 1);
					}
					break;

				default:
					break;
				}
				// Items 4, 5 and 7 get the bad-catch frame; index was just set to 2, so this
				// branch gives 1.
				if (dsc[d] == 4 || dsc[d] == 5 || dsc[d] == 7) {
					if (index < 3) {
						index = 1;
					} else {
						index = 4;
					}
				}
			}
		} else {
			if (px >= (w(180) + bx)
					&& px <= (w(320) + bx)
					&& py >= h(810) && py <= h(880)) {
				pBitmap[d] = null;
				index = 5;
				proX[d] = 0;
				proY[d] = 0;
				switch (dsc[d]) {
				case 0:
					score += 100;
					if (soundPool != null && soundMap != null) {
						soundPool.play(soundMap.get(1), 1, 1, 0, 0, 1);
					}
					break;
				case 1:
					score += 5;
					if (soundPool != null && soundMap != null) {
						soundPool.play(soundMap.get(1), 1, 1, 0, 0, 1);
					}
					break;
				case 2:
					score += 50;
					if (soundPool != null && soundMap != null) {
						soundPool.play(soundMap.get(1), 1, 1, 0, 0, 1);
					}
					break;
				case 3:
					score += 1;
					if (soundPool != null && soundMap != null) {
						soundPool.play(soundMap.get(1), 1, 1, 0, 0, 1);
					}
					break;
				case 4:
					score += 0;
					if (soundPool != null && soundMap != null) {
						soundPool.play(soundMap.get(2), 1, 1, 0, 0, 1);
					}
					Frozen();
					break;
				case 5:
					score -= 50;
					if (soundPool != null && soundMap != null) {
						soundPool.play(soundMap.get(2), 1, 1, 0, 0, 1);
					}
					break;
				case 6:
					score += 10;
					if (soundPool != null && soundMap != null) {
						soundPool.play(soundMap.get(1), 1, 1, 0, 0, 1);
					}
					break;
				case 7:
					OVER = true;
					if (soundPool != null && soundMap != null) {
						soundPool.play(soundMap.get(2), 1, 1, 0, 0, 1);
					}
					break;
				case 8:
					score += 20;
					if (soundPool != null && soundMap != null) {
						soundPool.play(soundMap.get(1), 1, 1, 0, 0, 1);
					}
					break;

				default:
					break;
				}
				// Here index was set to 5, so items 4, 5 and 7 give frame 4.
				if (dsc[d] == 4 || dsc[d] == 5 || dsc[d] == 7) {
					if (index < 3) {
						index = 1;
					} else {
						index = 4;
					}
				}
			}
		}
	}

	/**
	 * Blocks movement for 4 seconds on its own thread. Each call starts a separate timer, so an
	 * earlier timer can clear frozen before a later freeze has run its full time.
	 */
	public void Frozen() {
		frozen = 1;
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(4000);
					frozen = 0;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Spawn x runs from w(100) up to w(100) plus StartActivity.width minus w(400), less one; with
	 * width 1920 that is 100 to 1619.
	 */
	public int xy() {
		return w(100)
				+ (int) Math.floor((StartActivity.width - w(400))
						* Math.random());
	}

	/**
	 * Uniform 0 to 49; values from 9 up mean no spawn in DrawProps.
	 */
	public int daoju() {
		return (int) Math.floor(50 * Math.random());
	}

	/**
	 * Dropping back to the group's base means frames 1, 2, 4 and 5 show for one frame only.
	 */
	public void DrawPlayer(Canvas canvas) {
		canvas.drawBitmap(playerFrames[index], Px, Py, paint);
		if (index < 3) {
			index = 0;
		} else {
			index = 3;
		}

	}

	/**
	 * Draws the score bar and digits, then applies score-based progression. Negative scores draw
	 * no digits and are clamped to 0 after drawing.
	 */
	public void DrawScore(Canvas canvas, int sco) {
		canvas.drawBitmap(bar_score, w(80), h(20), paint);
		if (sco >= 0) {
			String scoreString = String.valueOf(sco);
			int length = scoreString.length() - 1;
			// Each digit moves 25 units right and the whole number shifts 15 left per extra digit;
			// with width 1920 and score 120, length is 2 and digits land at x 220, 245 and 270.
			for (int i = 0; i < scoreString.length(); i++) {
				canvas.drawBitmap(
						b_score[Integer.parseInt(scoreString.substring(i, i
								+ 1))],
						w(250) + w(i * 25) - w(15)
								* length, h(45), paint);

			}

		}
		// Bands 1000, 2000 and 3000 raise speed to h(20), h(25), h(30); at 4000 SEC opens, items
		// clear, speed resets and GA1 to GA3 rearm for the 5000 and 6000 steps. 6000 rearms GA4 so
		// 7000 opens THR the same way, 9000 rearms it again, and 10000 raises HA.
		if (score <= 0) {
			score = 0;
		} else if (score >= 1000 && score < 2000) {
			if (GA1) {
				speed = h(20);
				GA1 = false;
			}
		} else if (score >= 2000 && score < 3000) {
			if (GA2) {
				speed = h(25);
				GA2 = false;
			}
		} else if (score >= 3000 && score < 4000) {
			if (GA3) {
				speed = h(30);
				GA3 = false;
			}
		} else if (score >= 4000 && score < 5000) {
			if (GA4) {
				SEC = true;
				PAU = true;
				GA4 = false;
				GA1 = true;
				GA2 = true;
				GA3 = true;
				deleteP();
				speed = h(15);
			}
		} else if (score >= 5000 && score < 6000) {
			if (GA1) {
				speed = h(20);
				GA1 = false;
			}
		} else if (score >= 6000 && score < 7000) {
			if (GA2) {
				speed = h(25);
				GA2 = false;
				GA4 = true;
			}
		} else if (score >= 7000 && score < 8000) {
			if (GA4) {
				THR = true;
				PAU = true;
				GA4 = false;
				GA1 = true;
				GA2 = true;
				GA3 = true;
				deleteP();
				speed = h(15);
			}
		} else if (score >= 8000 && score < 9000) {
			if (GA1) {
				speed = h(20);
				GA1 = false;
			}
		} else if (score >= 9000 && score < 10000) {
			if (GA2) {
				speed = h(25);
				GA2 = false;
				GA4 = true;
			}
		} else if (score >= 10000) {
			if (GA4) {
				HA = true;
				PAU = true;
			}
		}
	}

	/**
	 * pex is 1 while help is shown and 0 otherwise.
	 */
	public void DrawPlan(Canvas canvas) {
		canvas.drawBitmap(bn_plan[pex], w(1580), h(20), paint);
	}

	/**
	 * Sets PAU on every frame it draws; but picks which image of each button pair appears, one
	 * pair at w(700) and one at w(1020).
	 */
	public void DrawOver(Canvas canvas) {
		PAU = true;
		canvas.drawBitmap(bj_over, (width - bj_over.getWidth()) / 2,
				(height - bj_over.getHeight()) / 2, paint);
		switch (but) {
		case 1:
			canvas.drawBitmap(chong, w(700), h(640), paint);
			canvas.drawBitmap(celf, w(1020), h(640), paint);
			break;

		default:
			canvas.drawBitmap(chongf, w(700), h(640), paint);
			canvas.drawBitmap(cel, w(1020), h(640), paint);
			break;
		}
	}

	/**
	 * Same layout as DrawOver with the def/deff pair in place of chong/chongf; PAU is set where
	 * SEC is raised, not here.
	 */
	public void DrawSecond(Canvas canvas) {
		canvas.drawBitmap(second, (width - second.getWidth()) / 2,
				(height - second.getHeight()) / 2, paint);
		switch (but) {
		case 1:
			canvas.drawBitmap(def, w(700), h(640), paint);
			canvas.drawBitmap(celf, w(1020), h(640), paint);
			break;

		default:
			canvas.drawBitmap(deff, w(700), h(640), paint);
			canvas.drawBitmap(cel, w(1020), h(640), paint);
			break;
		}
	}

	/**
	 * Identical to DrawSecond apart from the panel image.
	 */
	public void DrawThree(Canvas canvas) {
		canvas.drawBitmap(three, (width - three.getWidth()) / 2,
				(height - three.getHeight()) / 2, paint);
		switch (but) {
		case 1:
			canvas.drawBitmap(def, w(700), h(640), paint);
			canvas.drawBitmap(celf, w(1020), h(640), paint);
			break;

		default:
			canvas.drawBitmap(deff, w(700), h(640), paint);
			canvas.drawBitmap(cel, w(1020), h(640), paint);
			break;
		}
	}
	
	/**
	 * Centred help panel, drawn while UP is set.
	 */
	public void DrawHelp(Canvas canvas) {
		canvas.drawBitmap(ghelp, (width - ghelp.getWidth()) / 2,
				(height - ghelp.getHeight()) / 2, paint);
	}
	
	
	/**
	 * Final panel with one button image at w(950); Enter or centre here leads only to message 3.
	 */
	public void DrawHaha(Canvas canvas) {
		canvas.drawBitmap(haha, (width - haha.getWidth()) / 2,
				(height - haha.getHeight()) / 2, paint);
		canvas.drawBitmap(deff, w(950), h(640), paint);
		
	}

	/**
	 * Restarts at level 1 with score 0, the start position and base speed, and rearms all four
	 * guards; but, frozen, pex and the SEC, THR, HA and UP flags are left as they are.
	 */
	public void returnGame() {
		deleteP();
		Px = w(300);
		Py = h(740);
		speed = h(15);
		score = 0;
		index = 0;
		level = 1;
		OVER = false;
		PAU = false;
		GA1 = true;
		GA2 = true;
		GA3 = true;
		GA4 = true;
	}

	/**
	 * Empties all 12 slots; move is left alone, since DrawProps writes a fresh move when a slot
	 * refills.
	 */
	private void deleteP() {
		for (int i = 0; i < pBitmap.length; i++) {
			pBitmap[i] = null;
			proX[i] = 0;
			proY[i] = 0;
			dsc[i] = 0;
		}
	}

	/**
	 * Touch is passed to SurfaceView; no game action runs on touch.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Every key falls through to super.onKeyDown, so the base view still sees it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// On any panel, left flips but between 0 and 1; otherwise, unless paused or frozen, it
		// selects frame 3 and moves w(60) left while Px is above w(-200).
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (OVER) {
				if (but >= 1) {
					but--;
				} else {
					but = 1;
				}
			} else if (SEC) {
				if (but >= 1) {
					but--;
				} else {
					but = 1;
				}
			} else if (THR) {
				if (but >= 1) {
					but--;
				} else {
					but = 1;
				}
			} else {
				if (!PAU) {
					if (frozen == 0) {
						index = 3;
						if (Px > w(-200)) {
							Px -= w(60);
						}
					}
				}

			}
			break;
		// Right also flips but on any panel, OVER with the mirrored test; during play it selects
		// frame 0 and moves right while Px is below w(1500).
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (OVER) {
				if (but <= 0) {
					but++;
				} else {
					but = 0;
				}
			} else if (SEC) {
				if (but >= 1) {
					but--;
				} else {
					but = 1;
				}
			} else if (THR) {
				if (but >= 1) {
					but--;
				} else {
					but = 1;
				}
			} else {
				if (!PAU) {
					if (frozen == 0) {
						index = 0;
						if (Px < w(1500)) {
							Px += w(60);
						}
					}
				}

			}
			break;
		// Up opens help and pauses music only when none of SEC, THR or HA is up.
		case KeyEvent.KEYCODE_DPAD_UP:
			if (!UP && !SEC && !THR && !HA) {
				UP = true;
				PAU = true;
				pex = 1;
				if (player != null) {
					player.pause();
				}
			}
			break;
		// Down closes help and resumes music, and does nothing when help is closed.
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (UP) {
				UP = false;
				PAU = false;
				pex = 0;
				if (player != null) {
					player.start();
				}
			}
			break;
		// Back closes help if open; while paused by any other panel it does nothing, and during
		// play it stops music and sends message 3.
		case KeyEvent.KEYCODE_BACK:
			if (PAU) {
				if (UP) {
					UP = false;
					PAU = false;
					pex = 0;
					if (player != null) {
						player.start();
					}
				}
			} else {
				if (player != null) {
					player.stop();
				}
				gameActivity.myHandler.sendEmptyMessage(3);
			}
			break;
		// Enter and D-pad centre act the same: but 0 restarts on OVER or continues at level 2 or 3
		// on SEC or THR, clearing that panel; but 1 stops music and sends message 3, as HA does
		// for either choice.
		case KeyEvent.KEYCODE_ENTER:
			if (OVER) {
				if (but == 0) {
					returnGame();
				} else {
					if (player != null) {
						player.stop();
					}
					gameActivity.myHandler.sendEmptyMessage(3);
				}
			} else if (SEC) {
				if (but == 0) {
					PAU = false;
					SEC = false;
					level = 2;
				} else {
					if (player != null) {
						player.stop();
					}
					gameActivity.myHandler.sendEmptyMessage(3);
				}
			} else if (THR) {
				if (but == 0) {
					PAU = false;
					THR = false;
					SEC = false;
					level = 3;
				} else {
					if (player != null) {
						player.stop();
					}
					gameActivity.myHandler.sendEmptyMessage(3);
				}
			} else if (HA) {
				if (player != null) {
					player.stop();
				}
				gameActivity.myHandler.sendEmptyMessage(3);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if (OVER) {
				if (but == 0) {
					returnGame();
				} else {
					if (player != null) {
						player.stop();
					}
					gameActivity.myHandler.sendEmptyMessage(3);
				}
			} else if (SEC) {
				if (but == 0) {
					PAU = false;
					SEC = false;
					level = 2;
				} else {
					if (player != null) {
						player.stop();
					}
					gameActivity.myHandler.sendEmptyMessage(3);
				}
			} else if (THR) {
				if (but == 0) {
					PAU = false;
					THR = false;
					SEC = false;
					level = 3;
				} else {
					if (player != null) {
						player.stop();
					}
					gameActivity.myHandler.sendEmptyMessage(3);
				}
			} else if (HA) {
				if (player != null) {
					player.stop();
				}
				gameActivity.myHandler.sendEmptyMessage(3);
			}
			break;

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Key-up is never consumed.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * A new DrawThread is made for each surface, since surfaceDestroyed joins the previous one.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		drawThread = new DrawThread(this);
		drawThread.start();

	}

	/**
	 * Size changes are ignored; layout keeps the width and height read at construction.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		// The loop flag is cleared before joining. The join is retried if interrupted, so this
		// returns only once the thread has ended. The bitmaps stay for a surface made again; the
		// activity's onDestroy recycles them.
		drawThread.setFlag(false);
		while (retry) {
			try {
				drawThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}
}
