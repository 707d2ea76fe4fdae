package com.dalrevan.ShangHaiBig2Lite;

import android.app.ProgressDialog;
import android.opengl.GLSurfaceView;
import android.widget.TextView;
import java.util.Random;

public final class Game implements GLSurfaceView.Renderer {
    static int viewHeight;
    static int[] cachedIndices;
    static int bonusCount;
    static SoundPlayer sound = new SoundPlayer();
    public static boolean gamePaused = false;
    static engine.EffectPlayer soundPlayer = new engine.EffectPlayer();
    static engine.ByteReader keyInput = new engine.ByteReader();
    static engine.Canvas canvas = new engine.Canvas();
    static ImageBank imageBank = new ImageBank();
    static com.dalrevan.ShangHaiBig2Lite.GlContext glContext;
    static PlayerSeat[] blocks;
    static HandSolver solver;
    static EffectLayer[][] cardGroups;
    static EffectLayer effectA;
    static EffectLayer effectB;
    static int[] assignedIds;
    static int turnCount;
    static int[][] tableData;
    static final int[] cardRankMap;
    static final int[] cardSuitMap;
    static int state;
    static int phase;
    static int subState;
    static int state2;
    public static int defaultAction;
    public static int lastLevel;
    static int pendingCount;
    static int counterA;
    static int menuCount;
    static int counterB;
    int[][] handSlots;
    int[][] handOrder;
    byte currentSeat;
    int cursorX;
    int activePlayer;
    private TextView statusLabel;
    private GameMenu gameView;
    public ProgressDialog loadingDialog;
    int waitFrames;
    public int playState = 1;
    int frameCount = 0;
    private long frameIntervalNanos = 33333333L;
    long lastFrameTime = 0L;
    boolean paused2 = false;
    byte animSpeed = 3;
    byte animStep = 3;
    int settingsState = 0;
    boolean soundEnabled = false;
    int hoverIndex = 0;
    int addSprite = 0;
    int dragOffset = 0;
    int volumeStep = 0;
    float[] scaleFactors = {1.0f, 1.0f};
    int offsetX = 0;
    int modeState = 0;
    int touchX = 0;
    int touchY = 0;
    float zoom = 1.0f;
    int lineCount = 0;
    int scrollLine = 0;
    boolean animating = false;
    int[][] handCards;
    int[] cardCounts;
    byte dealerSeat;
    boolean[] handled;
    int[] animFrames;
    int[] ghostState;
    int[][] claimedTiles;
    int[] savedState;
    int[][] discardSuits;
    int[] scores;
    Random random;
    boolean dirty;
    boolean musicOn;
    boolean gameOverFlag;
    MenuView gameState2;
    Panel displayView;
    Panel prevTableState;
    CardType[] playerPanels;
    final int[] buttonIds;
    final int[] buttonSprites;
    int initStage;
    LogoState audio;
    boolean autoPlay;
    int actionCode;
    int baseY2;
    int[] dealOrder;
    int animFrame;
    int dealCount;
    int hitCount;
    boolean allReady;
    int level;
    int selectedIndex;
    int introStage;
    int messageKind;
    int[] handPositionsX;
    int[] playOrder;
    byte[] byteBuffer;
    short[] shortBuffer;
    short bonus;
    int buttonId;
    float fadeAlpha;
    int bestMeld;
    int flagCount;
    ShangHaiBig2Lite activity;

    /**
     * Returns true only once state 100 is reached. Both exits (10 to 80 and 40 to 45) start zoom
     * at 1.2, and adding 0.3 per frame passes 1.5 within a couple of frames.
     */
    final boolean updateModeTransition() {
        switch (modeState) {
            case 0: {
                modeState = 10;
                touchY = 0;
                touchX = 0;
                scrollLine = 0;
            }
            break;
            case 10: {
                if (keyInput.isPressed(10)) {
                    soundPlayer.playEffect(16);
                    modeState = 80;
                    zoom = 1.2f;
                    break;
                }
                // 上下鍵捲動文字
                if (keyInput.isRepeated(8, 3) && scrollLine > 0) {
                    scrollLine = scrollLine - 1;
                }
                if (keyInput.isRepeated(9, 3) && scrollLine < lineCount) {
                    scrollLine = scrollLine + 1;
                }
            }
            break;
            case 40: {
                if (keyInput.isPressed(10)) {
                    modeState = 45;
                    zoom = 1.2f;
                    soundPlayer.playEffect(16);
                }
            }
            break;
            case 45:
            case 80: {
                zoom += 0.3f;
                if (zoom >= 1.5f) {
                    modeState = 100;
                }
            }
            break;
            case 100: {
                return true;
            }
        }
        return false;
    }

