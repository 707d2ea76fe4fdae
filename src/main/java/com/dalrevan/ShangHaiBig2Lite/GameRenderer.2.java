package com.dalrevan.ShangHaiBig2Lite;

import android.app.ProgressDialog;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.widget.TextView;

import java.lang.reflect.Array;
import java.util.Timer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import engine.Clock;
import engine.Graphics;
import com.dalrevan.ShangHaiBig2Lite.Image;
import engine.Input;
import engine.ResourceLoader;
import engine.Sound;

/**
 * Renderer for the game's GL surface. Each frame maps keys, runs menu or game input, updates,
 * draws, then paces to about 30 frames per second. Most state is static, so every instance shares
 * it.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {
    static int screenWidth;
    static int screenHeight;
    static int[] counters;
    static boolean challengeMode;
    static Controller controller = new Controller();
    public static boolean suspended = false;
    public static boolean overlayActive = false;
    static Sound sound = new Sound();
    static Input input = new Input();
    static Graphics graphics = new Graphics();
    static Clock clock = new Clock();
    static Assets assets = new Assets();
    static Drawing drawing = new Drawing();
    static Sprite[] sprites = new Sprite[20];
    static Controller setupController = new Controller();
    static ResourceLoader resourceLoader;
    static Seat[] seats;
    static int[] roundScores;
    static int[] selectedSeats;
    static int mainState;
    static int subState;
    static int stage;
    static int step;
    public static int gameScreen;
    public static int menuScreen;
    static int menuItemCount;
    static int menuIndex;
    static int repeatDelay;
    static int keyCooldown;
    static int touchCooldown;
    public static long adRequestTime;
    boolean resumeGame;
    byte option;
    private TextView statusText;
    private Paint paint;
    private AdManager adManager;
    public ProgressDialog progressDialog;
    int nextScreen;
    int pendingFrames;
    public int phase = 1;
    int frame = 0;
    // about 30 frames per second
    private long frameInterval = 33333333L;
    long lastFrameTime = 0L;
    boolean timerStarted = false;
    byte soundLevel = 3;
    byte musicLevel = 3;
    int score = 0;
    boolean loaded = false;
    int offsetX = 0;
    int offsetY = 0;
    float[] scale = {1.0F, 1.0F};
    int left = 0;
    int top = 0;
    int right = 0;
    int bottom = 0;
    float zoom = 1.0F;
    int cursorX = 0;
    int cursorY = 0;
    boolean confirmed = false;
    int actionCount = 0;
    Action[] actions = new Action[64];
    int modeIndex;
    byte speed;
    int[] positions;
    boolean inMenu;
    Board board;
    final int[] layoutX;
    final int[] layoutY;
    int turn;
    int roundIndex;
    Scene scene;
    boolean touchMenu;
    int menuState;
    int menuChoice;
    int lastSelection;
    int counter;
    boolean selectionConfirmed;
    int highlighted;
    boolean dirty;
    int scrollX;
    int scrollY;
    byte[] saveBytes;
    short[] saveValues;
    short elapsed;
    byte gameKind;
    int pauseState;
    boolean ready;
    byte resultStartRow;
    int transition;
    byte resultTicks;
    int adsActive;
    int bannerHeight;
    boolean adLoaded;
    boolean adShown;
    int adTicks;
    ShangHaiBig2Lite activity;

    /**
     * Room for three card groups of up to five values each, with a score per group and 13
     * counters.
     */
    final class Hand {
        int count;
        int[] types = new int[3];
        int[] ranks = new int[3];
        int[][] cards = (int[][]) Array.newInstance(int.class, 3, 5);
        int[] scores = new int[3];
        int[] counts = new int[13];
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        if (!suspended) {
            clock.tick();
            if (!Graphics.contextLost && phase == 2) {
                Input keys = input;
                long now = Clock.now;
                int[] codes = Input.keyCodes;
                // map the raw key codes onto the game's logical keys
                keys.setKey(now, 7, keys.translate(codes[0]));
                keys.setKey(now, 8, keys.translate(codes[1]));
                keys.setKey(now, 9, keys.translate(codes[2]));
                keys.setKey(now, 10, keys.translate(codes[3]));
                keys.setKey(now, 11, keys.translate(codes[4]));
                keys.setKey(now, 12, keys.translate(codes[5]));
                keys.setKey(now, 13, keys.translate(codes[6]));
                keys.setKey(now, 14, keys.translate(codes[7]));
                keys.setKey(now, 15, keys.translate(codes[8]));
                keys.setKey(now, 16, keys.translate(codes[9]));
                // Raw codes 10 and 11 go to logical keys 18 and 17, in that order. Every other
                // code i goes to key i + 7.
                keys.setKey(now, 18, keys.translate(codes[10]));
                keys.setKey(now, 17, keys.translate(codes[11]));
                keys.setKey(now, 19, keys.translate(codes[12]));
                keys.setKey(now, 20, keys.translate(codes[13]));
                keys.setKey(now, 21, keys.translate(codes[14]));
                keys.setKey(now, 22, keys.translate(codes[15]));
                keys.setKey(now, 23, keys.translate(codes[16]));
                Controller ctl = controller;
                int flags = ctl.flags;
                // With flag 0x1000000 set, the controller skips all key, frame-limit and back
                // handling for this frame.
                if ((0x1000000 & flags) == 0) {
                    int anyKey;
                    int confirmKey;
                    // Flag 0x400 ignores held and pressed keys, but the frame limit below can
                    // still force a confirm.
                    if ((flags & 0x400) == 0) {
                        anyKey = !Controller.keys.held(19) && !Controller.keys.held(9) ? 0 : 1;
                        if (Controller.keys.held(20) || Controller.keys.held(15)) {
                            anyKey = 1;
                        }
                        if (Controller.keys.held(21) || Controller.keys.held(11)) {
                            anyKey = 1;
                        }
                        if (Controller.keys.held(22) || Controller.keys.held(13)) {
                            anyKey = 1;
                        }
                        if (Controller.keys.pressed(12) || Controller.keys.pressed(23) || Controller.keys.pressed(23) || input.pressed(16)) {
                            anyKey = 1;
                            confirmKey = 1;
                        } else {
                            confirmKey = 0;
                        }
                    } else {
                        anyKey = 0;
                        confirmKey = 0;
                    }
                    long limit = ctl.frameLimit;
                    // A positive frameLimit counts frames. Once frameCount reaches it, every later
                    // frame acts as if a confirm key were pressed, and frameCount stops growing at
                    // the limit.
                    if (limit > 0L) {
                        long count = ctl.frameCount;
                        if (count >= limit) {
                            confirmKey = 1;
                            anyKey = 1;
                        } else {
                            ctl.frameCount = count + 1L;
                        }
                    }
                    if (anyKey == 1) {
                        ctl.flags |= 0x20000;
                    }
                    int flags2 = ctl.flags;
                    // 0x8000000 is set only when a confirm happened and either 0x4000000 or
                    // 0x10000000 is set.
                    if ((0x4000000 & flags2) != 0 && confirmKey == 1) {
                        ctl.flags = flags2 | 0x8000000;
                    }
                    int flags3 = ctl.flags;
                    if ((0x10000000 & flags3) != 0 && confirmKey == 1) {
                        ctl.flags = flags3 | 0x8000000;
                    }
                    // Key 10 calls back() even when 0x400 is set.
                    if (Controller.keys.pressed(10) || Controller.keys.pressed(10)) {
                        ctl.back();
                    }
                }
                handleInput: {
                    if (inMenu) {
                        int state = this.menuState;
                        if (state == 50) {
                            // State 50 waits until both cooldowns are zero, then scans keys 29
                            // down to 0 for one that repeats with delay 5.
                            if (keyCooldown == 0 && touchCooldown == 0) {
                                Input menuKeys = input;
                                int key = 29;
                                boolean keyDown = false;
                                while (key >= 0) {
                                    if (menuKeys.repeated(key, 5)) {
                                        keyDown = true;
                                        break;
                                    }
                                    key--;
                                }
                                if (keyDown) {
                                    int pending = this.pendingFrames;
                                    // State 50 is left only when pendingFrames is positive.
                                    // Otherwise the menu is marked dirty and the state stays.
                                    if (pending > 0) {
                                        touchCooldown = 10;
                                        keyCooldown = 10;
                                        dirty = false;
                                        if (touchMenu) {
                                            refreshMenu();
                                        }
                                        this.menuState = 20;
                                    } else {
                                        dirty = true;
                                        pending += 0;
                                        this.pendingFrames = pending;
                                    }
                                }
                            }
                        } else if (state == 65) {
                            if (input.pressed(7) || input.pressed(8) || input.pressed(16)) {
                                menuChoice = 1;
                                // Key 7 is checked last, so it wins when pressed together with 8
                                // or 16. Choice 0 goes to state 80, choice 1 back to state 20.
                                if (input.pressed(7)) {
                                    menuChoice = 0;
                                }
                                if (menuChoice == 1) {
                                    this.menuState = 20;
                                    refreshMenu();
                                } else {
                                    this.menuState = 80;
                                }
                                transition = 0;
                            }
                        } else if (state == 20) {
                            int chosen;
                            if (touchMenu) {
                                // A tap on optionKeys[i] selects menu slot i, and the first
                                // pressed entry wins.
                                int[] optionKeys = {12, 10, 7, 15, 14, 8, 16};
                                int index = 0;
                                while (index < 7) {
                                    if (!input.pressed(optionKeys[index])) {
                                        index++;
                                        continue;
                                    }
                                    menuIndex = index;
                                    // Tapping a different slot only moves the selection; tapping
                                    // the same slot again confirms it.
                                    if (lastSelection != index) {
                                        sound.play(14);
                                        lastSelection = index;
                                    } else {
                                        sound.play(15);
                                        selectionConfirmed = true;
                                    }
                                    break;
                                }
                                // a repeated pick is accepted after a few frames
                                if (selectionConfirmed && ++counter > 3) {
                                    counter = 0;
                                    selectionConfirmed = false;
                                    // Counting from 0, counter passes 3 on the fourth frame after
                                    // the repeated tap. Both are cleared for the next pick.
                                    chosen = 1;
                                } else {
                                    chosen = 0;
                                }
                                // Touch navigation wraps by hand: below 0 goes to the last item,
                                // and past the last goes to 0.
                                if ((input.repeated(21, repeatDelay) || input.repeated(11, repeatDelay)) && --menuIndex < 0) {
                                    menuIndex = menuItemCount - 1;
                                }
                                if ((input.repeated(22, repeatDelay) || input.repeated(13, repeatDelay)) && ++menuIndex > menuItemCount - 1) {
                                    menuIndex = 0;
                                }
                            } else {
                                if (!input.repeated(19, repeatDelay) && !input.repeated(9, repeatDelay)) {
                                    if (input.repeated(20, repeatDelay) || input.repeated(15, repeatDelay)) {
                                        int next = ++menuIndex;
                                        int itemCount = menuItemCount;
                                        // Adding menuItemCount before the modulo wraps both ways.
                                        // With 7 items, index 7 becomes 0 and index -1 becomes 6.
                                        // menuItemCount must be nonzero.
                                        menuIndex = (next + itemCount) % itemCount;
                                        dirty = true;
                                        sound.play(23);
                                    }
                                } else {
                                    int previous = --menuIndex;
                                    int itemCount = menuItemCount;
                                    menuIndex = (previous + itemCount) % itemCount;
                                    dirty = true;
                                    sound.play(23);
                                }
                                chosen = 0;
                            }
                            if (!touchMenu) {
                                // Key 10 reopens menuScreen and skips the rest of the menu
                                // handling for this frame. Update and render still run.
                                if (input.pressed(10) || input.pressed(10)) {
                                    openScreen(menuScreen, false);
                                    dirty = true;
                                    break handleInput;
                                }
                                int okPressed;
                                if (!input.pressed(12) && !input.pressed(23) && !input.pressed(23) && !input.pressed(23)) {
                                    okPressed = 0;
                                } else {
                                    okPressed = 1;
                                }
                                if (okPressed == 1) {
                                    sound.play(23);
                                }
                                if (okPressed == 1) {
                                    chosen = 1;
                                }
                            }
                            if (chosen == 1) {
                                dirty = true;
                                if (touchMenu) {
                                    int selected = menuIndex;
                                    // menuIndex must be 0 to 6. Slot 1 maps to action 6, and
                                    // actions 4 and 5 have no branch here.
                                    int action = (new int[]{0, 6, 1, 2, 3, 4, 5})[selected];
                                    if (action == 0) {
                                        // A new game clears every round score before moving to
                                        // state 80.
                                        int k = 0;
                                        while (true) {
                                            int[] scores = GameRenderer.roundScores;
                                            if (k >= scores.length) {
                                                break;
                                            }
                                            scores[k] = 0;
                                            k++;
                                        }
                                        subState = 2;
                                        stage = 0;
                                        step = 0;
                                        challengeMode = false;
                                        resumeGame = false;
                                        updateAds(1);
                                        transition = 1;
                                        this.menuState = 80;
                                    } else if (action == 1) {
                                        updateAds(1);
                                        openScreen(menuScreen, true);
                                        challengeMode = false;
                                        resumeGame = true;
                                        continueGame();
                                    } else if (action == 2) {
                                        this.menuState = 95;
                                        transition = 1;
                                        nextScreen = 2;
                                    } else if (action == 3) {
                                        this.menuState = 60;
                                        counter = 0;
                                        highlighted = -1;
                                        confirmed = false;
                                        int[] softKeys = new int[8];
                                        softKeys[0] = 10;
                                        softKeys[1] = 8;
                                        softKeys[3] = 10;
                                        softKeys[7] = 16;
                                        Input.setSoftKeys(softKeys);
                                        int[] areaX = new int[10];
                                        int[] areaY = new int[10];
                                        int[] areaW = new int[10];
                                        int[] areaH = new int[10];
                                        confirmed = false;
                                        // Areas 0 and 8 share the same zero-sized rectangle at
                                        // (-marginX, marginY).
                                        int backX = areaX[0] = -Graphics.marginX;
                                        int backY = areaY[0] = Graphics.marginY;
                                        areaH[0] = 0;
                                        areaW[0] = 0;
                                        areaX[8] = backX;
                                        areaY[8] = backY;
                                        areaH[8] = 0;
                                        areaW[8] = 0;
                                        int originX = Graphics.originX;
                                        areaX[1] = androidx.activity.result.a_2.a(originX, 0, 22, 60);
                                        // With screenHeight 320, -102 + 20 + 60 puts this row at
                                        // originY + 298, with 60-pixel-high buttons.
                                        int buttonY = areaY[1] = Graphics.originY + screenHeight - 102 + 20 + 60;
                                        areaW[1] = 70;
                                        areaH[1] = 60;
                                        areaX[2] = originX + 407 + 60;
                                        areaY[2] = buttonY;
                                        areaW[2] = 70;
                                        areaH[2] = 60;
                                        Graphics.setTouchAreas(areaX, areaY, areaW, areaH);
                                        Input.setTouchAreas(Graphics.touchX, Graphics.touchY, Graphics.touchW, Graphics.touchH);
                                    } else if (action == 6) {
                                        updateAds(1);
                                        subState = 4;
                                        stage = 5;
                                        step = 0;
                                        challengeMode = true;
                                        resumeGame = false;
                                        openScreen(menuScreen, true);
                                        menuIndex = 0;
                                        GameRenderer.mainState = 11;
                                        subState = 5;
                                        stage = 0;
                                        // -1 marks each of the three seat choices as empty.
                                        for (int k = 0; k < 3; k++) {
                                            selectedSeats[k] = -1;
                                        }
                                        scrollY = 0;
                                        scrollX = 0;
                                        nextScreen = 10;
                                        confirmed = false;
                                        int[] softKeys = new int[9];
                                        softKeys[0] = 10;
                                        softKeys[1] = 8;
                                        softKeys[2] = 9;
                                        softKeys[3] = 11;
                                        softKeys[4] = 12;
                                        softKeys[5] = 13;
                                        Input.setSoftKeys(softKeys);
                                        int[] areaX = new int[10];
                                        int[] areaY = new int[10];
                                        int[] areaW = new int[10];
                                        int[] areaH = new int[10];
                                        confirmed = false;
                                        areaX[0] = -Graphics.marginX;
                                        areaY[0] = Graphics.marginY;
                                        areaH[0] = 0;
                                        areaW[0] = 0;
                                        int originX = Graphics.originX;
                                        // Areas 1 to 3 are left, right and middle; areas 4 to 6
                                        // are left, middle and right. Columns sit at originX +
                                        // 100, 247 and 387, rows at originY + 87 and 257, and
                                        // every area is 70 by 70.
                                        int column1 = areaX[1] = originX + 100;
                                        int originY = Graphics.originY;
                                        int row1 = originY + 87;
                                        areaY[1] = row1;
                                        areaW[1] = 70;
                                        areaH[1] = 70;
                                        int column3 = areaX[2] = originX + 350 + 37;
                                        areaY[2] = row1;
                                        areaW[2] = 70;
                                        areaH[2] = 70;
                                        int column2 = areaX[3] = originX + 210 + 37;
                                        areaY[3] = row1;
                                        areaW[3] = 70;
                                        areaH[3] = 70;
                                        areaX[4] = column1;
                                        int row2 = originY + 187 + 70;
                                        areaY[4] = row2;
                                        areaW[4] = 70;
                                        areaH[4] = 70;
                                        areaX[5] = column2;
                                        areaY[5] = row2;
                                        areaW[5] = 70;
                                        areaH[5] = 70;
                                        areaX[6] = column3;
                                        areaY[6] = row2;
                                        areaW[6] = 70;
                                        areaH[6] = 70;
                                        Graphics.setTouchAreas(areaX, areaY, areaW, areaH);
                                        Input.setTouchAreas(Graphics.touchX, Graphics.touchY, Graphics.touchW, Graphics.touchH);
                                    }
                                }
                            }
                        }
                    } else if (!overlayActive) {
                        if (GameRenderer.mainState == 20) {
                            // pauseState 20 lasts one frame: the next frame clears it and reopens
                            // gameScreen.
                            if (this.pauseState == 20) {
                                this.pauseState = 0;
                                openScreen(gameScreen, false);
                            } else if (!input.pressed(23) && !input.pressed(17)) {
                                input.pressed(12);
                            } else if (confirmed) {
                                this.pauseState = 20;
                                transition = 1;
                            }
                        }
                    }
                }
                update();
                render(gl);
                input.endFrame();
            }
            // keep a steady frame rate: sleep most of the remaining time, then spin
            long nanoTime = System.nanoTime();
            // Pacing runs whenever the renderer is not suspended, even on frames where the context
            // is lost or phase is not 2 and no game logic ran.
            long elapsed = nanoTime - this.lastFrameTime;
            long remaining = frameInterval - elapsed;
            // With frameInterval at 33,333,333 ns and 10 ms already spent, remaining is about 23.3
            // ms. The thread sleeps 8 ms (the division truncates) and spins the last 15 ms or so,
            // so a late wake from sleep cannot push past the frame.
            if (remaining > 15000000L) {
                try {
                    Thread.sleep((remaining - 15000000L) / 1000000L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // The spin measures from nanoTime, taken before the sleep, so sleep time counts toward
            // remaining. If the frame already overran, remaining is negative and the loop exits at
            // once.
            while (System.nanoTime() - nanoTime < remaining) {}
            // lastFrameTime is stamped after the wait, so the next frame's elapsed covers only its
            // own work.
            this.lastFrameTime = System.nanoTime();
        }
    }

    /**
     * Game logic always works in a 480 by 320 space. scaleX and scaleY convert surface pixels into
     * it, e.g. a 960 by 640 surface gives 0.5 for both.
     */
    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        ShangHaiBig2Lite lite = activity;
        lite.viewWidth = width;
        lite.viewHeight = height;
        Graphics.surfaceWidth = width;
        Graphics.surfaceHeight = height;
        Graphics.viewportHeight = height;
        ShangHaiBig2Lite current = activity;
        int viewWidth = current.viewWidth;
        int viewHeight = current.viewHeight;
        Graphics.setViewport(gl, viewWidth, viewHeight, 480, 320);
        Graphics.originX = 0;
        Graphics.originY = 0;
        Graphics.width = 480;
        Graphics.height = 320;
        Graphics.scaleX = (float) 480 / Graphics.surfaceWidth;
        Graphics.scaleY = (float) 320 / Graphics.surfaceHeight;
        screenWidth = 480;
        screenHeight = 320;
        // Any exception from the ad code is swallowed, so the viewport set above still stands.
        try {
            if (adManager != null) {
                graphics.setBannerOffset(0);
                AdManager ads = adManager;
                // The banner keeps its height only when ads are enabled, ready and visible with
                // one or two failures. At three or more failures it is hidden, and in every other
                // case the offset is 0.
                if (ads.enabled && ads.ready && ads.failures != 0 && ads.visible) {
                    if (ads.failures >= 3) {
                        ads.hide();
                        graphics.setBannerOffset(0);
                    } else {
                        graphics.setBannerOffset(this.bannerHeight);
                    }
                } else {
                    graphics.setBannerOffset(0);
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Runs on every surface creation, so graphics.init repeats after a lost context. The phase
     * switch and the Timer happen only while phase is 1.
     */
    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        ShangHaiBig2Lite lite = activity;
        graphics.init(gl, resourceLoader, lite.viewWidth, lite.viewHeight);
        Graphics.originX = 0;
        Graphics.originY = 0;
        Graphics.width = 480;
        Graphics.height = 320;
        Graphics.scaleX = (float) 480 / Graphics.surfaceWidth;
        Graphics.scaleY = (float) 320 / Graphics.surfaceHeight;
        screenWidth = 480;
        screenHeight = 320;
        if (phase == 1) {
            setPhase(2);
            // timerStarted keeps a second Timer from being scheduled. Its 34 ms period is close to
            // the 33.3 ms frame interval.
            if (!timerStarted) {
                timerStarted = true;
                new Timer().schedule(new FrameTask(this), 0L, 34L);
            }
        }
    }

    /**
     * Holds at most 64 actions; further ones are dropped without notice.
     */
    final void addAction(Action action) {
        int count = actionCount;
        if (count >= 64) {
            return;
        }
        actions[count] = action;
        count++;
        actionCount = count;
    }

    /**
     * request 0 always hides the banner. Any other value shows it only when the active network is
     * both connected and available. Ad load state is reset either way.
     */
    final void updateAds(int request) {
        AdManager ads = adManager;
        bannerHeight = ads.bannerHeight;
        adLoaded = false;
        adShown = false;
        adTicks = 0;
        if (request != 0) {
            // getActiveNetworkInfo returns null when no network is active, hence the null check
            // below.
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) ads.context.getSystemService("connectivity"))
                    .getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable()) {
                adsActive = 1;
                adRequestTime = System.currentTimeMillis();
                graphics.setBannerOffset(bannerHeight);
                adManager.show();
                return;
            }
        }
        graphics.setBannerOffset(0);
        adManager.hide();
        adsActive = 0;
    }

    /**
     * positions must hold at least two entries. positions[1] starts at the right edge of the
     * 480-wide view.
     */
    final void enterFrame() {
        mainState = 11;
        subState = 11;
        stage = 0;
        step = 10;
        positions[1] = Graphics.width;
        sound.playMusic(4, true, false);
        counter = 0;
    }

    /**
     * Draws the round results. resultTicks, advanced once per call, drives the scrolling list
     * before the total and arrows appear.
     */
    final void drawResults() {
        int centerX = Graphics.width >> 1;
        Image title = Assets.image(133);
        graphics.drawImage(title, Graphics.width - title.getWidth() >> 1, 140 - title.getHeight());
        Image leftLabel = Assets.image(177);
        graphics.drawImage(leftLabel, centerX - leftLabel.getWidth() - 40, 30);
        Image rightLabel = Assets.image(178);
        graphics.drawImage(rightLabel, centerX + 60, 30);
        Image sparkle = Assets.image(35);
        // (tick & 7) >> 1 steps through frames 0 to 3, holding each for two ticks. The +4, +2 and
        // +6 offsets put the other sparkles on different frames, e.g. tick 5 gives frames 2, 0, 3
        // and 1.
        graphics.drawFrame(sparkle, (Drawing.tick & 7) >> 1, 22, 22, centerX - 140, 30);
        int tick = Drawing.tick;
        int rows = 4;
        graphics.drawFrame(sparkle, (tick + 4 & 7) >> 1, 22, 22, centerX - 70, 30);
        graphics.drawFrame(sparkle, (Drawing.tick + 2 & 7) >> 1, 22, 22, centerX + 110, 22);
        graphics.drawFrame(sparkle, (Drawing.tick + 6 & 7) >> 1, 22, 22, centerX + 50, 50);
        drawPanel(96, 120, 12, 9, 77);
        byte ticks = this.resultTicks;
        int firstRow;
        // Until ticks reach 58 the list scrolls one row every 19 ticks. Ticks 0-18 start at row 0,
        // 19-37 at row 1, 38-56 at row 2, and 57 at row 3.
        if (ticks < 58) {
            firstRow = ticks / 19;
        } else {
            firstRow = resultStartRow;
        }
        // Five rows are drawn while scrolling and four once the list settles.
        if (ticks <= 57) {
            rows = 5;
        }
        for (int row = 0; row < rows; row++) {
            int index = row + firstRow;
            if (index < 7) {
                Image rowFrame = Assets.image(45);
                int rowOffset = row * 36;
                int rowY = rowOffset + 132;
                graphics.drawFrame(rowFrame, 0, 28, 34, 134, rowY);
                graphics.drawFrame(rowFrame, 1, 28, 34, 198, rowY);
                Image rowIcon = Assets.image(43);
                graphics.drawFrame(rowIcon, index, 30, 28, 166, rowOffset + 136);
                Drawing.drawNumber(244, rowOffset + 144, 2, GameRenderer.roundScores[index], 1, graphics, assets);
            } else if (this.resultTicks < 60) {
                resultStartRow = (byte) firstRow;
                this.resultTicks = 60;
            }
        }
        int titleX = Graphics.width >> 1;
        Assets.drawText(15, 2, titleX, 120, 0);
        byte currentTicks = this.resultTicks;
        if (currentTicks > 57) {
            int index = 0;
            int total = 0;
            while (true) {
                int[] scores = GameRenderer.roundScores;
                // The last entry of roundScores is left out of the total.
                if (index >= scores.length - 1) {
                    break;
                }
                total += scores[index];
                index++;
            }
            Image totalLabel = Assets.image(195);
            graphics.drawImage(totalLabel, 134, 284);
            Drawing.drawTotal(244, 300, total, 3, 0, graphics, assets);
            Image arrows = Assets.image(46);
            graphics.drawRegion(arrows, 0, 0, 26, 20, 324, 140);
            graphics.drawRegion(arrows, 0, 20, 26, 20, 324, 264);
            Sprite sprite = sprites[0];
            sprite.action = 1;
            sprite.frame = 0;
            Drawing.animate(sprite);
            drawSprite(sprites[0], Graphics.width - 48, Graphics.height - 50, 0);
            byte latestTicks = this.resultTicks;
            // resultTicks stops at 60, so the byte cannot overflow while the summary shows.
            if (latestTicks < 60) {
                this.resultTicks = (byte) (latestTicks + 1);
            }
            return;
        }
        this.resultTicks = (byte) (currentTicks + 1);
    }

    /**
     * Clears positions before the match is reset. gameKind 1 creates the setup with 2, and any
     * other value with 4.
     */
    final void startGame() {
        mainState = 13;
        step = 0;
        stage = 0;
        subState = 0;
        int i = 0;
        while (true) {
            int[] values = positions;
            if (i >= values.length) {
                break;
            }
            values[i] = 0;
            i++;
        }
        if (gameKind == 1) {
            Match.setup = Controller.create(2);
        } else {
            Match.setup = Controller.create(4);
        }
        sound.playMusic(12, true, false);
        elapsed = 0;
        resetMatch();
    }
}
