package com.dalrevan.ShangHaiBig2Lite;

import android.app.ProgressDialog;
import android.graphics.Paint;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.widget.TextView;

import engine.ByteReader;
import engine.Canvas;
import engine.SoundPlayer;
import engine.Sprite;

public final class Game implements GLSurfaceView.Renderer {
	static int screenHeight;
	static int[] sharedTable;
	static boolean roundActive;
	static EffectTimer utilTimer = new EffectTimer();
	static AssetLoader dialogBox = new AssetLoader();
	public static boolean pendingStart = false;
	static SoundPlayer soundPlayer = new SoundPlayer();
	static ByteReader aloader = new ByteReader();
	static Canvas canvas = new Canvas();
	static SpriteLoader itemNo = new SpriteLoader();
	static GameUtils netState = new GameUtils();
	static AssetLoader waitCount = new AssetLoader();
	static Actor[] actors;
	static int sharedIndex;
	static int[] pickedIds;
	static int[] shuffledIds;
	static int pickCount;
	static int gameMode;
	static int gameState;
	static int subState;
	static int phase;
	public static int lastLevel;
	static int nextMode;
	static int modeTimer;
	static int nextState;
	static int countdown;
	static int countdownMax;

	int[][] cellGrid;
	int[] cellValues;
	private TextView textView;
	private Paint paint;
	private AdManager adManager;
	public ProgressDialog progressDialog;
	int frameCount;
	public int displayMode = 1;
	int frameCounter = 0;
	// frame interval in nanoseconds (30 fps)
	private long frameNanos = 33333333L;
	long lastFrameTime = 0L;
	boolean initialized = false;

	byte timerCnt = 3;
	byte timerRatio = 3;
	int menuCursor = 0;
	boolean soundOn = false;
	int optionValue = 0;
	int volume = 0;
	int volumeBarX = 0;
	int volumeStep = 0;
	float[] volumeScale = { 1.0F, 1.0F };
	int sliderDrag = 0;
	int touchStartX = 0;
	int touchStartY = 0;
	int touchEndX = 0;
	int touchEndY = 0;
	int touchTime = 0;
	boolean animating = false;

	int spriteCount = 0;
	ObjectEntry[] sprites = new ObjectEntry[64];
	int[] layerOrder;
	int[] savedState;
	boolean paused;
	boolean soundEnabled;
	boolean levelStarted;
	StageInfo stageInfo;
	final int[] spriteScaleLimit;
	int playPhase;
	boolean resumeGame;
	int startDelay;
	int turnCount;
	int tick;
	boolean blinkOn;
	int menuIndex;
	boolean inputEnabled;
	int lastSelectItem;
	int introState;
	byte[] rowFlags;
	short[] rowTiles;
	byte cursorRow;
	byte cursorCol;
	boolean menuOpened;
	float menuAlpha;
	byte bannerFrame;
	byte bannerType;
	int bonusCount;
	boolean dirty;