    final void drawModeTransition() {
        // Nothing is drawn once the transition has finished.
        if (modeState == 100) {
            return;
        }
        com.dalrevan.ShangHaiBig2Lite.Image background = imageBank.getImage(230);
        engine.Canvas target = canvas;
        // These offsets pin the background's bottom-right corner to the screen's bottom-right.
        int left = engine.Canvas.screenWidth - background.getWidth();
        int top = engine.Canvas.screenHeight - background.getHeight();
        target.drawImageScaled(background, left, top, zoom, zoom);
        int width = engine.Canvas.screenWidth;
        // This always comes out to 50 whatever the screen width, so the text starts at y = 70.
        int textTop = (width - (width - 100)) / 2;
        com.dalrevan.ShangHaiBig2Lite.Image arrows = imageBank.getImage(53);
        canvas.drawFrame(arrows, 0, 30, 32, 10, 40);
        canvas.drawFrame(arrows, 1, 30, 30, 10, viewHeight - 32 - 11);
        canvas.drawScrollText(CardTables.aboutText, engine.Canvas.textLeft + 10, 300, scrollLine, 20, textTop + 20, 50, engine.Canvas.rgb(248, 174, 0));
    }

    public final boolean isDirty() {
        return dirty;
    }

    final void initResources() {
        // Acts only at initStage 3. It drops image ids 0..127 and the GL context, and sets dirty
        // so that actionCode 85 starts the level.
        if (initStage == 3) {
            System.out.println("first init");
            for (int i = 0; i < 128; i++) {
                imageBank.release(i);
            }
            imageBank.releaseAll();
            glContext.clear();
            gameState2 = new MenuView();
            audio = null;
            dirty = true;
        }
    }

