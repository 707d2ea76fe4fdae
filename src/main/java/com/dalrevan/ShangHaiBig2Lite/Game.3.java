package com.dalrevan.ShangHaiBig2Lite;

import android.app.ProgressDialog;
import android.opengl.GLSurfaceView;
import android.widget.TextView;

import engine.ByteReader;
import engine.Canvas;
import engine.EffectPlayer;
import engine.Sprite;

/**
 * Most game state lives in static fields shared across the game. Update methods advance one step
 * per call. drawTitleScreen also advances its scroll and animation counters as it draws.
 */
public final class Game implements GLSurfaceView.Renderer
{
    static int screenWidth;
    static int[] cachedIndices;
    static int lastSelection;
    static FrameTimer delayTimer = new FrameTimer();
    public static boolean isFullVersion = false;
    static EffectPlayer soundPlayer = new EffectPlayer();
    static ByteReader keyInput = new ByteReader();
    static Canvas canvas = new Canvas();
    static SpriteLoader imageBank = new SpriteLoader();
    static GameUtils animator2 = new GameUtils();
    static SpriteData[] drawCommands = new SpriteData[20];
    static ShuffledRange randomSource;
    static int[] cardValues;
    static int[] assignedIds;
    static int[][] tableData;
    static int screenState;
    static int phase;
    static int subState;
    static int state;
    public static int defaultAction;
    int[][] bitmaps;
    int[] candidateCounts;
    int[][] discardSuits;
    int[] discardCounts;
    int[] colOffsets;
    boolean hasRedeal;
    private TextView statusLabel;
    private AdManager gameView;
    public ProgressDialog loadingDialog;
    int waitFrames;
    public int frameRate = 1;
    int pendingStep = 0;
    private long frameIntervalNanos = 33333333L;
    long lastFrameTime = 0L;
    boolean paused = false;
    byte animSpeed = 3;
    int dragOffset = 0;
    boolean soundEnabled = false;
    int animFrame = 0;
    float[] scaleFactors = { 1.0F, 1.0F };
    int tickCount = 0;
    int stepCount = 0;
    int offsetX = 0;
    int offsetY = 0;
    int delayCounter = 0;
    ObjectEntry[] sprites = new ObjectEntry[64];
    int[][] discardSingles;
    int[] handCards;
    int cursor;
    StringBuffer messageBuffer;
    DialogBox displayView;
    int activeSeat;
    int baseX;
    int dealerSeat;
    int animTick;
    int level;
    int gameState;
    int selectedCardIndex;
    int selectedCount;
    int menuMode;
    byte[] seatFrames;
    short[] seatPositions;
    byte[] waveFrames;
    final short[] waveOffsets;
    final short[] waveX;
    byte[] byteBuffer;
    short[] shortBuffer;
    short[] shortBuffer2;
    short bonus;
    byte bgFrame;
    byte byteFlag;
    int extraFlags;
    int dialogChoice;
    int baseY;
    float scale;
    boolean gameOver;
    int turnIndex;
    boolean dimmed;
    ShangHaiBig2Lite activity;
    