	final void spawnObject(int charId, int kind, int x, int y, byte layer) {
		ObjectEntry ent = new ObjectEntry();
		SpriteData data = new SpriteData();
		ent.data = data;
		// Only the low four bits of kind pick the case, so 17 acts like 1; 0, 14 and 15 create
		// nothing. Cases 1 to 12 differ only in flags (7 and 9 share 5). Case 13 keeps the default
		// flags and lives 10 instead of 99.
		switch (kind & 0xf) {
		case 1:
			data.frameIndex = 1;
			data.posX = charId;
			GameUtils.runCommands(data);
			ent.x = x;
			ent.y = y;
			ent.layer = layer;
			ent.speedX = 0;
			ent.speedY = 0;
			ent.timeLeft = 0;
			ent.timeTotal = 0;
			ent.lifetime = 99;
			ent.flags = 65;
			addSprite(ent);
			break;
		case 2:
			data.frameIndex = 1;
			data.posX = charId;
			GameUtils.runCommands(data);
			ent.x = x;
			ent.y = y;
			ent.layer = layer;
			ent.speedX = 0;
			ent.speedY = 0;
			ent.timeLeft = 0;
			ent.timeTotal = 0;
			ent.lifetime = 99;
			ent.flags = 17;
			addSprite(ent);
			break;
		case 3:
			data.frameIndex = 1;
			data.posX = charId;
			GameUtils.runCommands(data);
			ent.x = x;
			ent.y = y;
			ent.layer = layer;
			ent.speedX = 0;
			ent.speedY = 0;
			ent.timeLeft = 0;
			ent.timeTotal = 0;
			ent.lifetime = 99;
			ent.flags = 33;
			addSprite(ent);
			break;
		case 4:
			data.frameIndex = 1;
			data.posX = charId;
			GameUtils.runCommands(data);
			ent.x = x;
			ent.y = y;
			ent.layer = layer;
			ent.speedX = 0;
			ent.speedY = 0;
			ent.timeLeft = 0;
			ent.timeTotal = 0;
			ent.lifetime = 99;
			ent.flags = 2;
			addSprite(ent);
			break;
		case 5:
			data.frameIndex = 1;
			data.posX = charId;
			GameUtils.runCommands(data);
			ent.x = x;
			ent.y = y;
			ent.layer = layer;
			ent.speedX = 0;
			ent.speedY = 0;
			ent.timeLeft = 0;
			ent.timeTotal = 0;
			ent.lifetime = 99;
			ent.flags = 3;
			addSprite(ent);
			break;
		case 6:
			data.frameIndex = 1;
			data.posX = charId;
			GameUtils.runCommands(data);
			ent.x = x;
			ent.y = y;
			ent.layer = layer;
			ent.speedX = 0;
			ent.speedY = 0;
			ent.timeLeft = 0;
			ent.timeTotal = 0;
			ent.lifetime = 99;
			ent.flags = 4;
			addSprite(ent);
			break;
		case 7:
			data.frameIndex = 1;
			data.posX = charId;
			GameUtils.runCommands(data);
			ent.x = x;
			ent.y = y;
			ent.layer = layer;
			ent.speedX = 0;
			ent.speedY = 0;
			ent.timeLeft = 0;
			ent.timeTotal = 0;
			ent.lifetime = 99;
			ent.flags = 5;
			addSprite(ent);
			break;
		case 8:
			data.frameIndex = 1;
			data.posX = charId;
			GameUtils.runCommands(data);
			ent.x = x;
			ent.y = y;
			ent.layer = layer;
			ent.speedX = 0;
			ent.speedY = 0;
			ent.timeLeft = 0;
			ent.timeTotal = 0;
			ent.lifetime = 99;
			ent.flags = 6;
			addSprite(ent);
			break;
		case 9:
			data.frameIndex = 1;
			data.posX = charId;
			GameUtils.runCommands(data);
			ent.x = x;
			ent.y = y;
			ent.layer = layer;
			ent.speedX = 0;
			ent.speedY = 0;
			ent.timeLeft = 0;
			ent.timeTotal = 0;
			ent.lifetime = 99;
			ent.flags = 5;
			addSprite(ent);
			break;
		case 10:
			data.frameIndex = 1;
			data.posX = charId;
			GameUtils.runCommands(data);
			ent.x = x;
			ent.y = y;
			ent.layer = layer;
			ent.speedX = 0;
			ent.speedY = 0;
			ent.timeLeft = 0;
			ent.timeTotal = 0;
			ent.lifetime = 99;
			ent.flags = 8;
			addSprite(ent);
			break;
		case 11:
			data.frameIndex = 1;
			data.posX = charId;
			GameUtils.runCommands(data);
			ent.x = x;
			ent.y = y;
			ent.layer = layer;
			ent.speedX = 0;
			ent.speedY = 0;
			ent.timeLeft = 0;
			ent.timeTotal = 0;
			ent.lifetime = 99;
			ent.flags = 9;
			addSprite(ent);
			break;
		case 12:
			data.frameIndex = 1;
			data.posX = charId;
			GameUtils.runCommands(data);
			ent.x = x;
			ent.y = y;
			ent.layer = layer;
			ent.speedX = 0;
			ent.speedY = 0;
			ent.timeLeft = 0;
			ent.timeTotal = 0;
			ent.lifetime = 99;
			ent.flags = 10;
			addSprite(ent);
			break;
		case 13:
			data.frameIndex = 1;
			data.posX = charId;
			GameUtils.runCommands(data);
			ent.x = x;
			ent.y = y;
			ent.layer = layer;
			ent.speedX = 0;
			ent.speedY = 0;
			ent.timeLeft = 0;
			ent.timeTotal = 0;
			ent.lifetime = 10;
			addSprite(ent);
			break;
		default:
			break;
		}
	}