    final void updateGameState2() {
        // 根據 actionCode 處理不同的遊戲子流程
        switch (actionCode) {
            // case 0: 重設牌局狀態
            case 0:
                freeResources();

                // 重設兩組輪替資料
                effectA.buffer = 3;
                effectA.start = 0;
                // The rotation buffers are rebuilt at sizes 3 and 4, with start reset so next()
                // begins from the first slot.
                effectA.data = new int[3];

                effectB.buffer = 4;
                effectB.start = 0;
                effectB.data = new int[4];

                // 重設表格資料
                for (int i = 0; i < 13; i++) {
                    tableData[i][0] = 0;
                    tableData[i][1] = 0;
                }

                // 重設動畫參數
                for (int i = 0; i < 4; i++) {
                    animFrames[i] = 0;
                    ghostState[i] = 0;
                }
                // This must follow the zeroing loop or it would be overwritten.
                animFrames[2] = 24;

                counterB = 0;
                menuCount = 9;
                subState = 1;
                turnCount = 0;

                // The starting positions place these sprites off screen, to the right and above.
                animFrames[0] = (engine.Canvas.screenWidth + 140);
                ghostState[0] = (engine.Canvas.screenHeight - 86) - (20);
                ghostState[1] = -98;

                dealOrder[0] = 8;
                dealOrder[1] = 0;
                dealOrder[2] = 1;

                bonusCount = 0;
                pendingCount = 0;
                counterA = 0;

                // 初始化各種資源
                displayView.reset();
                prevTableState.reset();
                System.gc();
                clearSprites();

                actionCode = 20;
                break;

            // case 60: 等待按鍵，進入下一步
            case 60:
                if (keyInput.isPressed(8)) {
                    soundPlayer.playEffect(16);
                    dealCount = 1;
                    actionCode = 61;
                }

                break;

            // case 61: 等待數幀後釋放圖片或開始關卡
            case 61:
                // animFrame goes 1, 2, 3, 4, so the branch below runs on the fourth call.
                animFrame += 1;
                if (animFrame > 3) {
                    animFrame = 0;

                    // When dealCount is 0, images are released and the flow returns to waiting at
                    // 60 with dealCount -1. Otherwise the level starts.
                    if (dealCount == 0) {
                        for (int i = 0; i < 128; i++) {
                            imageBank.release(i);
                        }
                        imageBank.releaseAll();
                        glContext.clear();

                        actionCode = 60;
                        dealCount = -1;
                    } else {
                        startLevel(defaultAction, true);
                        state = 5;
                    }
                }
                break;

            case 9999:
                // 9999 advances to 10000, which then clears the pause and game-over flags on every
                // call.
                actionCode = 10000;
                break;
            // case 80: 更新選單，然後進入等待
            case 80:
                showMenu();
                sound.start(2);
                actionCode = 81;
                break;

            case 81:
                // Waits one frame at a time until the sound reports done before the level starts.
                if (sound.isDone()) actionCode = 82;

                break;

            // case 82: 開始關卡並播放音樂
            case 82:
                startLevel(lastLevel, false);
                counterB = 0;

                state = 11;
                phase = 0;
                subState = 0;
                messageKind = 12;

                for (int i = 0; i < 2; i++) {
                    // Both hand positions start at half the screen width.
                    handPositionsX[i] = (engine.Canvas.screenWidth >> 1);
                }

                playOrder[0] = 1;
                playOrder[1] = 2;

                introStage = 0;

                canvas.wrapText(engine.Canvas.screenWidth - 20, CardTables.helpText);

                blocks[0].flags = 64;
                waitFrames = 18;

                layoutBackButtons();

                soundPlayer.playMusic(9, true, false);

                animFrame = 0;
                break;

            // case 85: 初始化完成後開始關卡
            case 85:
                if (dirty) {
                    startLevel(lastLevel, false);
                }
                break;

            case 10000:
                gamePaused = false;
                gameOverFlag = false;
                break;

            // case 95: 回合未結束時初始化音量設定
            case 95:
                // While the round is over, this stays at 95 and retries on the next frame.
                if (!isRoundOver()) {
                    initVolume();
                    actionCode = 96;
                }
                break;

            // case 96: 處理音效設定選單
            case 96:
                if (updateSoundMenu()) { // 如果音效設定完成
                    // autoPlay chooses between restarting the level directly and returning to the
                    // menu.
                    if (autoPlay) {
                        startLevel(defaultAction, true); // 重啟關卡
                        state = 5;
                    } else {
                        actionCode = 20;
                        showMenu();
                        animating = true;
                    }
                    flagCount = 0;
                }
                break;

            // case 99: 開始關卡遊戲流程
            case 99:
                startLevel(defaultAction, true);
                state = 5;
                break;
        }
    }