    final void drawTitleScreen() {
        canvas.fillRect(0, 0, Canvas.width, Canvas.height, 0);
        switch (phase) {
        case 0: {
            final int n = Canvas.width - 20;
            final int fitTextWidth = Canvas.fitTextWidth(n, GameTables.titleText);
            // The text's y is lastSelection below the bottom edge, and lastSelection falls every
            // frame (by 8 while key 10 is held, otherwise by 2), so the text scrolls upward.
            Game.canvas.drawTextEx(GameTables.titleText, Canvas.lineHeight, 430, 0, fitTextWidth, (Canvas.width - n) / 2, Game.lastSelection + Canvas.height, 0xF0F0F0);
            if (Game.keyInput.isHeld(10)) {
                Game.lastSelection -= 8;
            }
            else {
                Game.lastSelection -= 2;
            }
            final Sprite loadImage = SpriteLoader.loadImage(184);
            final short scroll = this.bonus;
            // bonus scrolls this strip left. While bonus is above 0, the part cut off on the left
            // is drawn again at the right edge.
            Game.canvas.drawSpriteRegion(loadImage, 0, 0, Canvas.width - scroll, 176, scroll, 0);
            if (this.bonus > 0) {
                final Sprite loadImage2 = SpriteLoader.loadImage(184);
                final short scroll2 = this.bonus;
                Game.canvas.drawSpriteRegion(loadImage2, Canvas.width - scroll2, 0, scroll2, 176, 0, 0);
            }
            final Sprite loadImage3 = SpriteLoader.loadImage(54);
            for (int i = 0; i < this.waveFrames.length; ++i) {
                int width = loadImage3.width();
                final short x = this.waveX[i];
                if (x + width > 176) {
                    width = 176 - x;
                }
                Game.canvas.drawSpriteClip(loadImage3, this.waveFrames[i] >> 1, 64, width, this.bonus + this.waveOffsets[i], x);
                // wrap the part that runs past the right edge around to the left
                final int left = this.bonus + this.waveOffsets[i];
                // -1000 marks that no wrapped copy is needed, and any other value is drawn.
                final int n3;
                if (left + 32 > Canvas.width) {
                    n3 = left - Canvas.width;
                }
                else {
                    n3 = -1000;
                }
                if (n3 != -1000) {
                    Game.canvas.drawSpriteClip(loadImage3, this.waveFrames[i] >> 1, 64, width, n3, this.waveX[i]);
                }
                // Frame counters run 0 to 7 and are halved when drawn, so each of four frames
                // shows for two ticks. The strip below uses 0 to 5, giving three frames.
                if (++this.waveFrames[i] >= 8) {
                    this.waveFrames[i] = 0;
                }
            }
            if (this.byteFlag == 1) {
                final Sprite loadImage4 = SpriteLoader.loadImage(157);
                for (int j = 0; j < this.byteBuffer.length; ++j) {
                    int width2 = loadImage4.width();
                    final short x2 = this.shortBuffer2[j];
                    if (x2 + width2 > 176) {
                        width2 = 176 - x2;
                    }
                    Game.canvas.drawSpriteClip(loadImage4, this.byteBuffer[j] >> 1, 70, width2, this.shortBuffer[j], x2);
                    // The strip moves 2 pixels a frame and restarts at -70 once it would pass 176.
                    if ((this.shortBuffer2[j] += 2) + width2 > 176) {
                        this.shortBuffer2[j] = -70;
                    }
                    if (++this.byteBuffer[j] >= 6) {
                        this.byteBuffer[j] = 0;
                    }
                }
            }
            final Sprite loadImage5 = SpriteLoader.loadImage(28);
            // bonus steps by 2, so bit 3 flips every four frames and nudges this image by one
            // pixel. bonus 0 to 6 gives 0, and 8 to 14 gives 1.
            Game.canvas.drawSpriteRegion(loadImage5, 0, 0, loadImage5.height(), loadImage5.width() - (this.bonus >> 3 & 0x1), 20, 176 - loadImage5.width() + (this.bonus >> 3 & 0x1));
            // Wrapping at the screen width keeps the two-piece draw above inside the screen.
            if ((this.bonus += 2) >= Canvas.width) {
                this.bonus = 0;
            }
            if (this.byteFlag == 0) {
                final Sprite loadImage6 = SpriteLoader.loadImage(158);
                for (int k = 0; k < 3; ++k) {
                    // One extra column covers a partial tile at the right edge; a width of 480
                    // draws 8 columns, reaching 512.
                    for (int l = 0; l < Canvas.width / 64 + 1; ++l) {
                        Game.canvas.drawSpriteClip(loadImage6, this.bgFrame, 32, 32, l * 64, k * 64 - 18);
                    }
                }
                // bgFrame cycles through 0, 1 and 2.
                if (++this.bgFrame > 2) {
                    this.bgFrame = 0;
                }
            }
            break;
        }
        case 1: {
            // Additive operators bind tighter than shifts, so this is (width - textWidth) >> 1. A
            // width of 480 and text of 100 give 190.
            canvas.drawText("\u7d42 \u4e86", Canvas.width - Canvas.textWidth("\u7d42 \u4e86") >> 1, Canvas.height - Canvas.lineHeight >> 1, 0xF0F0F0, 0x1400C8);
            if (!Game.isFullVersion) {
                final int x = Canvas.width - Canvas.textWidth("!! \u65b0\u589e\u8881\u5927\u5e25 !!") >> 1;
                // Masking with 3 picks only among the first four colours.
                final int colorIndex = GameUtils.mode & 0x3;
                canvas.drawText("!! \u65b0\u589e\u8881\u5927\u5e25 !!", x, Canvas.lineHeight,
                        (new int[] { 16435453, 16777215, 9960094, 13553654, 8355711, 8388479 })[colorIndex], 0);
            }
            final SpriteData spriteData = Game.drawCommands[0];
            spriteData.frameIndex = 1;
            spriteData.posX = 0;
            GameUtils.runCommands(spriteData);
            // drawCommands[0] is reset to frame 1 and posX 0 and run every frame, then drawn 60
            // pixels in from the bottom-right corner.
            drawObject(Game.drawCommands[0], Canvas.width - 60, Canvas.height - 60, 0);
            break;
        }
        }
    }
    