	final void drawObjects() {
		byte[] flags = rowFlags;
		flags[0] = 0;
		flags[1] = 0;
		flags[2] = 0;
		ObjectEntry[] s = sprites;
		int r = 2;
		// Walks from the newest entry to the oldest, so earlier entries are drawn last and end up
		// on top. Null entries and entries with flag 0x0100 are skipped.
		for (int i = spriteCount - 1; i >= 0; --i) {
			ObjectEntry ent = s[i];
			if (ent == null || (ent.flags & 0x0100) != 0)
				continue;
			int x = ent.x + 0;
			int y = ent.y + 0;
			GameUtils.runCommands(ent.data);
			int off;
			int id;
			// tiles 1001..1014 get a vertical offset and are recorded per row
			if (gameMode == 11 && gameState == 6
					&& (id = ent.data.hitLeft) >= 1001 && id <= 1014) {
				off = 20;
				int first;
				if (id == 1001) {
					first = 4;
					if (y > Canvas.viewH >> 1)
						first = 20;
				} else {
					first = 0;
				}
				// Only tile 1001 uses the 4 or 20 chosen above. Tiles 1002 to 1014 always shift
				// down by 20.
				if (id <= 1001)
					off = first;
				// Fills the three row slots from index 2 down to 0. Any tile after the third keeps
				// overwriting slot 0. rowFlags is cleared each frame but rowTiles is not, so read
				// rowTiles only where rowFlags is non-zero.
				rowFlags[r] = (byte) (id - 1000);
				rowTiles[r] = (short) x;
				// The stored value is the tile id minus 1000, so 1 to 14.
				if (r > 0)
					--r;
			} else {
				off = 0;
			}
			// Flag 0x0800 selects draw mode 2; every other object uses mode 0.
			if ((ent.flags & 0x0800) != 0) {
				x += 0;
				drawObject(ent.data, x, y + off, 2);
			} else {
				x += 0;
				drawObject(ent.data, x, y + off, 0);
			}
		}
	}

	final void startLevel(int level, boolean resume) {
		playPhase = 2;
		inputEnabled = true;
		this.resumeGame = resume;
		modeTimer = 0;
		countdownMax = 10;
		countdown = 10;
		soundPlayer.playMusic(9, true, false);
		blinkOn = false;
		tick = 0;
		// Replaying the last level returns before levelStarted is set. startDelay 9999 keeps the
		// start from firing.
		if (level == lastLevel) {
			startDelay = 9999;
			bonusCount = 0;
			return;
		}
		levelStarted = true;
		if (this.resumeGame) {
			checkConnection(0);
			turnCount = 0;
			animating = false;
			layoutResultButtons();
			startDelay = 0;
			modeTimer = 0;
			nextMode = 7;
			nextState = 2;
		} else {
			pendingStart = true;
			inputEnabled = false;
			startDelay = 20;
			nextState = 2;
		}
	}

