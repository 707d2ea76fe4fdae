package com.dalrevan.ShangHaiBig2Lite;

import android.app.ProgressDialog;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.opengles.GL10;

import com.dalrevan.ShangHaiBig2Lite.Image;
import com.dalrevan.ShangHaiBig2Lite.InputController;
import engine.SoundPlayer;
import com.dalrevan.ShangHaiBig2Lite.SpriteRenderer;

public final class GameRenderer implements GLSurfaceView.Renderer {
    static final int[][] layoutTable;
    static final int[] cardRankMap;
    public static boolean gamePaused = false;
    static final int[] groupSizeTable;
    public static boolean isPaused = false;
    public static boolean logoShown = false;
    static SoundPlayer soundPlayer = new SoundPlayer();
    static byte[] soundFlags;
    static int screenWidth;
    static int screenHeight;
    static InputController keyInput = new InputController();
    static SpriteRenderer canvas = new SpriteRenderer();
    static SpriteLoader imageBank = new SpriteLoader();
    static int screenState;
    public static boolean paused = false;
    public static int defaultAction;
    static HandAnalyzer solver;
    static int[] cardRank;
    static int[] cachedIndices;
    static FrameTimer delayTimer = new FrameTimer();
    static int phase;
    static int lastSelection;
    public ProgressDialog loadingDialog;
    int waitFrames;
    public int frameRate = 1;
    int frameCount = 0;
    private long frameIntervalNanos = 1000000000 / 30;
    long lastFrameTime = 0;
    boolean paused2 = false;
    byte animStep = 3;
    int offsetX = 0;
    int offsetY = 0;
    boolean animating = false;
    int delayCounter = 0;
    boolean showingBack;
    DialogBox displayView;
    final int[] buttonIds;
    final int[] buttonLayers;
    final int[] buttonSprites;
    final int[] buttonHeights;
    final int[] buttonOffsetY;
    int dealerSeat2;
    int activeSeat2;
    LogoState field;
    short[] shortBuffer2;
    short bonus;
    byte byteFlag;
    int buttonId;
    boolean dirty2;
    int flagCount;
    boolean dimmed;
    ShangHaiBig2Lite activity;