    final void checkPendingState() {
        if (this.pendingStep != 0) {
            // This takes two calls. The interstitial is shown first, and only the next call resets
            // the play state and sends message 1.
            if (this.pendingStep == 10) {
                gameView.showInterstitial();
                this.pendingStep = 20;
            }
            else if (this.pendingStep == 20) {
                setPlayState(0);
                messageHandler.sendEmptyMessage(1);
                this.pendingStep = 0;
            }
        }
    }
    
    final void clearSprites() {
        // All 64 slots are cleared, not just those below delayCounter, and each entry's data is
        // dropped before its slot.
        for (int i = 63; i >= 0; --i) {
            if (this.sprites[i] != null) {
                this.sprites[i].data = null;
            }
            this.sprites[i] = null;
        }
        this.delayCounter = 0;
    }
    
    final void updateSprites() {
        if (this.delayCounter <= 0) {
            return;
        }
        // Every entry loses one life per frame first. Kinds 1, 2, 4, 5 and 9 add it straight back,
        // so they never age out. Kind 13 loses a second point, and any other kind counts down to
        // removal.
        for (int i = this.delayCounter - 1; i >= 0; --i) {
            final ObjectEntry objectEntry = this.sprites[i];
            --objectEntry.life;
            final short flags = objectEntry.flags;
            final int n = flags & 0xF;
            if (objectEntry.life > 0) {
                switch (n) {
                    case 1: {
                        ++objectEntry.life;
                        continue;
                    }
                    case 2: {
                        ++objectEntry.life;
                        objectEntry.x += objectEntry.velocityX;
                        objectEntry.y += objectEntry.velocityY;
                        // The y clamp applies only after delay has run out, and a limit of 0 or
                        // less turns it off. 0x100 is cleared on the frame delay reaches zero.
                        if (objectEntry.delay > 0) {
                            --objectEntry.delay;
                            if (objectEntry.delay == 0) {
                                objectEntry.flags = (short)(flags & ~0x100);
                            }
                        }
                        else if (objectEntry.limit > 0 && objectEntry.y > objectEntry.limit) {
                            objectEntry.velocityY = 0;
                            objectEntry.y = objectEntry.limit;
                        }
                        continue;
                    }
                    case 4: {
                        ++objectEntry.life;
                        // A negative index makes the entry follow the current card. Each entry
                        // scanned before the first one with posX 13 and velocityX 0 sets 0x100,
                        // and that match clears it. If nothing matches, the flag stays set.
                        if (objectEntry.index < 0) {
                            for (int j = 0; j < this.delayCounter; ++j) {
                                if (this.sprites[j].data.posX == 13 && this.sprites[j].velocityX == 0) {
                                    objectEntry.flags = (short)(objectEntry.flags & ~0x100);
                                    final int cardIndex = this.selectedCardIndex;
                                    final SpriteData data = objectEntry.data;
                                    // hitLeft is the card index plus 1001, so card 0 gives 1001
                                    // and card 13 gives 1014. hitTop drops from 7 to 2 when the
                                    // card already sits in one of the three slots.
                                    data.hitLeft = (short)(cardIndex + 1 + 1000);
                                    data.hitTop = 7;
                                    // In the lite build 0x800 is cleared only for cards 1 to 3 and
                                    // set for every other card.
                                    if (!isFullVersion) {
                                        if (cardIndex == 0) {
                                            objectEntry.flags |= 0x800;
                                        }
                                        else if (cardIndex == 1 || cardIndex == 2 || cardIndex == 3) {
                                            objectEntry.flags &= ~0x800;
                                        }
                                        else {
                                            objectEntry.flags |= 0x800;
                                        }
                                    }
                                    for (int k = 0; k < 3; ++k) {
                                        if (Game.assignedIds[k] >= 0 && this.selectedCardIndex == Game.assignedIds[k]) {
                                            objectEntry.data.hitTop = 2;
                                            break;
                                        }
                                    }
                                    break;
                                }
                                objectEntry.flags |= 0x100;
                            }
                            continue;
                        }
                        // A non-negative index must be 0 to 2 and names a slot in assignedIds. An
                        // empty slot (-1) sets 0x100, and a filled one shows that card as id +
                        // 1001.
                        if (Game.assignedIds[objectEntry.index] < 0) {
                            objectEntry.flags = (short)(flags | 0x100);
                            continue;
                        }
                        objectEntry.flags = (short)(flags & ~0x100);
                        objectEntry.data.hitLeft = (short)(Game.assignedIds[objectEntry.index] + 1 + 1000);
                        continue;
                    }
                    case 5: {
                        ++objectEntry.life;
                        // Setting life to -1 lets the compaction pass below drop kind 5 entries
                        // once state reaches 8.
                        if (Game.state == 8) {
                            objectEntry.life = -1;
                        }
                        continue;
                    }
                    case 9: {
                        ++objectEntry.life;
                        continue;
                    }
                    case 13: {
                        System.out.println("13-------fire.count");
                        --objectEntry.life;
                        continue;
                    }
                }
            }
        }
        // drop expired entries by moving the last entry into their slot
        for (int l = 0; l < this.delayCounter; ++l) {
            if (this.sprites[l].life <= 0) {
                this.sprites[l].data = null;
                this.sprites[l] = null;
                --this.delayCounter;
                this.sprites[l] = this.sprites[this.delayCounter];
                --l;
            }
        }
        // shell sort by layer
        final ObjectEntry objectEntry10 = new ObjectEntry();
        objectEntry10.data = new SpriteData();
        for (int n3 = this.delayCounter / 2; n3 > 0; n3 >>= 1) {
            for (int n4 = 0; n4 < n3; ++n4) {
                for (int n5 = n4 + n3; n5 < this.delayCounter; n5 += n3) {
                    for (int n6 = n5 - n3; n6 >= n4; n6 -= n3) {
                        if (this.sprites[n6].layer <= this.sprites[n6 + n3].layer) {
                            break;
                        }
                        copyState(objectEntry10, this.sprites[n6]);
                        copyState(this.sprites[n6], this.sprites[n6 + n3]);
                        copyState(this.sprites[n6 + n3], objectEntry10);
                    }
                }
            }
        }
        // Drop the scratch entry's data reference.
        objectEntry10.data = null;
    }
    