	final void drawTitleBanner() {
		final int bannerY[] = { 8, 16, 20, 28, 32, 36, 42, 52, 64, 84, 88, 90,
				96, 100, 108, 110, 108, 126 };
		final int bannerX[] = { 164, 0, 212, 226, 0, 248, 14, 0, 58, 0, 184,
				254, 64, 160, 0, 240, 60, 0 };
		final int bannerW[] = { 100, 60, 100, 100, 40, 100, 160, 100, 160, 80,
				40, 100, 60, 100, 40, 100, 120, 160 };
		final int off[] = { 0, -100, 100 };
		Sprite img = SpriteLoader.loadImage(72);
		int stripH = 72;
		int otherH;
		int srcY;
		// The strip is 16 px from source row 0 for frames 0 to 3, 72 px from row 16 for frames 4
		// to 7, and 142 px from row 88 from frame 8 on.
		if (bannerFrame < 4) {
			otherH = 16;
			srcY = 0;
		} else {
			otherH = 142;
			srcY = 88;
		}
		if (bannerFrame >= 4 && bannerFrame < 8) {
			srcY = 16;
		} else {
			stripH = otherH;
		}
		if (bannerFrame >= 2) {
			int top = (Canvas.viewH - stripH) >> 1;
			// One extra tile covers the remainder when the width does not divide evenly. For
			// example, viewW 800 with a 256 px image draws 4 tiles, 1024 px.
			int n = (Canvas.viewW / img.width()) + 1;
			int x = 0;
			for (int i = 0; i < n; i++) {
				canvas.drawSprite(img, 0, srcY, img.width(), stripH, x, top);
				x += img.width();
			}
		}
		if (bannerFrame >= 12) {
			int top = (Canvas.viewH - stripH) >> 1;
			// The line set jumps between offsets 0, -100 and +100 on successive frames. Each line
			// is drawn twice its listed width.
			int n = bannerFrame % 3;
			for (int i = 17; i >= 0; --i) {
				int lineX = bannerX[i] + off[n];
				int lineY = top + bannerY[i];
				canvas.drawLine(lineX, lineY, lineX + (bannerW[i] << 1), lineY,
						Canvas.packRgb(255, 255, 255));
			}
		}
		Sprite title;
		Sprite subtitle;
		if (bannerType == 2) {
			title = SpriteLoader.loadImage(69);
			subtitle = SpriteLoader.loadImage(31);
		} else if (bannerType == 7) {
			title = SpriteLoader.loadImage(71);
			subtitle = SpriteLoader.loadImage(32);
		} else {
			title = SpriteLoader.loadImage(70);
			subtitle = SpriteLoader.loadImage(33);
		}
		if (bannerFrame >= 12 && bannerFrame < 20) {
			// The title slides in 64 px per frame. At frame 20 it reaches viewW - 512 + 92, the
			// position held through frame 39.
			canvas.drawSpriteAt(title, Canvas.viewW - ((bannerFrame - 12) << 6) + 92, (Canvas.viewH - title.height()) >> 1);
		}
		if (bannerFrame >= 20 && bannerFrame < 40) {
			canvas.drawSpriteAt(title, Canvas.viewW - 512 + 92, (Canvas.viewH - title.height()) >> 1);
			canvas.drawSpriteAt(subtitle, Canvas.viewW - 512 + 272, (Canvas.viewH - subtitle.height()) >> 1);
		}
		if (bannerFrame >= 40 && bannerFrame < 60) {
			// From frame 40 the title continues left from viewW - 640 + 92, 64 px per frame. At
			// frame 60 the banner resets and hands over to subState 11.
			canvas.drawSpriteAt(title, Canvas.viewW - ((bannerFrame - 30) << 6) + 92, (Canvas.viewH - title.height()) >> 1);
		}
		if (++bannerFrame >= 60) {
			bannerFrame = 0;
			subState = 11;
		}
	}

	final void initMenu() {
		// Keeps the current state, sub-state, phase and mode so the menu can return to them.
		// savedState needs at least 4 slots.
		int[] saved = savedState;
		saved[0] = gameState;
		saved[1] = subState;
		saved[2] = phase;
		saved[3] = GameUtils.currentMode;
		menuIndex = 0;
		gameState = 8;
		modeTimer = 0;
		animating = false;
		// Only the first four ids are set; the other five stay 0.
		final int[] f = new int[9];
		f[0] = 8;
		f[1] = 10;
		f[2] = 11;
		f[3] = 12;
		ByteReader.setIds(f);
		final int x[] = new int[10];
		final int y[] = new int[10];
		final int w[] = new int[10];
		final int h[] = new int[10];
		animating = false;
		// Slot 0 is a zero-size rect at the view start. Slots 1 to 4 are the menu items.
		x[0] = -Canvas.viewStartX;
		y[0] = Canvas.viewStartY;
		h[0] = 0;
		w[0] = 0;

		// Centres a 288 px block. For example, screenHeight 480 gives delta 96.
		int delta = (screenHeight - 288) >> 1;
		int left = Canvas.panelX + 20 + 70;
		int top = Canvas.panelY + delta + 64;
		x[1] = left;
		// Items sit 60 px apart, each 18 px above its row line (+2 - 20).
		y[1] = top + 2 - 20;
		w[1] = 70;
		h[1] = 20;
		x[2] = left;
		y[2] = top + 60 + 2 - 20;
		w[2] = 70;
		h[2] = 20;
		x[3] = left;
		y[3] = top + 120 + 2 - 20;
		w[3] = 70;
		h[3] = 20;
		x[4] = left;
		y[4] = top + 180 + 2 - 20;
		w[4] = 70;
		h[4] = 20;

		Canvas.setRects(x, y, w, h);
		ByteReader.setLayout(Canvas.xPositions, Canvas.yPositions, Canvas.widths, Canvas.heights);
		lastSelectItem = -1;
		resumeGame = false;
		menuOpened = false;
		menuAlpha = 0.7f;
		tick = 0;

		AdManager ads = adManager;
		if (ads.adsActive) {
			(new AdInitThread(ads)).start();
		}
	}

