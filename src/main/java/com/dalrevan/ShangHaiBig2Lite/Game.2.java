package com.dalrevan.ShangHaiBig2Lite;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Array;

import com.dalrevan.ShangHaiBig2Lite.FrameClock;
import com.dalrevan.ShangHaiBig2Lite.InputController;
import engine.SoundPlayer;
import com.dalrevan.ShangHaiBig2Lite.SpriteRenderer;

/**
 * Renderer that owns the game's shared static state, meaning loaded tables, sprites and settings,
 * for every other class to read.
 */
public final class Game implements GLSurfaceView.Renderer {
	/** The activity. */
	public static ShangHaiBig2Lite gameActivity;
	static int screenWidth;
	static int screenHeight;
	static int[] cardRank;
	static int[] cachedIndices;
	static androidx.browser.customtabs.a_2 gameConfig = new androidx.browser.customtabs.a_2();
	static FrameTimer frameTimer = new FrameTimer();
	static AssetLoader assetLoader = new AssetLoader();
	public static boolean isPaused = false;
	public static boolean paused = false;
	public static boolean gamePaused = false;
	public static boolean isFullVersion = false;
	static SoundPlayer soundPlayer = new SoundPlayer();
	static InputController keyInput = new InputController();
	static SpriteRenderer canvas = new SpriteRenderer();
	static FrameClock animator = new FrameClock();
	static SpriteLoader imageBank = new SpriteLoader();
	static GameUtils animator2 = new GameUtils();
	static SpriteData[] drawCommands = new SpriteData[20];
	static int nextSpriteIndex;
	static TileSet[] cardSprites;
	static TileSet[] extraTiles;
	static PlayerSlot[] blocks;
	static IntTriple[] deckInfos;
	static GameUtils[] utils;
	static ShuffledRange[][] cardGroups;
	static int checksum;
	static int[][] tableData;
	static int screenState;
	static byte[] soundFlags;
	int[][] bitmaps;
	boolean gameOver;
	byte currentSeat;
	byte bombsPlayed;
	private TextView statusLabel;
	private Paint paint;
	private AdManager gameView;
	public ProgressDialog loadingDialog;
	public int frameRate = 1;
	int frameCount = 0;
	private long frameIntervalNanos = 33333333L;
	long lastFrameTime = 0L;
	boolean paused2 = false;
	byte animSpeed = 3;
	byte animStep = 3;
	int animTick = 0;
	boolean soundEnabled = false;
	int hoverIndex = 0;
	int addSprite = 0;
	int dragOffset = 0;
	int volumeStep = 0;
	float[] scaleFactors = { 1.0F, 1.0F };
	int offsetX = 0;
	int touchX = 0;
	int touchY = 0;
	float zoom = 1.0F;
	int buttonId = 0;
	int dragStart = 0;
	boolean animating = false;
	int animFrame2 = 0;
	Sprite[] sprites = new Sprite[64];
	int indicatorLevel;
	byte dirByte;
	int[] animFrames;
	GameTables cardTables;
	boolean dirty;
	boolean showingBack;
	DialogBox displayView;
	DialogBox prevTableState;
	SpriteData[] playerPanels;
	final int[] buttonLayers;
	final int[] buttonOffsetY;
	int initStage;
	short bonus;
	byte bgFrame;
	int delayCounter;
	int stepCounter;
	boolean dimmed;
	ShangHaiBig2Lite activity;

	final class SearchState {
		int cardCount;
		int[] ranks = new int[3];
		int[] suitCounts = new int[3];
		int[][] groups = new int[3][5];
		int[] groupSizes = new int[3];
		int[] cards = new int[13];
	}