    final void updateSelection() {
        int[] buttonOptions;

        if (hitCount == 0) {
            counterB = 0;
            menuCount = 4;
            hitCount = 10;
            level = 0;
            allReady = false;
            selectedIndex = 0;
            animFrame = 0;
            fadeAlpha = 0.7f;
        }
        // ==============================================================================
        else if (hitCount == 10) {
            // Keys 8, 10, 11 and 12 map to selectedIndex 0 through 3. The first press selects and
            // a second press of the same key confirms. Only the first pressed key in a frame is
            // handled.
            buttonOptions = new int[]{8, 10, 11, 12};
            for (int i2 = 0; i2 < 4; i2++) {
                if (keyInput.isPressed(buttonOptions[i2])) {
                    soundPlayer.playEffect(16);
                    if (selectedIndex == i2) {
                        hitCount = 20;
                        return;
                    }
                    selectedIndex = i2;
                    return;
                }
            }
        }
        // ==============================================================================
        else if (hitCount == 20) {
            // The confirmed choice is dispatched after four frames.
            animFrame++;
            if (animFrame > 3) {
                animFrame = 0;

                switch (selectedIndex) {
                    case 3: {
                        if (gameView.adsActive) {
                            new AdRefreshThread(gameView).start();
                        }

                        startMode(0);
                        startLevel(defaultAction, true);
                        state = 5;
                        break;
                    }

                    case 2: {
                        if (gameView.adsActive) {
                            new AdRetryThread(gameView).start();
                        }

                        animating = false;
                        int[] keys = new int[9];
                        keys[0] = 10;
                        keys[1] = 8;
                        keys[2] = 9;
                        keyInput.setKeys(keys);
                        int[] left = new int[10];
                        int[] top = new int[10];
                        int[] width = new int[10];
                        int[] height = new int[10];
                        animating = false;
                        // Rectangle 0 is zero-sized. Rectangle 1 sits at the bottom-right corner,
                        // and rectangles 2 and 3 share an x near the left at the top and bottom.
                        left[0] = -engine.Canvas.edgeWidth;
                        top[0] = engine.Canvas.edgeHeight;
                        height[0] = 0;
                        width[0] = 0;
                        int originX = engine.Canvas.originX;
                        left[1] = engine.Canvas.screenWidth + originX - 40;
                        int originY = engine.Canvas.originY;
                        int bottomY = top[1] = engine.Canvas.screenHeight + originY - 60;
                        width[1] = 40;
                        height[1] = 60;
                        int leftX = left[2] = originX + 25;
                        top[2] = originY + 60;
                        width[2] = 30;
                        height[2] = 60;
                        left[3] = leftX;
                        top[3] = bottomY;
                        width[3] = 30;
                        height[3] = 60;
                        canvas.setTouchRects(left, top, width, height);
                        keyInput.setTouchAreas(engine.Canvas.touchLeft, engine.Canvas.touchTop, engine.Canvas.touchWidth, engine.Canvas.touchHeight);
                        // Resetting modeState to 0 makes updateModeTransition start its sequence
                        // again.
                        modeState = 0;
                        zoom = 1.0f;
                        touchY = 0;
                        touchX = 0;
                        lineCount = canvas.wrapText(engine.Canvas.screenWidth - 20, CardTables.aboutText);
                        scrollLine = 0;
                        autoPlay = false;
                        state = 11;
                        phase = 15;
                        break;
                    }

                    case 1: {
                        if (gameView.adsActive) {
                            new AdRetryThread(gameView).start();
                        }

                        autoPlay = false;
                        initVolume();
                        phase = 18;
                        break;
                    }

                    case 0: {
                        if (gameView.adsActive) {
                            new AdRetryThread(gameView).start();
                        }

                        // 還原先前保存的進度
                        counterB = -1;
                        // savedState must hold at least four entries: phase, subState, state2 and
                        // the mode.
                        phase = savedState[0];
                        subState = savedState[1];
                        state2 = savedState[2];
                        GameUtils.mode = savedState[3];

                        layoutOkButton();
                        startMode(1);
                        break;
                    }
                }

                waitFrames = 3;
            }
        }
    }

    public final void checkGameMenu() {
        if (gameView != null) {
            // The frame counter is set to 20 when no menu view exists or its content has not
            // loaded.
            if (!GameMenu.isLoaded()) {
                frameCount = 20;
            }
        } else {
            frameCount = 20;
        }
    }

    /******
     * 暫停
     */
    public final void pauseGame() {
        // Pausing only acts from playState 2. Images and the GL context are dropped so they are
        // rebuilt after the surface resumes.
        if (this.playState == 2) {
            this.setPlayState(0);
            if (this.activity != null) {
                if (this.activity.glSurfaceView != null)
                    this.activity.glSurfaceView.onPause();
            }

            for (int i = 0; i < 128; i++) {
                imageBank.release(i);
            }
            imageBank.releaseAll();
            glContext.clear();
        }
    }

    /*****
     * 繼續
     */
    public final void resumeGame() {
        // Resuming only acts from playState 0. requestRender asks for a frame straight away.
        if (this.playState == 0) {
            this.setPlayState(2);
            if (this.activity != null) {
                if (this.activity.glSurfaceView != null) {
                    this.activity.glSurfaceView.onResume();
                    this.activity.glSurfaceView.requestRender();
                }
            }
        }
    }