    final void updateGameState() {
        switch (this.gameState) {
            case 0: {
                this.clearSprites();
                // The index ties each entry to a slot of assignedIds, which the kind-4 handling in
                // updateSprites reads. The newest entry is taken to be the last live one.
                this.spawnObject(19, 6, 63, 150, (byte)10);
                this.sprites[this.delayCounter - 1].index = 0;
                this.spawnObject(19, 6, 248, 140, (byte)10);
                this.sprites[this.delayCounter - 1].index = 1;
                this.spawnObject(19, 6, 428, 150, (byte)10);
                this.sprites[this.delayCounter - 1].index = 2;
                this.gameState = 1;
                Game.delayTimer.start(1);
                this.selectedCardIndex = 0;
                this.gameState = 1;
                this.updateSprites();
                break;
            }
            case 1:
            case 5: {
                if (Game.delayTimer.isDone()) {
                    ++this.gameState;
                    break;
                }
                break;
            }
            case 2: {
                this.updateSprites();
                // selectedCardIndex wraps within 0 to 13 in both directions.
                if (Game.keyInput.isPressed(11)) {
                    Game.soundPlayer.play(16);
                    if (this.selectedCardIndex > 0) {
                        --this.selectedCardIndex;
                    }
                    else {
                        this.selectedCardIndex = 13;
                    }
                    this.gameState = 3;
                }
                else if (Game.keyInput.isPressed(13)) {
                    Game.soundPlayer.play(16);
                    ++this.selectedCardIndex;
                    if (this.selectedCardIndex > 13) {
                        this.selectedCardIndex = 0;
                    }
                    this.gameState = 3;
                }
                else if (Game.keyInput.isPressed(10)) {
                    // Keys 10, 9 and 8 reselect the card in slot 0, 1 or 2. State 8 then removes
                    // it, because it is already chosen. An empty slot does nothing.
                    Game.soundPlayer.play(15);
                    if (Game.assignedIds[0] != -1) {
                        this.selectedCardIndex = Game.assignedIds[0];
                        this.gameState = 8;
                    }
                }
                else if (Game.keyInput.isPressed(9)) {
                    Game.soundPlayer.play(15);
                    if (Game.assignedIds[1] != -1) {
                        this.gameState = 8;
                        this.selectedCardIndex = Game.assignedIds[1];
                    }
                }
                else if (Game.keyInput.isPressed(8)) {
                    Game.soundPlayer.play(15);
                    if (Game.assignedIds[2] != -1) {
                        this.gameState = 8;
                        this.selectedCardIndex = Game.assignedIds[2];
                    }
                }
                // This is checked apart from the chain above, so it can act in the same frame as
                // another key. The lite build never confirms card 0.
                if (Game.keyInput.isPressed(12)) {
                    Game.soundPlayer.play(16);
                    if (!Game.isFullVersion) {
                        if (this.selectedCardIndex != 0) {
                            this.gameState = 8;
                        }
                    }
                    else {
                        this.gameState = 8;
                    }
                    break;
                }
                break;
            }
            case 3: {
                this.updateSprites();
                this.gameState = 2;
                break;
            }
            case 4: {
                this.updateSprites();
                // animTick is held at 0 here so the state 7 animation starts from the beginning.
                this.animTick = 0;
                if (Game.keyInput.isPressed(13)) {
                    gameView.showInterstitial();
                    Game.soundPlayer.play(16);
                    this.menuMode = 1;
                    for (int i = 0; i < 3; ++i) {
                        Game.assignedIds[i] = -1;
                    }
                    this.selectedCount = 0;
                    this.gameState = 2;
                    this.waitFrames = 5;
                }
                // This is checked after key 13, so if both keys come in one frame, state 7 wins
                // over the return to picking.
                if (Game.keyInput.isPressed(11)) {
                    Game.soundPlayer.play(16);
                    this.menuMode = 2;
                    this.gameState = 7;
                    break;
                }
                break;
            }
            case 8: {
                // a chosen card is removed again, otherwise it is added
                int n = -1;
                // For example, slots [3, 7, -1] with count 2 and card 3 chosen become [7, -1, -1]
                // with count 1. Setting n to -2 stops the add below.
                if (this.selectedCount > 0) {
                    for (int j = 0; j < this.selectedCount; ++j) {
                        if (Game.assignedIds[j] == this.selectedCardIndex) {
                            for (int k = j; k < this.selectedCount - 1; ++k) {
                                Game.assignedIds[k] = Game.assignedIds[k + 1];
                            }
                            Game.assignedIds[this.selectedCount - 1] = -1;
                            --this.selectedCount;
                            n = -2;
                            this.gameState = 2;
                            break;
                        }
                    }
                }
                // Adding fills the next free slot, and the third choice moves on to state 4.
                if (this.selectedCount < 3 && n == -1) {
                    Game.assignedIds[this.selectedCount] = this.selectedCardIndex;
                    ++this.selectedCount;
                    if (this.selectedCount == 3) {
                        this.gameState = 4;
                    }
                    else {
                        this.gameState = 2;
                    }
                }
                this.updateSprites();
                break;
            }
            case 6: {
                Game.state = 2;
                this.gameOver = false;
                freeResources();
                break;
            }
            case 7: {
                // animTick takes the values 1, 2 and 3, which drawGameScreen turns into alpha 175,
                // 95 and 15 and scale 1.2, 1.4 and 1.6. The fourth tick resets it and moves on to
                // state 6.
                ++this.animTick;
                if (this.animTick > 3) {
                    this.gameState = 6;
                    this.animTick = 0;
                    break;
                }
                break;
            }
        }
    }
    