	/**
	 * Runs startup in a fixed order: layout and input first, then saved settings, sound, sprite
	 * caches, and finally the data tables parsed from misc.dat.
	 */
	private void startApp() {
		System.out.println("start app:");
		Game.gamePaused = false;
		Game.paused = false;
		keyInput.load();
		if (Game.isPaused == false) {

			Game.isPaused = true;
		}
		this.activity = ShangHaiBig2Lite.instance;
		try {
			this.initStage = 0;

			this.dirty = false;
			setPlayState(1);
			int[] arrayOfInt1 = new int[10];
			int[] arrayOfInt2 = new int[10];
			int[] arrayOfInt3 = new int[10];
			int[] arrayOfInt4 = new int[10];
			// setupButtonLayout fills the four 10-entry arrays before the renderer takes them. The
			// input table below reads the renderer's layout, so it must come after setLayout.
			setupButtonLayout(arrayOfInt1, arrayOfInt2, arrayOfInt3,
					arrayOfInt4);
			SpriteRenderer.setLayout(arrayOfInt1, arrayOfInt2, arrayOfInt3,
					arrayOfInt4);
			keyInput.bind(gameActivity);

			int i = SpriteRenderer.orientation;

			InputController.setOrientation(i);
			InputController.setTable(SpriteRenderer.layoutX, SpriteRenderer.layoutY,
					SpriteRenderer.layoutWidth, SpriteRenderer.layoutHeight);
			initKeyInput();
			screenWidth = SpriteRenderer.width;
			screenHeight = SpriteRenderer.height;

			clearSprites();

			soundPlayer.attach(gameActivity);

		} catch (Exception localException1) {
			localException1.printStackTrace();
		}

		// If no "cfg" file exists, soundFlags keeps its current contents. The index layout read
		// here (0 sound, 1 P, 2 volume, 3 full version) must match the one saveConfig writes.
		int len = soundFlags.length;
		if (InputController.exists("cfg")) {
			InputController.restore(soundFlags.length, soundFlags);
		}
		if (soundFlags[0] == 1)
			showingBack = true;
		else
			showingBack = false;
		byte savedLanguage = soundFlags[1];
		androidx.browser.customtabs.a_2.P = 1;
		byte volume = soundFlags[2];
		animSpeed = volume;
		// A negative stored value leaves the music stream volume untouched. Any other value is
		// passed as a raw stream volume index.
		if (volume >= 0) {
			AudioManager audioManager = ShangHaiBig2Lite.audioManager;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		}
		if (soundFlags[3] == 1)
			Game.isFullVersion = true;
		else
			Game.isFullVersion = false;

		soundPlayer.load();
		soundPlayer.setEnabled(showingBack);
		FrameClock.start();
		FrameClock.stop();
		androidx.browser.customtabs.a_2 localGameConfig = gameConfig;
		Context localContext = gameActivity;
		if (androidx.browser.customtabs.a_2.P < 0) {
			TelephonyManager localTelephonyManager = (TelephonyManager) localContext.getSystemService("phone");
			if (localTelephonyManager.getSimState() == 5) {
				String s1 = localTelephonyManager.getSimCountryIso();
				System.out.println("Locale code:" + s1);
				if (s1.equals("tw"))
					androidx.browser.customtabs.a_2.P = 1;
			}
		}
		SpriteLoader.resources = keyInput;
		SpriteLoader.painter = canvas;
		SpriteLoader.config = localGameConfig;
		// These loops assume the SpriteLoader arrays hold at least 2048, 128, 6 and 8 entries.
		for (int i = 0; i < 2048; i++) {
			SpriteLoader.imageCache[i] = null;
			SpriteLoader.imageSlots[i] = null;
		}
		for (int i = 0; i < 128; i++) {
			SpriteLoader.releaseSprite(i);
		}
		for (int i = 0; i < 6; i++) {
			SpriteLoader.imagePages[i] = null;
		}
		for (int i = 0; i < 8; i++) {
			SpriteLoader.packPages[i] = null;
		}
		SpriteLoader.tintTable = null;
		SpriteLoader.tintTable = new int[3][256];
		// grayscale weights per color channel
		for (int i = 0; i < 256; i++) {
			// Integer division truncates each weight. At full intensity 255 the three entries are
			// 28, 150 and 76, which sum to 254 rather than 255.
			SpriteLoader.tintTable[0][i] = (11 * i / 100);
			SpriteLoader.tintTable[1][i] = (59 * i / 100);
			SpriteLoader.tintTable[2][i] = (30 * i / 100);
		}
		try {
			// Interruption or any other exception during the pause is ignored.
			System.gc();
			Thread.sleep(50L);
		} catch (Exception localException3) {
		}

		FrameTimer.renderer = canvas;
		FrameTimer.spriteLoader = imageBank;
		frameTimer.interval = 10;
		GameUtils.dataBuffer = null;
		GameUtils.dataBuffer = InputController.readFile("ACT.bin");

		AssetLoader localAssetLoader = assetLoader;
		SpriteRenderer localSpriteRenderer2 = canvas;
		SpriteLoader localSpriteLoader2 = imageBank;
		InputController localInputController2 = keyInput;
		GameUtils localGameUtils = animator2;
		androidx.browser.customtabs.a_2 localGameConfig2 = gameConfig;
		AssetLoader.renderer = localSpriteRenderer2;
		AssetLoader.spriteSheets = localSpriteLoader2;
		AssetLoader.byteReader = localInputController2;
		AssetLoader.gameUtils = localGameUtils;
		AssetLoader.tabsHelper = localGameConfig2;

		localAssetLoader.rowCount = 3;
		localAssetLoader.columnCount = 3;
		localAssetLoader.flags = 16777216;
		localAssetLoader.messageText = null;
		cardTables.gameState = assetLoader;
		byte[] localArrayOfByte1 = InputController.readFile("/misc.dat");
		// the file starts with a table of section offsets, one short each
		short lindex = InputController.readShort(0, localArrayOfByte1);
		GameTables.rankOrder = new int[5];
		int j = 2;
		for (int k = 0; k < 5; k++) {
			GameTables.rankOrder[k] = InputController.readShort(lindex + j, localArrayOfByte1);
			j += 2;
		}
		GameTables.currentPlayer = GameTables.rankOrder[0];
		checksum = GameTables.rankOrder[2];
		lindex = InputController.readShort(2, localArrayOfByte1);
		GameTables.handCounts = new int[12];
		j = 2;
		for (int k = 0; k < 12; k++) {
			GameTables.handCounts[k] = InputController.readShort(lindex + j, localArrayOfByte1);
			j += 2;
		}
		lindex = InputController.readShort(4, localArrayOfByte1);
		GameTables.handScores = new int[12];
		j = 2;
		for (int k = 0; k < 12; k++) {
			GameTables.handScores[k] = InputController.readShort(lindex + j, localArrayOfByte1);
			j += 2;
		}
		lindex = InputController.readShort(6, localArrayOfByte1);
		GameTables.seatOrder = new int[12];
		j = 2;
		for (int k = 0; k < 12; k++) {
			GameTables.seatOrder[k] = InputController.readShort(lindex + j, localArrayOfByte1);
			j += 2;
		}
		lindex = InputController.readShort(8, localArrayOfByte1);
		// The row count is one unsigned byte at lindex + 2. A stored byte of -1 gives 255 rows.
		int m = (localArrayOfByte1[(lindex + 2)] + 256 & 0xFF);
		GameTables.cellFlags = ((int[][]) Array.newInstance(Integer.TYPE, new int[] { m, 12 }));
		j = 3;
		// Rows start at lindex + 3. Each row has a 2-byte field that is skipped, followed by 12
		// shorts, so one row takes 26 bytes.
		for (int k = 0; k < m; k++) {
			j += 2;
			for (int n = 0; n < 12; n++) {
				GameTables.cellFlags[k][n] = InputController.readShort(lindex + j, localArrayOfByte1);
				j += 2;
			}
		}
		lindex = InputController.readShort(10, localArrayOfByte1);
		m = (localArrayOfByte1[(lindex + 2)] + 256 & 0xFF);
		GameTables.scoreTable = ((int[][]) Array.newInstance(Integer.TYPE, new int[] { m, 12 }));
		j = 3;
		for (int k = 0; k < m; k++) {
			j += 2;
			for (int n = 0; n < 12; n++) {
				GameTables.scoreTable[k][n] = InputController.readShort(lindex + j, localArrayOfByte1);
				j += 2;
			}
		}
		lindex = InputController.readShort(12, localArrayOfByte1);
		m = (localArrayOfByte1[(lindex + 2)] + 256 & 0xFF);
		GameTables.handCards = (new byte[m][3]);
		GameTables.discardCards = (new byte[m][3]);
		j = 3;
		for (int k = 0; k < m; k++) {
			// Every record must begin with the short 30. The first record that does not stops the
			// loop, and that row and all later rows stay zero.
			int n = InputController.readShort(lindex + j, localArrayOfByte1);
			j += 2;
			if (n != 30) {
				break;
			}
			// Each record holds three byte pairs, a hand card followed by its discard card.
			for (int id = 0; id < 3; id++) {
				GameTables.handCards[k][id] = localArrayOfByte1[(lindex + j)];
				GameTables.discardCards[k][id] = localArrayOfByte1[(lindex + j + 1)];
				j += 2;
			}
		}
		lindex = InputController.readShort(14, localArrayOfByte1);
		GameTables.tileValues = new int[15];
		j = 2;
		for (int k = 0; k < 15; k++) {
			GameTables.tileValues[k] = localArrayOfByte1[(lindex + j)];
			j++;
		}
		lindex = InputController.readShort(16, localArrayOfByte1);
		j = 2;
		// The three tables are stored 16 bytes apart, at lindex + 2, + 18 and + 34. Only 14
		// entries of each are read, and the target arrays must already hold at least 14.
		for (int k = 0; k < 14; k++) {
			GameTables.playerPoints[k] = localArrayOfByte1[(lindex + j)];
			GameTables.playerWins[k] = localArrayOfByte1[(lindex + j + 16)];
			GameTables.playerLosses[k] = localArrayOfByte1[(lindex + j + 32)];
			j++;
		}
		GameTables.helpText = AssetLoader.loadMessage(1);
		AssetLoader.loadMessage(3);
		AssetLoader.loadMessage(5);
		GameTables.buttonText = AssetLoader.loadMessage(5);
		GameTables.dialogTexts = ((String[][][]) Array.newInstance(String[].class, new int[] { 3, 17 }));
		String str1 = new String();
		String str2 = new String();
		String[] arrayOfString = new String[20];
		// each message holds pages ended by %Q, a page's lines are split by %N
		for (int k = 0; k < 3; k++) {
			String str = AssetLoader.loadMessage(k + 10);
			int n = 0;
			for (j = 0; j < 16; j++) {
				int index = str.indexOf("%Q", n);
				str2 = str.substring(n, index);
				n = index + 2;
				int start = 0;
				int lineCount = 1;
				while (true) {
					int id2 = str2.indexOf("%N", start);
					if (id2 <= 0) {
						break;
					}
					arrayOfString[(lineCount - 1)] = str2.substring(start, id2);
					lineCount++;
					start = id2 + 2;
				}
				arrayOfString[(lineCount - 1)] = str2.substring(start, str2.length());
				GameTables.dialogTexts[k][j] = new String[lineCount];
				for (int id3 = 0; id3 < lineCount; id3++) {
					GameTables.dialogTexts[k][j][id3] = arrayOfString[id3];
				}
			}
		}
		for (int z = 0; z < 20; z++) {
			drawCommands[z] = new SpriteData();
		}
		for (int z = 0; z < 4; z++) {
			blocks[z] = new PlayerSlot();
			blocks[z].sprite = new SpriteData();
		}
		SpriteRenderer localSpriteRenderer5 = canvas;
		SpriteLoader localSpriteLoader5 = imageBank;
		PlayerSlot.canvas = localSpriteRenderer5;
		PlayerSlot.imageBank = localSpriteLoader5;
		// Entries 0–51 are kept permanently. Entries from 52 up are handed out through
		// nextSpriteIndex and reclaimed by resetSlots.
		for (int z = 0; z < 104; z++) {
			cardSprites[z] = new TileSet();
		}
		DialogBox localDialogBox = displayView;
		SpriteRenderer localSpriteRenderer6 = canvas;
		SpriteLoader localSpriteLoader6 = imageBank;
		localDialogBox.canvas = localSpriteRenderer6;
		localDialogBox.imageBank = localSpriteLoader6;
		localDialogBox = prevTableState;
		localDialogBox.canvas = localSpriteRenderer6;
		localDialogBox.imageBank = localSpriteLoader6;
		for (int z = 0; z < 5; z++) {
			deckInfos[z] = new IntTriple();
		}
		for (int z = 0; z < 3; z++) {
			utils[z] = new GameUtils();
		}
		for (int z = 0; z < cardGroups.length; z++) {
			for (int y = 0; y < cardGroups[z].length; y++) {
				cardGroups[z][y] = new ShuffledRange();
			}
		}
		for (int z = 0; z < 13; z++) {
			extraTiles[z] = new TileSet();
			// Mode 8 is the same value resetSlots gives to released card sprites.
			extraTiles[z].mode = 8;
		}
		for (int z = 0; z < 5; z++) {
			playerPanels[z] = new SpriteData();
			playerPanels[z].state = 1;
			playerPanels[z].alpha = 63;
		}
		// These tables are built only on the first start and kept on later starts. For example, z
		// = 27 gives 2 in cardRank and 1 in cachedIndices.
		if (cardRank == null) {
			cardRank = new int[100];
			cachedIndices = new int[100];
			for (int z = 0; z < 100; z++) {
				cardRank[z] = (z / 13);
				cachedIndices[z] = (z % 13);
			}
		}
		screenState = 0;
		System.out.println("from start!");

		gameView = ShangHaiBig2Lite.instance.adHolder;

		statusLabel = new TextView(gameActivity);
		statusLabel.setTextColor(-7829249);
		statusLabel.setTextSize(24);
		statusLabel.setVisibility(View.INVISIBLE);

		paint = new Paint();
		paint.setTextSize(14);
		paint.setAntiAlias(true);
		paint.setDither(true);

	}