    /**
     * Plays at most one group per call, trying rank slots 7 down to 0 and then 8. The cardCounts
     * parameter decides which groups are available, but the cardCounts field is what gets
     * decremented once the AI has played.
     */
    final void playCardsFromHand(int[][] cardIndices, int[] cardCounts, int playerIndex) {
        // 遍歷卡牌優先順序列表
        int[] rankPriority = new int[]{7, 6, 5, 4, 3, 2, 1, 0, 8};
        this.currentSeat = (byte) playerIndex;

        // 依優先順序遍歷牌型
        for (int i = 0; i < 9; ++i) {
            int rank = rankPriority[i];

            int type = cardRankMap[rank];
            int maybeSuit = cardSuitMap[type];
            // 用來判斷該種牌是否可以出
            int potentialPlay = cardCounts[type] * maybeSuit;

            if (cardCounts[type] <= 0 || potentialPlay <= 0) {
                continue;
            }

            // 如果玩家還有這種點數的牌
            int sum1 = handCards[playerIndex][cardIndices[type][0]];

            // The human seat only has its hand laid out again and the method returns. No cards are
            // moved for seat 0.
            if (playerIndex == 0) { // 玩家自己的手牌
                layoutHand(playerIndex, -13, true);
                return;
            } else { // 如果是 AI 玩家
                for (int c = 0; c < maybeSuit; ++c) {
                    // 0 / maybeSuit is always 0, so this reads cardIndices[type][c] for the first
                    // maybeSuit entries of the group.
                    int sum2 = handCards[playerIndex][cardIndices[type][0 / maybeSuit + c]];
                    TileSet.tileValues[TileSet.tileCount][c] = sum2;  // 儲存目前出牌元素
                    // Marking the card 99 lets the sort below move played slots after any lower
                    // card values.
                    handCards[playerIndex][cardIndices[type][0 / maybeSuit + c]] = 99;  // 設為無效牌
                }

                activePlayer = playerIndex;   // 紀錄最後出牌的玩家
                TileSet.tileIds[TileSet.tileCount] = type;     // 儲存出牌集合
                TileSet.tileSizes[TileSet.tileCount] = maybeSuit;

                int id = assignedIds[effectA.next()];
                int drawIndex = cardGroups[CardTables.cardPriority[id]][0].next();

                // The last priority slot (i == 8) never calls showPlay. For i from 0 to 7 the
                // second argument runs from 8 down to 1.
                if (i != 8) {
                    blocks[playerIndex - 1].showPlay(playerIndex - 1, 8 - i, 5, displayView, assignedIds[playerIndex - 1], drawIndex, 20);
                }

                ++TileSet.tileCount;
                int[] hand = handCards[playerIndex];
                GameUtils.mergeSort(0, hand.length - 1, hand, new int[hand.length]);

                layoutHand(playerIndex, -13, false);
                animateDeal();

                this.cardCounts[playerIndex] -= maybeSuit;
                layoutHand(playerIndex, -13, false);
                return;
            }
        }
    }

