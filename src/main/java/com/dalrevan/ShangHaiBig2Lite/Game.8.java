package com.dalrevan.ShangHaiBig2Lite;

import android.app.ProgressDialog;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.widget.TextView;
import javax.microedition.khronos.opengles.GL10;

public final class Game implements GLSurfaceView.Renderer {
    static int layoutWidth;
    static int layoutHeight;
    static int[] table;
    static FrameTimer frameTimer = new FrameTimer();
    public static boolean paused = false;
    static engine.EffectPlayer effectPlayer = new engine.EffectPlayer();
    static engine.Canvas canvas = new engine.Canvas();
    static engine.FpsMeter fpsMeter = new engine.FpsMeter();
    static SpriteLoader spriteLoader = new SpriteLoader();
    static GameUtils gameUtils = new GameUtils();
    static TileSet[] tileSets;
    static PlayerSlot[] playerSlots;
    static IntTriple triple;
    static IntTriple[] triples;
    static HandAnalyzer handAnalyzer;
    static AnimatedBar animatedBar;
    static ShuffledRange shuffledRange;
    static int[] scores;
    static int screen;
    static int phase;
    static int subState;
    static int turnState;
    static int roundNumber;
    static int menuCount;
    static int dialogCols;
    static int dialogRows;
    static String serverName;
    public static long lastBannerTime;
    int[] cardBuffer;
    int[] turnInfo;
    int[] cardFlags;
    int hintMode;
    private TextView textView;
    private Paint paint;
    private AdManager adManager;
    public ProgressDialog progressDialog;
    int tick;
    int messageIndex;
    public int activeMode = 1;
    int frame = 0;
    private long frameIntervalNanos = 33333333L;
    long lastFrameTime = 0L;
    boolean started = false;
    byte musicLevel = 3;
    byte soundLevel = 3;
    int counter = 0;
    boolean touched = false;
    int pendingAction = 0;
    int pointerX = 0;
    int pointerY = 0;
    float[] scales = {1.0F, 1.0F};
    int waitCount = 0;
    float zoom = 1.0F;
    int offsetX = 0;
    int offsetY = 0;
    boolean loaded = false;
    Actor[] actors = new Actor[64];
    int slideOffset;
    boolean[] flags;
    int[] avatarIds;
    StringBuffer textBuffer;
    boolean initialized;
    boolean dialogVisible;
    Controller controller;
    Animation firstAnimation;
    Animation secondAnimation;
    int pageIndex;
    int initStage;
    LogoState logoState;
    boolean dialogClosing;
    int dialogType;
    int pulse;
    int buttonPressed;
    int menuType;
    boolean dialogReady;
    int openProgress;
    int selectedIndex;
    short turnCount;
    byte dealer;
    byte winner;
    int timer;
    int bet;
    float badgeScale;
    boolean highlight;
    byte gameOverStage;
    int infoY;
    int infoX;
    int renderPath;
    int adsMode;
    int bannerHeight;
    boolean bannerHidden;
    boolean lowFps;
    int lowFpsFrames;
    ShangHaiBig2Lite activity;