    final void drawGameScreen() {
        this.drawObjects();
        final Sprite loadImage = SpriteLoader.loadImage(191);
        final Sprite loadImage2 = SpriteLoader.loadImage(192);
        Game.canvas.drawSpriteAt(loadImage, 0, Canvas.height - loadImage.width() - loadImage2.width() + 60);
        Game.canvas.drawSpriteAt(loadImage2, 0, Canvas.height - loadImage2.width() + 60);
        final Sprite loadImage3 = SpriteLoader.loadImage(136);
        Game.canvas.drawSpriteAt(loadImage3, Game.screenWidth - 100 >> 1, 200);
        final Sprite loadImage4 = SpriteLoader.loadImage(34);
        Game.canvas.drawSpriteAt(loadImage4, Canvas.width - loadImage4.height() >> 1, 140);
        final Sprite loadImage5 = SpriteLoader.loadImage(17);
        Game.canvas.drawSpriteAt(loadImage5, Canvas.width - loadImage5.height() >> 1, 145);
        if (this.gameState < 4) {
            drawSeatIcon(85, 240, 3, Game.canvas, Game.imageBank);
        }
        for (int i = 0; i < 3; ++i) {
            final byte b = this.seatFrames[i];
            final int n = this.seatPositions[i] - 20;
            SpriteLoader.drawSprite(b, 15, n, 110, 0);
        }
        final int[] array = { 80, 230, 380 };
        // The marker goes over the next empty slot. It is skipped once all three slots are full,
        // which also keeps the index inside the three x positions.
        if (this.selectedCount != 3) {
            drawSeatIcon(array[this.selectedCount], 30, 2, Game.canvas, Game.imageBank);
        }
        if (!Game.isFullVersion && this.selectedCardIndex == 0) {
            SpriteLoader.drawSpriteFrame(this.selectedCardIndex + 1, 14, Canvas.width >> 1, 305, 0, 30, 30);
        }
        else {
            SpriteLoader.drawSpriteFrame(this.selectedCardIndex + 1, 14, Canvas.width >> 1, 305, 0, 0, 0);
        }
        if (this.gameState == 4 || this.gameState == 7) {
            if (this.menuMode == 2) {
                final Sprite loadImage6 = SpriteLoader.loadImage(153);
                Game.canvas.setAlpha(255 - this.animTick * 80);
                final float n8 = this.animTick * 0.2f + 1.0f;
                Game.canvas.drawSpriteScaled(loadImage6, 35, 240, n8, n8);
                Game.canvas.setAlpha(255);
                final Sprite loadImage7 = SpriteLoader.loadImage(151);
                Game.canvas.drawSpriteAt(loadImage7, Game.screenWidth - 155, 240);
            }
            else {
                final Sprite loadImage8 = SpriteLoader.loadImage(153);
                Game.canvas.drawSpriteAt(loadImage8, 35, 240);
                final Sprite loadImage9 = SpriteLoader.loadImage(151);
                Game.canvas.setAlpha(255 - this.animTick * 80);
                final float n11 = this.animTick * 0.2f + 1.0f;
                Game.canvas.drawSpriteScaled(loadImage9, Game.screenWidth - 155, 240, n11, n11);
                Game.canvas.setAlpha(255);
            }
        }
    }
    