	/**
	 * Intro sequence: 0 sets up, 5 waits on the timer, 6 waits for the dialog or key 10, 20 pauses
	 * 4 frames, 21 waits on the timer, and 30 starts the round.
	 */
	final void updateState() {
		switch (introState) {
		case 0: {
			actors[0].timer = randomBelow(13) + 1;
			String s = AssetLoader.loadMessage(1);
			AssetLoader box = dialogBox;
			int x = Canvas.viewW - 14;
			int y = Canvas.viewH - 100;
			box.text = s;
			box.flags = 515;
			box.level = 1;
			box.lineHeight = Canvas.fontHeight + 1;
			// Rounds up to whole 27 px tiles. For example, x 786 gives 30 tiles and alpha 810.
			box.tileX = x / 27;
			if (x % 27 != 0)
				box.tileX++;
			box.tileY = y / 27;
			if (y % 27 != 0)
				box.tileY++;
			box.alpha = (short) (box.tileX * 27);
			box.beta = (short) (box.tileY * 27);
			box.tileCount = box.tileX;
			box.startTime = 0L;
			box.lastTime = 0L;
			box.scroll = 0;
			box.speed = 5;
			// Colours and scroll values are filled in only while both are still zero, so values
			// set earlier are kept.
			if (box.timer == 0 && box.score == 0) {
				box.timer = AssetLoader.palette[0];
				box.score = AssetLoader.colorTable[0];
			}
			if (box.scrollX == 0 && box.scrollY == 0) {
				box.scrollX = (short) 25;
				box.scrollY = 15;
			}
			box.cursor = 0;
			box.selected = 0;
			AssetLoader second = waitCount;
			second.level = 6;
			int[] palette = AssetLoader.palette;
			if (6 <= palette.length) {
				second.timer = palette[6];
				second.score = AssetLoader.colorTable[6];
			}

			utilTimer.start(1);
			introState = 5;
			tick = 0;
			break;
		}
		case 5:
			if (utilTimer.finished())
				introState = 6;
			break;

		case 6:
			if ((dialogBox.flags & 0x14000000) == 0) {
				actors[0].setState(5, -1);
			} else {
				actors[0].setState(0, -1);
			}
			if ((dialogBox.flags & 0x10000000) != 0
					|| aloader.isDown(10)) {
				soundPlayer.play(16);
				introState = 20;
			}
			break;

		case 20:
			if (++tick > 3) {
				tick = 0;
				introState = 21;
				utilTimer.start(2);
				phase++;
			}
			break;
		case 21:
			if (utilTimer.finished()) {
				introState = 30;
			}
			break;
		case 30:
			tick = 0;
			gameState = 1;
			subState = 2;
			phase = 2;
			modeTimer = 0;
			GameUtils.fillSpriteInfo(itemNo, stageInfo);
			roundActive = false;
			GameUtils.shuffle(shuffledIds, 14);
			// move an empty slot to the end
			for (int i = 0; i < 14; ++i) {
				if (shuffledIds[i] == 0) {
					shuffledIds[i] = shuffledIds[13];
					shuffledIds[13] = 0;
				}
			}
			for (int i = 0; i < 3; ++i) {
				pickedIds[i] = shuffledIds[i];
				// 99 marks the first three ids as already dealt.
				shuffledIds[i] = 99;
			}
			pickCount += 3;
			break;
		default:
			break;
		}
	}

	final void initVolume() {
		float[] scale = volumeScale;
		scale[1] = 1.0f;
		scale[0] = 1.0f;

		menuCursor = 0;

		soundOn = soundEnabled;
		optionValue = androidx.browser.customtabs.a_2.P;

		volume = ShangHaiBig2Lite.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = ShangHaiBig2Lite.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The bar spans about 300 px. For example, a max volume of 15 gives 20 px per step, so
		// volume 7 sits at 140.
		int unit = volumeStep = 301 / maxVolume;
		// The full volume is pinned at 300. For example, a max of 7 gives 43 per step, and 7 × 43
		// would be 301.
		if (volume >= maxVolume) {
			volumeBarX = 300;
		} else {
			volumeBarX = volume * unit;
		}
		sliderDrag = 0;
	}
}