    final boolean updateSoundMenu() {
        switch (settingsState) {
            // State 0 runs once to install the key set and touch rectangles, then hands over to
            // 10. Rectangle 0 has zero size.
            case 0: {
                settingsState = 10;
                animating = false;
                keyInput.setKeys(new int[]{7, 8, 9, 10, 11, 12, 13, 14, 15});
                int[] left = new int[10];
                int[] top = new int[10];
                int[] width = new int[10];
                int[] height = new int[10];
                animating = false;
                left[0] = -engine.Canvas.edgeWidth;
                top[0] = engine.Canvas.edgeHeight;
                height[0] = 0;
                width[0] = 0;
                int originX = engine.Canvas.originX;
                left[3] = originX + 220;
                int originY = engine.Canvas.originY;
                int musicRowY = top[3] = originY + 50 + 78;
                width[3] = 40;
                height[3] = 32;
                left[4] = originX + 200 + 155;
                top[4] = musicRowY;
                width[4] = 40;
                height[4] = 32;
                left[5] = originX + 64 + 40;
                int buttonRowY = top[5] = originY + 216 + 33;
                width[5] = 40;
                height[5] = 30;
                left[6] = originX + 322 + 40;
                top[6] = buttonRowY;
                width[6] = 40;
                height[6] = 30;
                canvas.setTouchRects(left, top, width, height);
                keyInput.setTouchAreas(engine.Canvas.touchLeft, engine.Canvas.touchTop, engine.Canvas.touchWidth, engine.Canvas.touchHeight);
                break;
            }

            // Restore reverts music to soundEnabled and the volume to addSprite, then slides out
            // through state 95 like a confirm.
            case 80: {
                settingsState = 95;
                musicOn = soundEnabled;
                if (!musicOn) {
                    soundPlayer.stopMusic();
                    soundPlayer.setMusicEnabled(false);
                } else {
                    soundPlayer.setMusicEnabled(true);
                    if (autoPlay) {
                        soundPlayer.playMusic(9, true, false);
                    } else {
                        soundPlayer.playMusic(10, true, false);
                    }
                }
                androidx.browser.customtabs.a_2.P = hoverIndex;
                animSpeed = (byte) addSprite;
                ShangHaiBig2Lite.audioManager.setStreamVolume(3, animSpeed, 0);
                break;
            }
            case 10: {
                if (keyInput.isPressed(11)) {
                    prepareFade();
                    settingsState = 90;
                    soundPlayer.playEffect(16);
                    offsetX = 0;
                    break;
                }
                if (keyInput.isPressed(12)) {
                    System.out.println("restore all");
                    settingsState = 80;
                    soundPlayer.playEffect(16);
                    offsetX = 0;
                    break;
                }
                // If keys 9 and 10 are both pressed in one frame, key 10 is checked last and music
                // ends up off.
                if (keyInput.isPressed(9) || keyInput.isPressed(10)) {
                    if (keyInput.isPressed(9)) {
                        musicOn = true;
                    }
                    if (keyInput.isPressed(10)) {
                        musicOn = false;
                    }
                    soundPlayer.playEffect(16);
                    if (!musicOn) {
                        soundPlayer.stopMusic();
                        soundPlayer.setMusicEnabled(false);
                    } else {
                        soundPlayer.setMusicEnabled(true);
                        if (autoPlay) {
                            soundPlayer.playMusic(9, true, false);
                        } else {
                            soundPlayer.playMusic(10, true, false);
                        }
                    }
                }
                // 拖曳音量條
                if (touchX > 0 && touchY == 0) {
                    int pointerX = engine.ByteReader.pointerX;
                    int pointerY = engine.ByteReader.pointerY;
                    if ((pointerX >= 0 && pointerY >= 155 && pointerX < 480 && pointerY < 205)) {
                        if (pointerX < 111) {
                            pointerX = 111;
                        }
                        if (pointerX > 342) {
                            pointerX = 342;
                        }
                        pointerX -= 72;
                        // The pointer is clamped to 111..342 and then shifted by 72 + 39, so
                        // dragOffset spans 0..231. For example, x = 200 gives 89. volumeStep must
                        // be nonzero here or the division throws.
                        animSpeed = (byte) ((dragOffset = pointerX - 39) / volumeStep);
                        // Stream 3 is AudioManager.STREAM_MUSIC. Flag 0 changes the volume without
                        // showing system UI.
                        ShangHaiBig2Lite.audioManager.setStreamVolume(3, animSpeed, 0);
                    }
                }
                break;
            }
            case 90: {
                // Adding 16 per frame from 0 reaches 112 on the seventh frame, which is then
                // pinned to 109.
                if ((offsetX += 16) >= 109) {
                    offsetX = 109;
                    settingsState = 100;
                }
                break;
            }
            case 95: {
                if ((offsetX += 16) >= 109) {
                    offsetX = 109;
                    settingsState = 100;
                }
                break;
            }
            // Stays at 100 and keeps returning true on every call until settingsState is reset by
            // the caller.
            case 100: {
                flagCount = 0;
                return true;
            }
        }
        return false;
    }
}