    final void updateMenuState() {
        switch (Game.subState) {
            case 0: {
                Game.subState = 1;
                break;
            }
            case 1: {
                // level climbs by 2 per tick and is capped at 10. drawDialog draws only above 6,
                // so starting from 0 the dialog appears on the fourth tick. An extraFlags value
                // other than 0 or 1 leaves this state at 10.
                this.level += 2;
                if (this.level < 10) {
                    break;
                }
                this.level = 10;
                if (this.extraFlags == 0) {
                    this.waitFrames = 30;
                    Game.subState = 2;
                    break;
                }
                if (this.extraFlags == 1) {
                    Game.subState = 3;
                    break;
                }
                break;
            }
            case 2: {
                // Input is taken only once waitTick() returns false, after waitFrames was set to
                // 30 above.
                if (!this.waitTick() && Game.keyInput.isPressed(10)) {
                    this.startLevel(Game.defaultAction, true);
                    Game.screenState = 5;
                }
                break;
            }
            case 3: {
                if (Game.keyInput.isPressed(10)) {
                    this.dialogChoice = 0;
                    Game.subState = 4;
                }
                else if (Game.keyInput.isPressed(8)) {
                    this.dialogChoice = 1;
                    Game.subState = 4;
                }
                break;
            }
            case 4: {
                ++this.animTick;
                // After three ticks of the button animation, both choices stop the sound, set play
                // state 3 and finish the activity.
                if (this.animTick > 3) {
                    this.animTick = 0;
                    if (this.dialogChoice == 0) {
                        Game.soundPlayer.stop();
                        setPlayState(3);
                        this.activity.finish();
                    }
                    else {
                        Game.soundPlayer.stop();
                        setPlayState(3);
                        this.activity.finish();
                    }
                    break;
                }
                break;
            }
        }
    }
    