    public final void onDrawFrame2(GL10 gl) {
        // While paused nothing is drawn or updated and GameUtils.frameCount stops advancing, so
        // every blink and bob keyed off it freezes too.
        if (paused) {
            return;  // stop keep update
        }

        // The shared canvas gets this frame's GL handle and an empty batch count before any draw
        // call below.
        engine.Canvas frameCanvas = canvas;
        frameCanvas.gl = gl;
        engine.Canvas.inFrame = true;
        frameCanvas.batchCount = 0;

        gl.glLoadIdentity();

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        // Client arrays and blending are switched on every frame, so no draw depends on GL state
        // left over from an earlier frame.
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnable(GL10.GL_BLEND);

        if (!paused) {
            if (initialized) {
                // Breaking out of this labelled block skips the type 99 check and the dialogReady
                // reset below. Types 96 and 60 to 69, and 9999 while closing, therefore keep
                // dialogReady unchanged.
                dialog:
                {
                    if (dialogVisible) {
                        int type = this.dialogType;
                        if (type == 9999) {
                            if (dialogClosing) {
                                break dialog;
                            }
                        } else {
                            if (type == 96) {
                                drawPanel();
                                break dialog;
                            }
                            if (type == 50) {
                                // shrink the dialog box step by step
                                if ((dialogCols -= 2) <= 0) {
                                    dialogCols = 0;
                                }
                                if ((dialogRows -= 2) <= 0) {
                                    dialogRows = 0;
                                }
                                // dialogCols and dialogRows count down by 2 per frame toward 0, so
                                // the drawn box of (16 - n) tiles of 18 px grows toward 16 x 16
                                // tiles (288 px). For example, 13 becomes 11, giving 5 * 18 = 90
                                // px, centred by (width - 90) >> 1.
                                int boxX = (engine.Canvas.width - (16 - dialogCols) * 18) >> 1;
                                int boxY = (engine.Canvas.height - (16 - dialogRows) * 18) >> 1;
                                int glyphX = boxX + 8;
                                int glyphY = boxY + 8;
                                canvas.drawGlyph('A', glyphX, glyphY, 0, 0, 0);
                                canvas.drawGlyph('測', glyphX, glyphY, 0, 0, 0);
                                AssetLoader.drawTileImage(boxX, boxY, 16 - dialogCols, 16 - dialogRows, 0, 15);
                                int textY = boxY + 18;
                                int textX = boxX + 18;
                                // The message text appears only once both counters have reached 0,
                                // that is, at full box size.
                                if (dialogCols == 0 && dialogRows == 0) {
                                    canvas.drawTextBlock(null, engine.Canvas.lineHeight + 1, 252, messageIndex, 0, textX, textY,
                                            engine.Canvas.rgb(248, 174, 0));
                                }
                            } else {
                                if (type >= 60 && type < 70) {
                                    int _progress_ly = (engine.Canvas.lineHeight * 2 + 96) / 24;

                                    engine.Sprite bg = SpriteLoader.loadImage(227);
                                    canvas.drawImage(bg, 0, 0);

                                    if (this.buttonPressed == 1) {
                                        engine.Sprite laserHeadSpriteOn = SpriteLoader.loadImage(231);
                                        // Pulse fades and enlarges the pressed sprite together.
                                        // With pulse 1 the alpha is 175 and the scale is 1.2.
                                        canvas.setAlpha(255 - pulse * 80);
                                        float scale = pulse * 0.2F + 1.0F;
                                        canvas.drawImageScaled(laserHeadSpriteOn, 387, layoutHeight - laserHeadSpriteOn.height() + 20, scale, scale);
                                        canvas.setAlpha(255);
                                    } else {
                                        engine.Sprite laserHeadSpriteOff = SpriteLoader.loadImage(230);
                                        canvas.drawImage(laserHeadSpriteOff, 387, layoutHeight - laserHeadSpriteOff.height() + 20);
                                    }

                                    // The connecting text shows only for type 61 while no button
                                    // is pressed.
                                    if (this.buttonPressed == 0 && this.dialogType == 61) {
                                        // Rows are sized to fit two text lines plus padding. With
                                        // lineHeight 24, (48 + 96) / 24 = 6 rows of 24 px, a 144
                                        // px box; 12 columns give the 288 px width that is centred
                                        // here.
                                        int boxRows = (engine.Canvas.lineHeight * 2 + 96) / 24;
                                        int boxY = (engine.Canvas.height - boxRows * 24) / 2;
                                        AssetLoader.drawTileImage((engine.Canvas.width - 288) / 2, boxY, 12, boxRows, 0, 18);
                                        int textY = boxY + 24;
                                        canvas.drawString("正在連線至", (engine.Canvas.width - engine.Canvas.stringWidth("正在連線至")) / 2,
                                                textY, engine.Canvas.rgb(250, 250, 250), engine.Canvas.rgb(0, 0, 0));
                                        String name = serverName;
                                        canvas.drawString(name, (engine.Canvas.width - engine.Canvas.stringWidth(name)) / 2,
                                                textY + engine.Canvas.lineHeight, engine.Canvas.rgb(250, 250, 250), engine.Canvas.rgb(0, 0, 0));
                                    }
                                    break dialog;
                                }
                                // Only types 0 to 20 take this branch; the other clauses exclude
                                // nothing inside that range.
                                if (type != 70 && (type < 80 || type >= 90) && type >= 0 && type <= 20) {
                                    if (dialogClosing) {
                                        finishDialog();
                                    } else {
                                        // grow the dialog box step by step
                                        int cols = dialogCols + 2;
                                        // Growth is 2 per frame, clamped to 13 columns by 12 rows.
                                        // From 0 the columns reach 13 on the 7th frame and the
                                        // rows reach 12 on the 6th.
                                        if (cols >= 13) {
                                            dialogCols = 13;
                                        } else if (cols < 13) {
                                            dialogCols = cols;
                                        }
                                        int rows = dialogRows + 2;
                                        if (rows >= 12) {
                                            dialogRows = 12;
                                        } else if (rows < 12) {
                                            dialogRows = rows;
                                        }
                                        int currentCols = dialogCols;
                                        // dialogReady is set only when both sizes are at their
                                        // maximum.
                                        if (currentCols >= 13 && dialogRows >= 12) {
                                            dialogReady = true;
                                        }
                                        int screenW = engine.Canvas.width;
                                        int screenH = engine.Canvas.height;
                                        int currentRows = dialogRows;
                                        // 234 and 216 are the full box size in pixels: 13 * 18 and
                                        // 12 * 18.
                                        int spareCols = (screenW - 234) / 18;
                                        int spareRows = (screenH - 216) / 18;
                                        AssetLoader.drawTileImage((screenW - currentCols * 18) >> 1, (screenH - currentRows * 18) >> 1,
                                                currentCols, currentRows, 0, 15);
                                        if (dialogReady && menuCount > 0) {
                                            throw null;
                                        }
                                    }
                                }
                            }
                        }
                        // Type 99 is finished on every frame it is seen, without drawing.
                        if (this.dialogType == 99) {
                            finishDialog();
                        }
                        // dialogReady is cleared on every visible frame that reaches here, so the
                        // grow branch must set it again each frame.
                        dialogReady = false;
                    }
                }

                switch (screen) {
                    case 11: {
                        if (phase != 0) {
                            // scrolling tiled background
                            engine.Canvas target = canvas;
                            engine.Sprite tile = SpriteLoader.loadImage(51);
                            // This is a ceiling division. With width 800 and a 64 px tile, 12
                            // columns cover 768 px, so a 13th is added.
                            int columns = engine.Canvas.width / tile.width();
                            if (engine.Canvas.width > tile.width() * columns) {
                                columns++;
                            }
                            int rows = engine.Canvas.height / tile.height();
                            if (engine.Canvas.height > tile.height() * rows) {
                                rows++;
                            }
                            // Masking with width - 1 wraps the scroll only if the tile size is a
                            // power of two. For example, with 64, 63 + 2 becomes 1.
                            GameUtils.scrollX = (GameUtils.scrollX + 2) & (tile.width() - 1);
                            int rowY = (GameUtils.scrollY + 2) & (tile.height() - 1);
                            GameUtils.scrollY = rowY;
                            // Both loops run count + 1 times, start 64 px left and above the
                            // screen, and step by 64. This covers the gap the scroll opens at the
                            // top and left edges.
                            while (rows >= 0) {
                                int drawY = (0xffff & rowY) - 64;
                                int offset = 0;
                                int remaining = columns;
                                while (remaining >= 0) {
                                    target.drawImage(tile, (0xffff & (GameUtils.scrollX + offset)) - 64, drawY);
                                    remaining--;
                                    offset += 64;
                                }
                                rows--;
                                rowY += 64;
                            }
                        }

                        switch (phase) {
                            case 0:
                                drawHud();
                                break;

                            case 1: {
                                int sub = subState;
                                if (sub != 2) {
                                    // subState 2 starts a one-tick timer and moves to 3; subState
                                    // 3 returns to 0 once the timer finishes.
                                    if (sub == 3 && frameTimer.isFinished()) {
                                        subState = 0;
                                    }
                                } else {
                                    frameTimer.start(1);
                                    subState = 3;
                                }
                                GameUtils.drawBackground(canvas, spriteLoader);
                                engine.Sprite title = SpriteLoader.loadImage(153);
                                canvas.setAlpha(255 - pulse * 80);
                                float scale = pulse * 0.2F + 1.0F;
                                canvas.drawImageScaled(title, engine.Canvas.width - 140, engine.Canvas.height - 50, scale, scale);
                                break;
                            }

                            case 6:
                                drawMenuOptions();
                                break;

                            case 10:
                                drawMenuRecords();
                                break;

                            case 11:
                                drawMenuHelp();
                                break;

                            case 12:
                                drawMenuAbout();
                                break;

                            case 14:
                                // The result screen is drawn only once subState is 3 or more.
                                if (subState == 0 || subState < 3) {
                                    break;
                                }
                                drawMenuResult();
                                break;

                            case 15:
                                drawMenuSettings();
                                break;

                            default:
                                break;
                        }
                        break;
                    }

                    case 12: {
                        if (phase != 0 || subState >= 2) {
                            if (gameOverStage > 0) {
                                drawGameOver();
                                break;
                            }
                            int[] playerX = {2, 200, 350};
                            engine.Sprite tableImage = SpriteLoader.loadImage(11);
                            canvas.drawImage(tableImage, 0, -100);
                            // Seat offsets are indexed by rank - 1, so every active slot needs a
                            // rank of at least 1.
                            for (int i = 0; i < 4; i++) {
                                if (playerSlots[i].isActive()) {
                                    GameUtils.prepare(playerSlots[i].cards);
                                    PlayerSlot slot = playerSlots[i];
                                    int rank = slot.rank;
                                    drawHand(slot.cards, slot.x + SeatLayout.offsetX[rank - 1][i],
                                            slot.y + SeatLayout.offsetY[rank - 1][i] + 30, 0);
                                }
                            }
                            engine.Sprite panelTop = SpriteLoader.loadImage(191);
                            engine.Sprite panelBottom = SpriteLoader.loadImage(192);
                            canvas.drawImage(panelTop, 0, engine.Canvas.height - panelTop.height() - panelBottom.height() + 70);
                            canvas.drawImage(panelBottom, 0, engine.Canvas.height - panelBottom.height() + 70);
                            engine.Sprite plate = SpriteLoader.loadImage(73);
                            canvas.drawImage(plate, infoX, 205);
                            engine.Sprite plateFrame = SpriteLoader.loadImage(83);
                            canvas.drawImage(plateFrame, infoX, 200);
                            SpriteLoader.drawIcon(15, 15, infoX + 5, 170, 0);
                            GameUtils.drawNumber(infoX + 15, 202, 2, scores[0], 1, canvas, spriteLoader);
                            engine.Sprite avatars = SpriteLoader.loadImage(19);
                            // The avatar sheet holds four frames side by side, and avatar ids are
                            // 1-based.
                            canvas.drawSprite(avatars, avatarIds[2] - 1, avatars.width() >> 2, avatars.height(), infoX - 18, 170);

                            // the loop counter is reused below as a coordinate
                            int pos;
                            for (pos = 0; pos < 3; pos++) {
                                engine.Sprite seatPlate = SpriteLoader.loadImage(73);
                                canvas.drawImage(seatPlate, playerX[pos], this.infoY + 2);
                                engine.Sprite seatFrame = SpriteLoader.loadImage(83);
                                canvas.drawImage(seatFrame, playerX[pos], this.infoY - 3);
                                GameUtils.drawNumber(playerX[pos] + 13, this.infoY, 2, scores[pos + 1], 1, canvas, spriteLoader);
                                engine.Sprite faces = SpriteLoader.loadImage(19);
                                canvas.drawSprite(faces, playerSlots[pos].avatarId - 1, faces.width() >> 2, faces.height(),
                                        playerX[pos] - 1, this.infoY - 30);
                                engine.Sprite ranks = SpriteLoader.loadImage(90);
                                // The rank strip holds one 68 x 24 cell per rank, stacked
                                // vertically.
                                canvas.drawSpriteEx(ranks, 0, (playerSlots[pos].rank - 1) * 24, 68, 24, playerX[pos] + 18, this.infoY - 30);
                            }

                            // pos can be changed here and in the arrow code; otherwise it keeps 3
                            // from the loop above.
                            if (phase == 1) {
                                int sub = subState;
                                if (sub != 0) {
                                    if (sub == 1) {
                                        engine.Sprite playerName = SpriteLoader.loadImage(57);
                                        pos = (engine.Canvas.height >> 1) - 15;
                                        int mX = (engine.Canvas.width - (playerName.width() >> 1)) >> 1;
                                        int wenyear;
                                        // From openProgress 10 on, the two halves of the sprite
                                        // slide apart by 32 px per step. At 12 each half is 64 px
                                        // from centre, the top half to the left and the bottom
                                        // half to the right.
                                        if (openProgress >= 10) {
                                            wenyear = (openProgress - 10) << 5;
                                        } else {
                                            wenyear = 0;
                                        }
                                        canvas.drawSprite(playerName, 0, playerName.width() >> 1, playerName.height(), mX - wenyear, pos);
                                        canvas.drawSprite(playerName, 1, playerName.width() >> 1, playerName.height(), mX + wenyear,
                                                playerName.height() + pos);
                                    }
                                } else {
                                    int mY = (engine.Canvas.height >> 1) - 40;
                                    int screenW = engine.Canvas.width;
                                    int mX = (screenW - 240) >> 1;
                                    drawBox((screenW - 216) >> 1, mY, 9, 3, 77);
                                    pos = mY + 4;
                                    // Rounds up to 9 use a single 30 x 28 frame indexed by
                                    // roundNumber.
                                    if (roundNumber <= 9) {
                                        engine.Sprite playerName = SpriteLoader.loadImage(45);
                                        canvas.drawSpriteEx(playerName, 0, 0, 28, 34, mX + 32 + 40, pos + 12);
                                        playerName = SpriteLoader.loadImage(65);
                                        int textY = pos + 16;
                                        canvas.drawImage(playerName, mX + 96 + 40, textY);
                                        playerName = SpriteLoader.loadImage(43);
                                        canvas.drawSprite(playerName, roundNumber, 30, 28, mX + 64 + 40, textY);
                                    } else {
                                        engine.Sprite playerName = SpriteLoader.loadImage(45);
                                        int iconX = androidx.activity.result.a_2.a(mX, 32, 40, -16);
                                        int textY = pos + 16;
                                        canvas.drawSpriteEx(playerName, 0, 0, 28, 34, iconX, textY);
                                        playerName = SpriteLoader.loadImage(65);
                                        canvas.drawImage(playerName, mX + 96 + 40 + 16, textY);
                                        playerName = SpriteLoader.loadImage(43);
                                        int digitX = mX + 64 + 40;
                                        // From round 10, two frames are drawn 28 px apart, and the
                                        // icon and label move 16 px to make room.
                                        if (roundNumber < 19) {
                                            canvas.drawSprite(playerName, 9, 30, 28, digitX - 12, textY);
                                            canvas.drawSprite(playerName, roundNumber - 10, 30, 28, digitX + 16, textY);
                                        } else {
                                            canvas.drawSprite(playerName, 1, 30, 28, digitX - 16, textY);
                                            canvas.drawSprite(playerName, 9, 30, 28, digitX + 16, textY);
                                        }
                                    }
                                }
                            }

                            TileSet.drawAll(canvas, spriteLoader, tileSets);
                            drawEffects();
                            // subState 22 starts the game-over display once. After that,
                            // gameOverStage > 0 sends every later frame straight to drawGameOver.
                            if (subState == 22 && gameOverStage == 0) {
                                gameOverStage = 1;
                                drawGameOver();
                            }
                            if (slideOffset > 0) {
                                engine.Sprite tile = SpriteLoader.loadImage(28);
                                int slide = slideOffset;
                                // The offset is clamped so the tile slides in from the left edge
                                // and stops fully on screen. With a 100 px tile and slide 40, it
                                // is drawn at x = -60.
                                int rrr = slide > tile.width() ? tile.width() : slide;
                                canvas.drawImage(tile, rrr - tile.width(), engine.Canvas.height - tile.height());
                            }
                            animatedBar.draw(canvas, spriteLoader);
                            firstAnimation.draw();
                            secondAnimation.draw();
                            if (phase == 7 && turnState > 0 && hintMode != 0) {
                                handAnalyzer.draw(canvas, spriteLoader, pulse, highlight);
                            }
                            if (phase == 7) {
                                engine.Sprite badge = SpriteLoader.loadImage(316);
                                canvas.drawImageScaled(badge, layoutWidth - badge.width(), 3, this.badgeScale, this.badgeScale);
                                canvas.setAlpha(150);
                                engine.Sprite pointer = SpriteLoader.loadImage(338);
                                // blinking pointer
                                canvas.drawFrame(pointer, 1, 30, 38, (layoutWidth >> 1) - 20, ((GameUtils.frameCount & 4) >> 2) + 170, 4194304);
                                canvas.setAlpha(255);
                                // The 8 x 5 tiles of 24 px give a centred 192 x 120 box.
                                if (turnState == 500) {
                                    AssetLoader.drawTileImage((engine.Canvas.width - 192) / 2, (engine.Canvas.height - 120) / 2, 8, 5, 0, 18);
                                    canvas.drawString("不符合出牌規則",
                                            (engine.Canvas.width - engine.Canvas.stringWidth("不符合出牌規則")) / 2,
                                            (engine.Canvas.height - engine.Canvas.lineHeight) / 2,
                                            engine.Canvas.rgb(250, 250, 250), engine.Canvas.rgb(0, 0, 255));
                                }
                            }
                            // The arrows are drawn only in turn state 2 after the analyzer step
                            // passes 5.
                            if (turnState != 2 || handAnalyzer.step <= 5) {
                                break;
                            }
                            int turn = turnInfo[0];
                            int last = triple.first;
                            int rightX;
                            if (turn == last) {
                                pos = engine.Canvas.width;
                                rightX = pos - 7 - 3;
                            } else {
                                rightX = 0;
                            }
                            // These checks run in order, so a later matching branch overrides both
                            // x values set by an earlier one.
                            if (turn > 4 && turn < last) {
                                rightX = engine.Canvas.width - 7 - 3;
                                pos = 3;
                            }
                            if (turn == 4) {
                                rightX = engine.Canvas.width + 7;
                                pos = 3;
                            }
                            engine.Sprite arrows = SpriteLoader.loadImage(10);
                            canvas.drawSprite(arrows, 0, 7, 12, pos + ((GameUtils.frameCount & 4) >> 2), handAnalyzer.y + 2);
                            // ~(frameCount & 4) >> 2 is -1 or -2 while the left arrow gets 0 or 1.
                            // The two arrows therefore bob in opposite directions.
                            canvas.drawSprite(arrows, 1, 7, 12, rightX + (~(GameUtils.frameCount & 4) >> 2), handAnalyzer.y + 2);
                        }
                        break;
                    }

                    case 13:
                        drawEnding();
                        break;

                    default:
                        break;
                }
            } else {
                // Init advances one stage per frame through 0 and 1. Stage 2 waits for logo flag
                // bit 1; stage 3 and beyond do nothing here.
                switch (this.initStage) {
                    case 0: {
                        Log.d("StudioLogo", "from studio logo:");
                        logoState = new LogoState();
                        LogoState.timer = 0;
                        LogoState.state = 0;
                        LogoState.flags = 0;
                        LogoState.alpha = 255;
                        AdManager ads = adManager;
                        // The static flag is set before the thread starts, so later frames and
                        // other Game instances never start a second init thread.
                        if (ads.adsEnabled && ads.networkAvailable && !AdManager.initThreadStarted) {
                            AdManager.initThreadStarted = true;
                            new AdInitThread(ads).start();
                        }
                        this.initStage = 1;
                        break;
                    }
                    case 1: {
                        effectPlayer.play(0, false, false);
                        AdManager ads = adManager;
                        if (ads.adsEnabled && !AdManager.loadThreadStarted) {
                            AdManager.loadThreadStarted = true;
                            new AdLoadThread(ads).start();
                        }
                        this.initStage = 2;
                        break;
                    }
                    case 2:
                        // Bit 1 is set only when the logo's fade back in completes.
                        if ((LogoState.flags & 1) != 0) { // logo animation completed
                            adManager.loadInterstitial();
                            this.initStage++;
                        }
                        break;
                    default:
                        break;
                }

                if (logoState != null) {
                    engine.Canvas target = canvas;
                    int startFlags = LogoState.flags;

                    // 16777215 is 0xFFFFFF, so the logo sits on white.
                    target.clear(0, 0, engine.Canvas.screenWidth, engine.Canvas.screenHeight, 16777215);

                    switch (LogoState.state) {
                        case 0:
                            LogoState.state = 10;
                            LogoState.alpha = 255;
                            break;
                        case 10: // black overlay fades out
                            // In steps of 30 the overlay goes from 255 to 0 in 9 frames (255 - 270
                            // is clamped to 0), then holds for 30 frames.
                            if ((LogoState.alpha -= 30) <= 0) {
                                LogoState.alpha = 0;
                                LogoState.state = 20;
                                LogoState.timer = 30;
                            }
                            break;
                        case 20: // hold
                            if (--LogoState.timer <= 0) {
                                LogoState.state = 30;
                            }
                            break;
                        case 30: // black overlay fades back in
                            // The fade back in also takes 9 frames. A 30-frame hold then leads to
                            // state 100, which no case handles, so the logo stays black.
                            if ((LogoState.alpha += 30) >= 255) {
                                LogoState.alpha = 255;
                                LogoState.state = 35;
                                LogoState.timer = 30; // Delay before transition
                                LogoState.flags |= 1;
                            }
                            break;
                        case 35: // hold before finishing
                            if (--LogoState.timer <= 0) {
                                LogoState.state = 100;
                            }
                            break;
                        default:
                            break;
                    }

                    engine.Sprite nFlag = SpriteLoader.loadImage(1);
                    if (nFlag != null) {
                        target.drawImage(nFlag, (engine.Canvas.screenWidth - nFlag.width()) / 2,
                                (engine.Canvas.screenHeight - nFlag.height()) / 2);
                    }

                    target.setAlpha(LogoState.alpha);
                    // The fill colour is black, with LogoState.alpha in the top byte.
                    target.fillRect(0, 0, engine.Canvas.screenWidth, engine.Canvas.screenHeight, LogoState.alpha << 24 | 0 | 0 | 0);
                    target.setAlpha(255);

                    int currentFlags = LogoState.flags;
                    // While bit 2 is clear, each zero entry advances the index and restarts a
                    // 30-frame timer. Eight in a row set bit 2 and reset the index. A non-zero
                    // entry counts the timer down and resets the index to 0 when it runs out.
                    if ((currentFlags & 2) == 0) {
                        if (LogoState.sequence[LogoState.sequenceIndex] == 0) {
                            int next = LogoState.sequenceIndex = LogoState.sequenceIndex + 1;
                            LogoState.sequenceTimer = 30;
                            if (next == 8) {
                                LogoState.flags = currentFlags | 2;
                                LogoState.sequenceIndex = 0;
                            }
                        } else {
                            if (LogoState.sequenceTimer > 0) {
                                LogoState.sequenceTimer--;
                            }
                            if (LogoState.sequenceTimer == 0) {
                                LogoState.sequenceIndex = 0;
                            }
                        }
                    }
                }
            }

            if (screen == 12) {
                int currentPhase = phase;
                if (currentPhase == 8) {
                    canvas.setAlpha(200);
                    // -939524096 is 0xC8000000, black at alpha 200, matching the setAlpha call.
                    canvas.fillRect(0, 0, engine.Canvas.screenWidth, engine.Canvas.screenHeight, -939524096);
                    canvas.setAlpha(255);

                    int type = menuType;
                    if (type == 10 || type == 20) {
                        int[] _menu_table_row = new int[]{0, 2, 1, 4};

                        // The menu opens by 2 rows of 24 px per frame up to 12. Items appear only
                        // once dialogReady is set at full height.
                        int progress = openProgress + 2;
                        if (progress >= 12) {
                            openProgress = 12;
                            dialogReady = true;
                        } else if (progress < 12) {
                            openProgress = progress;
                        }

                        // The panel starts at x = -24 with width / 24 + 4 columns, so it runs past
                        // both edges. At width 800 that is 37 columns, covering -24 to 864.
                        int _menu_ly = engine.Canvas.width / 24 + 4;
                        int screenH = engine.Canvas.height;
                        int rows = openProgress;
                        int menuTop = (screenH - rows * 24) >> 1;
                        int menu_y = menuTop + 16;
                        AssetLoader.drawTileImage(-24, menuTop, _menu_ly, rows, 0, 18);

                        if (dialogReady) {
                            int i = 0;
                            while (i < menuCount) {
                                // Menu item images are consecutive ids from 168, one per item.
                                engine.Sprite menuItem = SpriteLoader.loadImage(i + 168);
                                int row = _menu_table_row[i];
                                if (selectedIndex == i) {
                                    canvas.setAlpha(255 - pulse * 80);
                                    float scale = pulse * 0.2F + 1.2F;
                                    // Items are 62 px apart, counting the 60 px step plus i * 2.
                                    // Item 2 sits at menuTop + 16 + 120 + 4 + 2 = menuTop + 142.
                                    canvas.drawImageScaled(menuItem, 20, i * 2 + menu_y + 2, scale, scale);
                                    canvas.setAlpha(255);
                                } else {
                                    canvas.drawImage(menuItem, 20, i * 2 + menu_y + 2);
                                }
                                i++;
                                menu_y += 60;
                            }
                        }
                    }
                } else if (currentPhase == 18) {
                    drawPanel();
                }
            }
            frameTimer.update();
        }

        // Game logic runs after drawing, so each frame shows the state from the previous update.
        GameUtils.frameCount++;
        update();

        if (adsMode != 0) {
            bannerHeight = adManager.bannerHeight;
            // toggle the banner at most every few seconds
            if ((System.currentTimeMillis() - lastBannerTime) / 1000L % 60L > 10L) {
                AdManager ads = adManager;
                // The banner is not toggled while an interstitial is showing.
                if (!(ads.adsEnabled && ads.interstitialShowing)) {
                    if (ads.bannerViewReady < 3 && !this.bannerHidden) {
                        ads.scheduleShowBanner();
                        canvas.setTopOffset(bannerHeight);
                    } else {
                        ads.scheduleHideBanner();
                        canvas.setTopOffset(0);
                    }
                    lastBannerTime = System.currentTimeMillis();
                }
            }
            AdManager ads = adManager;
            if (ads.adsEnabled && ads.networkAvailable && ads.bannerViewReady != 0 && ads.bannerLoaded) {
                // hide the banner for good once the frame rate stays low
                if (fpsMeter.getFps() < 8) {
                    lowFpsFrames++;
                }
                if (lowFpsFrames > 30) {
                    lowFps = true;
                    lowFpsFrames = 0;
                }
                this.bannerHidden = false;
                if (lowFps) {
                    this.bannerHidden = true;
                }
                if (ads.bannerViewReady < 3 && !this.bannerHidden) {
                    canvas.setTopOffset(bannerHeight);
                } else {
                    ads.scheduleHideBanner();
                    canvas.setTopOffset(0);
                }
            } else {
                canvas.setTopOffset(0);
            }
        }
    }
}