	/**
	 * Treats the four slots as a queue and discards slot 0 only when all four are filled. Only the
	 * first sizes[id] entries of each slot are copied, and any entries beyond that are left as
	 * they were. Slot 3 is then marked empty.
	 */
	static void dropFirstSlot() {
		if (TileSet.count < 4)
			return;
		for (int id = 0; id < 3; id++) {
			TileSet.sizes[id] = TileSet.sizes[(id + 1)];
			TileSet.positions[id] = TileSet.positions[(id + 1)];
			for (int id2 = 0; id2 < TileSet.sizes[id]; id2++) {
				TileSet.slots[id][id2] = TileSet.slots[(id + 1)][id2];
			}
		}
		TileSet.sizes[3] = 0;
		TileSet.count -= 1;
	}

	/**
	 * Empties every slot and reclaims the dynamically handed-out card sprites from index 52
	 * upward. Sprites 0–51 are not touched.
	 */
	static void resetSlots() {
		for (int id = 0; id < 4; id++) {
			TileSet.sizes[id] = 0;
		}
		TileSet.count = 0;
		for (int id = 52; id < nextSpriteIndex; id++) {
			cardSprites[id].mode = 8;
			cardSprites[id].order = 999;
		}
		nextSpriteIndex = 52;
	}

	/**
	 * Writes the same four-byte layout that startApp restores. P is narrowed to a byte, so values
	 * outside -128..127 wrap around.
	 */
	private void saveConfig() {
		int len = soundFlags.length;
		InputController.exists("cfg");
		if (showingBack) {
			soundFlags[0] = 1;
		} else {
			soundFlags[0] = 0;
		}
		soundFlags[1] = ((byte) androidx.browser.customtabs.a_2.P);
		soundFlags[2] = animSpeed;
		if (isFullVersion) {
			soundFlags[3] = 1;
		} else {
			soundFlags[3] = 0;
		}
		InputController.save(soundFlags.length, soundFlags);
	}
}