    // Returns 1 when the first hand ranks higher, 2 when the second does, 0 when undecided.
    static int compareHands(int[] cards1, int[] cards2, int handLength) {
        // Group buffers are indexed by the values in cardRankMap, 30 card slots per group type;
        // the counts say how many groups of each type analyze found.
        int[][] groupsA = new int[9][30];
        int[] countsA = new int[9];
        int[][] groupsB = new int[9][30];
        int[] countsB = new int[9];
        int[] scratch = new int[13];

        // Both calls share one scratch array, so the second analysis starts from whatever the
        // first left in it.
        solver.analyze(cards1, handLength, handLength, groupsA, countsA, 20, scratch);
        solver.analyze(cards2, handLength, handLength, groupsB, countsB, 20, scratch);

        // Slot 0 is set for the first hand and slot 1 for the second, only for 5-card hands
        // holding any group of types 3 to 7.
        int[] thriceBonus = new int[2];
        for (int i = 3; i < 8; i++) {
            if (handLength == 5 && countsA[cardRankMap[i]] > 0) {
                thriceBonus[0] = 1;
            }
            if (handLength == 5 && countsB[cardRankMap[i]] > 0) {
                thriceBonus[1] = 1;
            }
        }

        // Highest group type the tiebreak loop starts from: 2 after the 3-card paths, 7 after the
        // 5-card path, and 0 otherwise, so only type 0 is then checked.
        int priority = 0;

        if (handLength == 3 && handLength == 3) {
            // Types 2 down to 0: the first type present in either hand decides by count, and equal
            // counts fall through to the card-level tiebreak.
            for (int i = 2; i >= 0; i--) {
                int cardIdx = cardRankMap[i];
                int ca = countsA[cardIdx];
                int cb = countsB[cardIdx];
                if (ca + cb > 0) {
                    if (ca > cb) {
                        return 1;
                    } else if (ca < cb) {
                        return 2;
                    } else {
                        break;
                    }
                }
            }
            priority = 2;
        } else if ((handLength == 3 || handLength == 2) &&
                (handLength == 5 || handLength == 4 || handLength == 2)) {
            // Here the second hand holding a type 3 to 7 group wins at once.
            if (thriceBonus[1] > 0) {
                return 2;
            } else if (thriceBonus[1] == 0) {
                for (int i = 2; i >= 0; i--) {
                    int cardIdx = cardRankMap[i];
                    int ca = countsA[cardIdx];
                    int cb = countsB[cardIdx];
                    if (ca + cb > 0) {
                        if (ca > cb) {
                            return 1;
                        } else if (ca < cb) {
                            return 2;
                        } else {
                            break;
                        }
                    }
                }
            }
            priority = 2;
        } else if (handLength == 5 && handLength <= 5) {
            int ta = thriceBonus[0] + thriceBonus[1];
            if (ta > 0) {
                if (thriceBonus[0] > thriceBonus[1]) {
                    return 1;
                } else if (thriceBonus[0] < thriceBonus[1]) {
                    return 2;
                }
            } else if (ta == 0) {
                // Unlike the other paths, equal counts do not stop this scan; lower types are
                // still compared.
                for (int i = 2; i >= 0; i--) {
                    int cardIdx = cardRankMap[i];
                    int ca = countsA[cardIdx];
                    int cb = countsB[cardIdx];
                    if (ca + cb > 0) {
                        if (ca > cb) {
                            return 1;
                        } else if (ca < cb) {
                            return 2;
                        }
                    }
                }
            }
            priority = 7;
        }

        // Types absent from both hands are skipped, and more groups of a type wins. Equal nonzero
        // counts always end in the switch, so only the first such type is compared card by card.
        for (int tiebreakType = priority; tiebreakType >= 0; tiebreakType--) {
            int cardRankVal = cardRankMap[tiebreakType];
            int ca = countsA[cardRankVal];
            int cb = countsB[cardRankVal];
            if (ca + cb <= 0) {
                continue;
            }
            if (ca > cb) {
                return 1;
            } else if (ca < cb) {
                return 2;
            }

            // equal group counts: decide by the deciding card of each group
            switch (tiebreakType) {
                case 3:
                case 7: {
                    // Types 3 and 7 compare the first card of the group, or the fifth (slot 4)
                    // when neither first card has index 1, so these groups hold at least five
                    // cards.
                    int[] arr1a = groupsA[cardRankVal];
                    int repIdxA = arr1a[0];
                    int repCardA = cards1[repIdxA];
                    int[] arr1b = groupsB[cardRankVal];
                    int repIdxB = arr1b[0];
                    int repCardB = cards2[repIdxB];
                    int repRankA = cachedIndices[repCardA];
                    // An index of 1 beats every other index here. Among the fifth cards a higher
                    // nonzero index wins, and 0 beats any nonzero one.
                    if (repRankA != 1 && cachedIndices[repCardB] != 1) {
                        int extraIdxA = arr1a[4];
                        int extraCardA = cards1[extraIdxA];
                        int extraIdxB = arr1b[4];
                        int extraCardB = cards2[extraIdxB];
                        int extraRankA = cachedIndices[extraCardA];
                        int extraRankB = cachedIndices[extraCardB];
                        if (extraRankA == extraRankB) {
                            // Same index: the higher cardRank wins, and the first hand takes an
                            // exact tie.
                            if (cardRank[extraCardA] < cardRank[extraCardB]) return 2;
                            return 1;
                        } else if (extraRankA != 0 && extraRankB != 0) {
                            if (extraRankA < extraRankB) return 2;
                            return 1;
                        } else if (extraRankA == extraRankB) {
                            if (cardRank[extraCardA] < cardRank[extraCardB]) return 2;
                            return 1;
                        } else if (extraRankA != 0 && extraRankB == 0) {
                            return 2;
                        } else if (extraRankA == 0 && extraRankB != 0) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                    int repRankB = cachedIndices[repCardB];
                    if (repRankA == repRankB) {
                        if (cardRank[repCardA] < cardRank[repCardB]) return 2;
                        return 1;
                    } else if (repRankA != 1 && repRankB == 1) {
                        return 2;
                    } else if (repRankA == 1 && repRankB != 1) {
                        return 1;
                    } else {
                        return 0;
                    }
                }

                case 0:
                case 2:
                case 5:
                case 6: {
                    int repIdxA;
                    int repIdxB;
                    // Types 0 and 2 use the last card of the group (a size of 3 picks slot 2);
                    // types 5 and 6 use the first.
                    if (tiebreakType != 5 && tiebreakType != 6) {
                        int groupSize = groupSizeTable[tiebreakType];
                        repIdxA = groupsA[cardRankVal][groupSize - 1];
                        repIdxB = groupsB[cardRankVal][groupSize - 1];
                    } else {
                        repIdxA = groupsA[cardRankVal][0];
                        repIdxB = groupsB[cardRankVal][0];
                    }
                    int repCardA = cards1[repIdxA];
                    int repCardB2 = cards2[repIdxB];
                    int repRankA = cachedIndices[repCardA];
                    int repRankB = cachedIndices[repCardB2];
                    if (repRankA == repRankB) {
                        if (cardRank[repCardA] < cardRank[repCardB2]) return 2;
                        return 1;
                    } else if (repRankA >= 2 && repRankB >= 2) {
                        if (repRankA < repRankB) return 2;
                        return 1;
                    } else {
                        if (repRankA == 0 && repRankB == 1) return 2;
                        if (repRankA == 1 && repRankB == 0) return 1;
                        if (repRankA >= 2 && repRankB < 2) return 2;
                        if (repRankA < 2 && repRankB >= 2) return 1;
                        return 0;
                    }
                }

                default:
                    return 0;
            }
        }

        // no group decided the hands: compare their first cards
        int firstCardA = cards1[0];
        int firstCardB = cards2[0];
        int firstRankA = cachedIndices[firstCardA];
        int firstRankB = cachedIndices[firstCardB];
        // Same order as the group tiebreak: index 1 first, then 0, then higher indices of 2 or
        // more; equal indices go to the higher cardRank, with the first hand winning ties.
        if (firstRankA == firstRankB) {
            if (cardRank[firstCardA] >= cardRank[firstCardB]) return 1;
            return 2;
        } else if (firstRankA >= 2 && firstRankB >= 2) {
            if (firstRankA >= firstRankB) return 1;
            return 2;
        } else if (firstRankA == 1 || firstRankB != 1) {
            if (firstRankA == 1 && firstRankB != 1) {
                return 1;
            } else if (firstRankA < 2 || firstRankB >= 2) {
                if (firstRankA < 2 && firstRankB >= 2) return 1;
                return 0;
            } else {
                return 2;
            }
        } else {
            return 2;
        }
    }

    /**
     * Fills four parallel arrays for buttons 0 to 8, so each needs at least nine entries. Buttons
     * 1 to 4 are placed from the right edge, 6 and 8 copy button 3, 5 copies 4, and 7 is centred
     * with a size of width by width.
     */
    static void setupButtonLayout(int[] lefts, int[] tops, int[] widths, int[] heights) {
        initKeyInput();
        lefts[0] = 67;
        int height = SpriteRenderer.height;
        tops[0] = androidx.activity.result.a_2.a(height, -100, 15, 18);
        heights[0] = 130;
        widths[0] = 130;
        int width = SpriteRenderer.width;
        lefts[1] = width - 51 + 9;
        tops[1] = androidx.activity.result.a_2.a(height, -143, 15, 28);
        widths[1] = 37;
        heights[1] = 47;
        lefts[2] = width - 146 + 31;
        int rowTop = tops[2] = androidx.activity.result.a_2.a(height, -68, 15, 16);
        widths[2] = 37;
        heights[2] = 43;
        lefts[3] = width - 260 + 65;
        tops[3] = rowTop;
        widths[3] = 37;
        heights[3] = 43;
        lefts[8] = lefts[6] = lefts[3];
        tops[8] = tops[6] = tops[3];
        widths[8] = widths[6] = widths[3];
        heights[6] = 43;
        heights[8] = 43;
        lefts[4] = width - 39;
        tops[4] = 25;
        heights[4] = 60;
        widths[4] = 60;
        lefts[5] = lefts[4];
        tops[5] = tops[4];
        widths[5] = widths[4];
        heights[5] = heights[4];
        lefts[7] = width / 2;
        tops[7] = height / 2;
        heights[7] = width;
        widths[7] = width;
    }

    /**
     * Eight entries; code 10 appears at both slot 4 and slot 7.
     */
    static void initKeyInput() {
        keyInput.setKeyMap(new int[]{12, 14, 7, 17, 10, 8, 16, 10});
    }

    static void drawObject(SpriteData sprite, int x, int y, int layerIndex) {
        if (sprite == null) return;
        int dx = 0, dy = 0, dz = 0;

        // Layer 0 means no offset; layer n reads layoutTable[n - 1], so n must not exceed the
        // table length.
        if (layerIndex > 0) {
            int[] offset = layoutTable[layerIndex - 1];
            dx = offset[0];
            dy = offset[1];
            dz = offset[2];
        }

        // A hitLeft above 1000 selects a sprite id instead of an image, e.g. 1005 draws sprite 5.
        if (sprite.hitLeft > 1000) {
            imageBank.drawSprite(sprite.hitLeft - 1000, sprite.hitTop, x + sprite.sizeW, y + sprite.sizeH, sprite.posY);
        } else {
            // Bit 8 is checked before bit 2, so it wins when both are set.
            if ((sprite.flipFlags & 8) != 0) {
                imageBank.drawImageEx(sprite.hitLeft, sprite.hitRight, sprite.hitBottom, sprite.offsetX, sprite.offsetY,
                        x + sprite.sizeW, y + sprite.sizeH, sprite.posY);
            } else if ((sprite.flipFlags & 2) != 0) {
                // For bit 2 the source row is hitTop times offsetY.
                imageBank.drawImageEx(sprite.hitLeft, 0, sprite.hitTop * sprite.offsetY, sprite.offsetX, sprite.offsetY,
                        x + sprite.sizeW, y + sprite.sizeH, sprite.posY);
            } else {
                imageBank.drawImageMode(sprite.hitLeft, sprite.hitTop, sprite.offsetX, sprite.offsetY,
                        x + sprite.sizeW, y + sprite.sizeH,
                        0, sprite.posY);
            }
        }
    }

    static void drawSeatIcon(int x, int y, int playerType, SpriteRenderer canvas, SpriteLoader imageBank) {
        // playerType must be 0 to 4; it indexes this table and picks the switch case.
        int[] spriteIds = new int[]{10, 47, 46, 10, 46};
        int spriteId = spriteIds[playerType];
        Image seatImage = imageBank.loadImage(spriteId);
        int tick = GameUtils.mode;
        // Bits 1 and 2 of the tick give 0 to 3, mapped to offsets 0, 1, 2, 1; tick 6 gives step 3
        // and an offset of 1.
        int bob = (tick & 6) >> 1;
        int[] bounce = new int[]{0, 1, 2, 1};
        bob = bounce[bob % bounce.length];
        switch (playerType) {
            case 0:
                canvas.drawFrame(seatImage, 1, 11, 9, x + bob + 3, y - 2);
                break;
            case 1:
                canvas.drawFrame(seatImage, tick & 7, 20, 21, x + bob, y - 6);
                break;
            case 2:
                canvas.drawRegion(seatImage, 0, 20, 26, 20, x, y + bob);
                break;
            case 3:
                canvas.drawFrame(seatImage, 0, 20, 26, x + bob, y);
                // Type 3 also draws a second frame 100 pixels from the right edge.
                canvas.drawFrame(seatImage, 1, 20, 26, screenWidth - 100 + bob, y);
                break;
            case 4:
                canvas.drawRegion(seatImage, 0, 0, 9, 11, x, y + bob);
                break;
        }
    }

    // Draws a framed panel of 24x24 tiles: corners, edges, then the filled interior.
    static void drawPanel(int x, int y, int cols, int rows, int spriteId) {
        Image panel = imageBank.loadImage(spriteId);
        if (panel == null) {
            return;
        }

        // cols and rows should be at least 2; with 1 the far corners land on the near ones. With
        // cols 4, x2 is x + 72 and two top edge tiles are drawn.
        int x2 = x + (cols - 1) * 24;
        int y2 = y + (rows - 1) * 24;

        int i, ix;

        // Frames form a 3x3 set: 0, 2, 6 and 8 are corners, 1 and 7 horizontal edges, 3 and 5
        // vertical edges.
        canvas.drawFrameTransformed(panel, 0, 24, 24, x, y, 0);
        canvas.drawFrameTransformed(panel, 2, 24, 24, x2, y, 0);
        canvas.drawFrameTransformed(panel, 6, 24, 24, x, y2, 0);
        canvas.drawFrameTransformed(panel, 8, 24, 24, x2, y2, 0);

        ix = x + 24;
        for (i = 1; i < cols - 1; i++) {
            canvas.drawFrameTransformed(panel, 1, 24, 24, ix, y, 0);
            canvas.drawFrameTransformed(panel, 7, 24, 24, ix, y2, 0);
            ix += 24;
        }

        int iy = y + 24;
        for (i = 1; i < rows - 1; i++) {
            canvas.drawFrameTransformed(panel, 3, 24, 24, x, iy, 0);
            canvas.drawFrameTransformed(panel, 5, 24, 24, x2, iy, 0);
            iy += 24;
        }

        int startX = x + 24;
        int startY = y + 24;
        iy = startY;
        for (i = 1; i < rows - 1; i++) {
            ix = startX;
            for (int j = 1; j < cols - 1; j++) {
                // The interior comes from a region at x 86 of the image, not from frame 4.
                canvas.drawRegionTransformed(panel, 86, 0, 24, 24, ix, iy, 0);
                ix += 24;
            }
            iy += 24;
        }
    }

    public final void startGame() {
        screenState = 0;
        setPlayState(3);
        paused = true;
        refreshScreen();

        soundPlayer.reset();
        isPaused = false;
        gamePaused = false;
        // Stream 3 is the music stream; its volume is taken from animStep, 3 by default, with no
        // flags, so no volume UI is shown.
        ShangHaiBig2Lite.audioManager.setStreamVolume(3, (int) (this.animStep), 0);
    }

    final void drawSelection() {
        // A flag of 1 moves to 2 on the next draw.
        if (this.flagCount == 1) {
            this.flagCount = 2;
        }

        // The on-screen pad is drawn only while animating with the timer in state 10.
        if (this.animating && delayTimer.state == 10) {
            int centerX = SpriteRenderer.buttonX[0];
            int centerY = SpriteRenderer.buttonY[0];
            int savedTranslateX = SpriteRenderer.translateX;
            int savedViewWidth = SpriteRenderer.viewWidth;
            // Translation and view width are reset so the pad is drawn in screen coordinates; both
            // are restored after the pad is drawn.
            SpriteRenderer.translateX = 0;
            SpriteRenderer.viewWidth = SpriteRenderer.width;
            Image img = this.imageBank.loadImage(50);
            canvas.drawImage(img, centerX - img.getWidth() / 2, centerY - img.getHeight() / 2);
            int overlapY = 0;
            int overlapX = 0;
            if ((InputController.keyState & 15) != 0) {
                for (int i = 0; i < this.buttonIds.length; i++) {
                    // The low four key bits must equal a button id exactly; the first match draws
                    // its sprite and moves the knob by twice that button's offsets.
                    if ((InputController.keyState & 15) == this.buttonIds[i]) {
                        img = this.imageBank.loadImage(this.buttonSprites[i] + 0);
                        canvas.drawFrameTransformed(img, 0, img.getWidth(), img.getHeight(), centerX - img.getWidth() / 2, centerY - img.getHeight() / 2, this.buttonLayers[i]);
                        overlapX = this.buttonHeights[i] * 2;
                        overlapY = this.buttonOffsetY[i] * 2;
                        break;
                    }
                }
            }

            img = this.imageBank.loadImage(51);
            canvas.drawImage(img, centerX + overlapX - img.getWidth() / 2, centerY + overlapY - img.getHeight() / 2);
            int cenBotX = SpriteRenderer.buttonX[1];
            int cenBotY = SpriteRenderer.buttonY[1];
            int cenRitX = SpriteRenderer.buttonX[2];
            int cenRitY = SpriteRenderer.buttonY[2];
            int cenLitX = SpriteRenderer.buttonX[3];
            int cenLitY = SpriteRenderer.buttonY[3];
            int cenTopX = SpriteRenderer.buttonX[4];
            int cenTopY = SpriteRenderer.buttonY[4];
            // dealerSeat2 of 2 hides the right and left buttons and swaps the sprites of the
            // bottom and top ones.
            if (this.dealerSeat2 == 2) {
                img = this.imageBank.loadImage(55);
            } else {
                img = this.imageBank.loadImage(56);
            }
            canvas.drawImage(img, cenBotX - img.getWidth() / 2, cenBotY - img.getHeight() / 2);
            // Key bits 16, 32 and 64 overlay sprite 54 on the bottom, right and left buttons while
            // held.
            if ((InputController.keyState & 16) != 0) {
                img = this.imageBank.loadImage(54);
                canvas.drawImage(img, cenBotX - img.getWidth() / 2, cenBotY - img.getHeight() / 2);
            }

            if (this.dealerSeat2 != 2) {
                img = this.imageBank.loadImage(57);
                canvas.drawImage(img, cenRitX - img.getWidth() / 2, cenRitY - img.getHeight() / 2);
                if ((InputController.keyState & 32) != 0) {
                    img = this.imageBank.loadImage(54);
                    canvas.drawImage(img, cenRitX - img.getWidth() / 2, cenRitY - img.getHeight() / 2);
                }
            }

            if (this.dealerSeat2 != 2) {
                if (this.dealerSeat2 == 0) {
                    img = this.imageBank.loadImage(59);
                } else {
                    img = this.imageBank.loadImage(58);
                }
                canvas.drawImage(img, cenLitX - img.getWidth() / 2, cenLitY - img.getHeight() / 2);
                if ((InputController.keyState & 64) != 0) {
                    img = this.imageBank.loadImage(54);
                    canvas.drawImage(img, cenLitX - img.getWidth() / 2, cenLitY - img.getHeight() / 2);
                }
            }

            if (this.dealerSeat2 == 2) {
                img = this.imageBank.loadImage(61);
            } else {
                img = this.imageBank.loadImage(60);
            }

            canvas.drawImage(img, cenTopX - img.getWidth() / 2, cenTopY - img.getHeight() / 2);
            SpriteRenderer.translateX = savedTranslateX;
            SpriteRenderer.viewWidth = savedViewWidth;
        }

        // end the sprite batch: turn off the client arrays and blending
        SpriteRenderer renderer = canvas;
        GL10 gl = renderer.gl;
        // Skipped before a GL context exists; the blending flag is cleared together with the GL
        // state.
        if (gl != null) {
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            renderer.gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            renderer.gl.glDisable(GL10.GL_BLEND);
            SpriteRenderer.blending = false;
        }
    }

    final void updatePhase() {
        switch (phase) {
            case 0:
                // Phase 0 lowers lastSelection by one per call until it passes -5 times the screen
                // height, e.g. -2400 for a height of 480.
                if (lastSelection < 0 - screenHeight * 5) {
                    phase = 1;
                    waitFrames = 5;
                    return;
                }
                lastSelection--;
                break;

            case 1:
                if (keyInput.isPressed(10)) {
                    phase = 2;
                    return;
                }
                break;

            case 2:
                // The logo sound flag and refresh happen only once per process, since logoShown is
                // static.
                if (!logoShown) {
                    logoShown = true;
                    soundFlags[3] = 1;
                    this.refreshScreen();
                }
                startLevel(defaultAction, true);
                screenState = 5;
                return;

            default:
                return;
        }
    }
}