    final void drawDialog() {
        if (this.level > 6) {
            if (this.extraFlags == 0) {
                // The boxes are centred on screen, 360 by 240 here and 432 by 240 below. The text
                // is centred on width + 4.
                AssetLoader.drawTileImage((Canvas.width - 360) / 2, (Canvas.height - 240) / 2, 15, 10, 0, 18);
                // The shared buffer is emptied before each message so that text never runs on from
                // the previous one.
                this.messageBuffer.delete(0, this.messageBuffer.length());
                this.messageBuffer.append("\u73a9\u5bb6\u6158\u6557");
                final Canvas canvas = Game.canvas;
                final String string = this.messageBuffer.toString();
                final int n = Canvas.width + 4;
                canvas.drawText(string, n - Canvas.textWidth(this.messageBuffer.toString()) >> 1, Canvas.height - Canvas.lineHeight * 2 >> 1, Canvas.rgb(250, 250, 250), Canvas.rgb(20, 0, 200));
                this.messageBuffer.delete(0, this.messageBuffer.length());
                this.messageBuffer.append("\u9ede\u64ca\u756b\u9762\u5f8c\u56de\u6a19\u984c\u756b\u9762");
                final String string2 = this.messageBuffer.toString();
                final int n2 = Canvas.width + 4;
                final int x = n2 - Canvas.textWidth(this.messageBuffer.toString()) >> 1;
                final int lineHeight = Canvas.lineHeight;
                // The second line sits one lineHeight below the first, and the pair is centred
                // vertically.
                canvas.drawText(string2, x, (Canvas.height - lineHeight * 2 >> 1) + lineHeight, Canvas.rgb(250, 250, 250), Canvas.rgb(20, 0, 200));
            }
            if (this.extraFlags == 1) {
                this.messageBuffer.delete(0, this.messageBuffer.length());
                this.messageBuffer.append("\u662f\u5426\u8cfc\u8cb7\u5b8c\u6574\u7248");
                AssetLoader.drawTileImage((Canvas.width - 432) / 2, (Canvas.height - 240) / 2, 18, 10, 0, 18);
                final Canvas canvas = Game.canvas;
                final String string = this.messageBuffer.toString();
                final int n = Canvas.width + 4;
                canvas.drawText(string, n - Canvas.textWidth(this.messageBuffer.toString()) >> 1, Canvas.height - Canvas.lineHeight * 3 >> 1, Canvas.rgb(250, 250, 250), Canvas.rgb(20, 0, 200));
                if (this.dialogChoice == 0) {
                    final Sprite loadImage = SpriteLoader.loadImage(153);
                    Game.canvas.setAlpha(255 - this.animTick * 80);
                    final Canvas canvas2 = Game.canvas;
                    final int n2 = (Canvas.width >> 1) - 180;
                    final int n3 = (Canvas.height >> 1) + 30;
                    final float n4 = this.animTick * 0.2f + 1.0f;
                    canvas2.drawSpriteScaled(loadImage, n2, n3, n4, n4);
                    Game.canvas.setAlpha(255);
                    final Sprite loadImage2 = SpriteLoader.loadImage(151);
                    Game.canvas.drawSpriteAt(loadImage2, (Canvas.width >> 1) + 70, (Canvas.height >> 1) + 30);
                }
                else {
                    final Sprite loadImage3 = SpriteLoader.loadImage(153);
                    Game.canvas.drawSpriteAt(loadImage3, (Canvas.width >> 1) - 180, (Canvas.height >> 1) + 30);
                    final Sprite loadImage4 = SpriteLoader.loadImage(151);
                    Game.canvas.setAlpha(255 - this.animTick * 80);
                    final Canvas canvas3 = Game.canvas;
                    final int n5 = (Canvas.width >> 1) + 70;
                    final int n6 = (Canvas.height >> 1) + 30;
                    final float n7 = this.animTick * 0.2f + 1.0f;
                    canvas3.drawSpriteScaled(loadImage4, n5, n6, n7, n7);
                    Game.canvas.setAlpha(255);
                }
            }
        }
    }
}
