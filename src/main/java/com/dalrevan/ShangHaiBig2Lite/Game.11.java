package com.dalrevan.ShangHaiBig2Lite;

import android.app.ProgressDialog;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.widget.TextView;

import java.lang.reflect.Array;

import engine.Canvas;
import engine.Platform;
import engine.Sound;
import engine.Sprite;

public final class Game implements GLSurfaceView.Renderer {
    static int surfaceWidth;
    static int surfaceHeight;
    static int[] indices;
    static boolean savedFlag;
    static MessageBox messageBox = new MessageBox();
    static Sound sound = new Sound();
    static Platform platform = new Platform();
    static Canvas canvas = new Canvas();
    static SpriteLoader imageBank = new SpriteLoader();
    static GameUtil util = new GameUtil();
    static Player[] players;
    static Slot[] slots;
    static int savedCounter;
    static int[] savedTable;
    static int[] playerLevels;
    static int[] records;
    static int savedMode;
    static int[] playerScores;
    static int[][] history;
    static int layoutX;
    static int layoutY;
    static int gameState;
    static int subState;
    static byte[] saveData;
    static int currentRound;
    static int totalRounds;
    static int newGameFlag;
    int[][] pairs;
    int[] holder;
    boolean resumeGame;
    byte phase;
    private TextView textView;
    private Paint paint;
    private AssetCache assets;
    public ProgressDialog progressDialog;
    int timer;
    int waitCount;
    public int screenMode = 1;
    int frameCount = 0;
    private long frameInterval = 33333333L;
    long lastFrameTime = 0L;
    boolean paused = false;
    byte level = 3;
    int menuIndex = 0;
    boolean touched = false;
    int pointerX = 0;
    int pointerY = 0;
    float[] scale = {1.0F, 1.0F};
    int touchStartX = 0;
    int touchStartY = 0;
    int touchEndX = 0;
    int touchEndY = 0;
    float zoom = 1.0F;
    int offsetX = 0;
    int offsetY = 0;
    boolean locked = false;
    int selection;
    byte direction;
    Stats stats;
    int pulse;
    int sceneStep;
    int backgroundId;
    int[] bannerX;
    int[] bannerIds;
    final int[] seatX;
    final int[] seatY;
    byte cardSuit;
    byte cardRank;
    int turn;
    boolean passed;
    float alpha;
    int score;
    byte winner;
    int elapsed;
    boolean showHint;
    boolean showMenu;

    final void drawDialogScene() {
        canvas.fillRect(0, 0, surfaceWidth, surfaceHeight, Canvas.rgb(0, 0, 0));
        Sprite background = SpriteLoader.getSprite(backgroundId);
        canvas.drawSprite(background, 0, surfaceHeight - background.getHeight());
        // Until sceneStep reaches 6, only the background is shown.
        if (sceneStep < 6) {
            return;
        }
        MessageBox box = messageBox;
        int flags = box.flags;
        // Bit 0x1000000 hides the whole box, so the text is not drawn and does not advance.
        if ((0x1000000 & flags) == 0) {
            String text = box.text;
            int textColor = box.textColor;
            int shadowColor = box.shadowColor;
            int cursor = box.cursor;
            int boxX = box.x;
            int boxY = box.y;
            if ((flags & 2) != 0) {
                // + binds tighter than >>, so this adds half the free width: screenWidth 480 and
                // width 270 shift the box 105 px right.
                boxX += Canvas.screenWidth - box.width >> 1;
            }
            if ((flags & 4) != 0) {
                // Vertical centering replaces boxY with (screenHeight - (y + height)) >> 1. For
                // example, 320 - (10 + 100) gives 105.
                boxY = Canvas.screenHeight - (boxY + box.height) >> 1;
            }
            short paddingX = box.paddingX;
            int penX = boxX + paddingX;
            short paddingY = box.paddingY;
            int penY = boxY + paddingY;
            // The right limit subtracts the padding twice but the bottom limit subtracts it once.
            // For example, x 105, width 270 and padding 12 give right = 351.
            int right = box.width + boxX - (paddingX << 1);
            int bottom = box.height + boxY - paddingY;
            // Portraits on both sides of the box
            if ((flags & 0x4000) != 0) {
                Actor[] portraits = box.portraits;
                // Portraits and name plates are drawn only when both sides are set.
                if (portraits[0] != null && portraits[1] != null) {
                    for (int side = 0; side < 2; side++) {
                        Actor actor = box.portraits[side];
                        GameUtil.updateActor(actor);
                        Actor portrait = box.portraits[side];
                        int portraitX = box.portraitX[side];
                        int screenHeight = Canvas.screenHeight;
                        if (portrait != null) {
                            // The tint is reset before each portrait so no color carries over from
                            // earlier drawing.
                            SpriteLoader.tintRed = 0;
                            SpriteLoader.tintGreen = 0;
                            SpriteLoader.tintBlue = 0;
                            int image = portrait.image;
                            // Image ids above 1000 are whole images stored with a 1000 offset, so
                            // 1012 draws image 12. Lower ids are drawn as a region of a sheet.
                            if (image > 1000) {
                                image -= 1000;
                                byte flip = portrait.flip;
                                int drawX = portrait.offsetX + portraitX;
                                int drawY = screenHeight + portrait.offsetY;
                                int effect = portrait.effect;
                                SpriteLoader.drawImage(image, flip, drawX, drawY, effect, 0, 0);
                            } else {
                                byte flip = portrait.flip;
                                short regionX = portrait.regionX;
                                short regionY = portrait.regionY;
                                int drawX = portraitX + portrait.offsetX;
                                int drawY = screenHeight + portrait.offsetY;
                                int effect = portrait.effect;
                                SpriteLoader.drawRegion(image, flip, regionX, regionY, drawX, drawY, effect, 0);
                            }
                        }
                    }
                }
            }
            int boxFlags = box.flags;
            if ((boxFlags & 0x20000) != 0) {
                box.columns = box.maxColumns;
            }
            // The frame grows two columns per frame until it reaches its full width
            if ((boxFlags & 0x40) != 0) {
                int grown = box.columns += 2;
                int maxColumns = box.maxColumns;
                if (grown >= maxColumns) {
                    box.columns = maxColumns;
                }
                // Each column is 27 px wide, and the box is recentered as it grows. For example,
                // 10 columns on a 480 px screen put boxX at 105.
                boxX = Canvas.screenWidth - box.columns * 27 >> 1;
            }
            // Bits 0x20 or 0x80 grow the frame the same way but keep boxX where it was.
            if ((boxFlags & 0xa0) != 0) {
                int grown = box.columns += 2;
                int maxColumns = box.maxColumns;
                if (grown >= maxColumns) {
                    box.columns = maxColumns;
                }
            }
            int frameFlags;
            if ((boxFlags & 0x200) != 0) {
                frameFlags = 8;
            } else {
                frameFlags = 0;
            }
            if ((boxFlags & 0x1000) != 0) {
                frameFlags |= 0x10;
            }
            if ((boxFlags & 0x2000) != 0) {
                frameFlags |= 2;
            }
            // With portraits, the frame is first drawn in style 0 and then again with the computed
            // flags.
            if ((boxFlags & 0x4000) != 0) {
                MessageBox.drawFrame(boxX, boxY, box.columns, box.rows, 0);
            }
            int drawFlags = box.flags;
            if ((drawFlags & 0x8000000) == 0 && (drawFlags & 0x100) == 0) {
                MessageBox.drawFrame(boxX, boxY, box.columns, box.rows, frameFlags);
            } else {
                MessageBox.drawFrame(boxX, boxY, box.columns, box.rows, frameFlags);
            }
            int columns = box.columns;
            // Name plates and text are drawn only after the frame has reached full width. While it
            // grows, only the frame appears.
            if (columns >= box.maxColumns) {
                int frameWidth = columns * 27;
                // Name plates under the portraits
                if ((box.flags & 0x4000) != 0) {
                    int[] nameAnimations = {6, 41, 42, 43, 44, 45};
                    Actor[] portraits = box.portraits;
                    if (portraits[0] != null && portraits[1] != null) {
                        for (int side = 0; side < 2; side++) {
                            // expression / 10 picks one of six name plates, so expressions must
                            // stay in 0..59. For example, expression 23 uses entry 2, animation
                            // 42.
                            int animationIndex = nameAnimations[box.portraits[side].expression / 10];
                            int[] size = new int[2];
                            Animation animation = SpriteLoader.getAnimation(2, 0, 0);
                            if (animation != null) {
                                short cachedWidth = animation.widths[animationIndex];
                                // Measure the bounds of all parts once and cache them
                                if (cachedWidth == 0 && animation.heights[animationIndex] == 0) {
                                    short[] frameTable = animation.frameTable;
                                    short[] parts = animation.partFrames[animationIndex];
                                    short[] partsX = animation.partX[animationIndex];
                                    short[] partsY = animation.partY[animationIndex];
                                    short minX = 0;
                                    int maxBottom = 0;
                                    short minY = 0;
                                    int maxRight = 0;
                                    int partWidth = 0;
                                    int partHeight = 0;
                                    for (int part = 0; part < parts.length; part++) {
                                        // Part frames are read unsigned. 0 is an empty part. From
                                        // 128 up, the part is a separate sprite with id frame -
                                        // 128 + 384, so 130 loads sprite 386. Below 128,
                                        // frameTable holds 4 shorts per frame with width at +2 and
                                        // height at +3, so frame 5 reads entries 22 and 23.
                                        int frame = Platform.toUnsigned(parts[part]);
                                        if (frame > 0) {
                                            if (frame >= 128) {
                                                Sprite sprite = SpriteLoader.loadSprite(Platform.toUnsigned(parts[part]) - 128 + 384, 0);
                                                if (sprite != null) {
                                                    partWidth = sprite.getWidth();
                                                    partHeight = sprite.getHeight();
                                                }
                                            } else {
                                                int index = frame << 2;
                                                if (index > 0) {
                                                    partWidth = Platform.toUnsigned(frameTable[index + 2]);
                                                    index += 3;
                                                    partHeight = Platform.toUnsigned(frameTable[index]);
                                                }
                                            }
                                            short partX = partsX[part];
                                            short partY = partsY[part];
                                            // The first non-empty part seeds the bounds. If part 0
                                            // is empty, the bounds start from 0 instead.
                                            if (part == 0) {
                                                maxBottom = partY + partHeight;
                                                maxRight = partX + partWidth;
                                                minX = partX;
                                                minY = partY;
                                            } else {
                                                if (minX > partX) {
                                                    minX = partX;
                                                }
                                                if (minY > partY) {
                                                    minY = partY;
                                                }
                                                int partRight = partX + partWidth;
                                                if (maxRight < partRight) {
                                                    maxRight = partRight;
                                                }
                                                int partBottom = partY + partHeight;
                                                if (maxBottom < partBottom) {
                                                    maxBottom = partBottom;
                                                }
                                            }
                                        }
                                    }
                                    short[] widths = animation.widths;
                                    int absMinX = Math.abs(minX);
                                    // Size is the span from the leftmost to the rightmost edge.
                                    // For example, minX -10 and maxRight 40 give 50. It is
                                    // truncated to short when cached.
                                    widths[animationIndex] = (short) (size[0] = Math.abs(maxRight) + absMinX);
                                    short[] heights = animation.heights;
                                    int absMinY = Math.abs(minY);
                                    heights[animationIndex] = (short) (size[1] = Math.abs(maxBottom) + absMinY);
                                } else {
                                    size[0] = cachedWidth;
                                    size[1] = animation.heights[animationIndex];
                                }
                            }
                            int nameWidth = size[0];
                            int nameAnimation = nameAnimations[box.portraits[side].expression / 10];
                            int nameX = box.portraitX[side] - nameWidth / 2;
                            int nameY = Canvas.screenHeight - 24;
                            SpriteLoader.drawAnimation(2, nameAnimation, nameX, nameY, 0);
                        }
                    }
                }
                char[] chars = text.toCharArray();
                int length = text.length();
                // Types the text one character at a time; '%' starts a markup code
                while (true) {
                    // Typing gate: each call redraws from box.cursor and stops at the first
                    // character past box.revealed until box.delay counts down, so one new
                    // character appears every charDelay calls. With 0x20000 set the delay is
                    // forced to 0, the decrement yields -1 and the whole remaining text is
                    // revealed in a single call.
                    if (cursor > box.revealed) {
                        if ((box.flags & 0x20000) != 0) {
                            box.delay = 0;
                        }
                        if (--box.delay > 0) {
                            break;
                        }
                        box.delay = box.charDelay;
                        box.revealed = cursor;
                    }
                    int pageFlags = box.flags;
                    // 0x4000000 means the page is full and waiting. Waiting clears the skip bit
                    // 0x20000. Once 0x8000000 (advance) is also set, the next page starts at
                    // box.revealed and the mask 0xf3ffffff clears both bits together.
                    if ((pageFlags & 0x4000000) != 0) {
                        int cleared = pageFlags & ~0x20000;
                        box.flags = cleared;
                        if ((cleared & 0x8000000) != 0) {
                            cursor = box.revealed;
                            box.cursor = cursor;
                            penX = box.paddingX + boxX;
                            penY = box.paddingY + boxY;
                            box.pageStart = box.textStart;
                            box.flags = cleared & 0xf3ffffff;
                        }
                    }
                    int stateFlags = box.flags;
                    // 0x2000000 marks the end of the text. Unless 0x800 is set, revealed snaps
                    // back to box.cursor. The end bit is then swapped for 0x10000000 (finished)
                    // plus 0x20000, so later calls draw the page at once.
                    if ((stateFlags & 0x2000000) != 0) {
                        if ((stateFlags & 0x800) == 0) {
                            box.revealed = box.cursor;
                        }
                        box.flags = 0xfdffffff & stateFlags | 0x10020000;
                        break;
                    }
                    if ((0x10000000 & stateFlags) != 0) {
                        int updated = stateFlags | 0x20000;
                        box.flags = updated;
                        // A finished box closes only on an advance request (0x8000000), and only
                        // while neither 0x200000 nor 0x800 is set. Otherwise it stays on screen
                        // fully revealed.
                        if ((updated & 0x8000000) != 0 && (0x200000 & updated) == 0 && (updated & 0x800) == 0) {
                            box.close();
                            break;
                        }
                    }
                    char ch;
                    if (cursor < length) {
                        ch = chars[cursor];
                    } else {
                        ch = '\0';
                    }
                    // Running past the end of the text, or meeting a '\0', marks the text as
                    // finished.
                    if (ch == '\0') {
                        box.flags |= 0x2000000;
                        continue;
                    }
                    // Tab, backspace and U+FEFF are skipped without drawing or advancing the pen.
                    if (ch != '\t' && ch != '\b' && ch != '\ufeff') {
                        if (ch != '%') {
                            MessageBox.canvas.drawChar(ch, penX, penY, textColor, shadowColor, box.textStyle);
                            cursor++;
                            int charWidth = (int) Canvas.textPaint.measureText("" + ch);
                            int lineFlags = box.flags;
                            // Wraps after drawing the character that crossed the limit. With 0x10
                            // set, the limit is 20 px inside the full frame width instead of the
                            // padded right edge.
                            if (penX > ((lineFlags & 0x10) != 0 ? frameWidth - 20 : right)) {
                                penX = box.paddingX + boxX;
                                int lineHeight = box.lineHeight;
                                penY += lineHeight;
                                // If another line would not fit above the bottom, the page is
                                // marked full and typing stops there.
                                if (penY >= bottom - lineHeight) {
                                    box.revealed = cursor;
                                    box.flags = lineFlags | 0x4000000;
                                    break;
                                }
                                continue;
                            }
                            penX += charWidth;
                            continue;
                        }
                        // Markup codes are applied without waiting for the typing delay.
                        box.delay = 0;
                        int codeIndex = cursor + 1;
                        // A '%' as the last character ends this call's typing.
                        if (codeIndex >= length) {
                            break;
                        }
                        char code = chars[codeIndex];
                        // New line
                        if (code == 'N' || code == 'Q') {
                            penX = box.paddingX + boxX;
                            int lineHeight = box.lineHeight;
                            penY += lineHeight;
                            cursor += 2;
                            if (penY >= bottom - lineHeight) {
                                box.revealed = cursor;
                                box.flags |= 0x4000000;
                                break;
                            }
                            continue;
                        }
                        // Active speaker
                        if (code == 'A') {
                            int speaker = chars[cursor + 2] - 48;
                            GameUtil boxUtil = MessageBox.util;
                            if (speaker < 2) {
                                int[] dimmed = box.dimmed;
                                // + binds before &, so this dims the other side. Speaker 0 dims
                                // side 1 and speaker 1 dims side 0. Digits 2 and up change
                                // nothing.
                                dimmed[speaker + 1 & 1] = 1;
                                dimmed[speaker] = 0;
                            }
                            cursor += 3;
                            continue;
                        }
                        // Expression of the left portrait
                        if (code == 'L') {
                            Actor left = box.portraits[0];
                            // Two decimal digits follow the code, so %L23 sets expression 23.
                            // Storing the cursor makes the next call start after this code.
                            int tens = (chars[cursor + 2] - 48) * 10;
                            left.expression = chars[cursor + 3] - 48 + tens;
                            cursor += 4;
                            box.cursor = cursor;
                            continue;
                        }
                        // Expression of the right portrait
                        if (code == 'R') {
                            Actor rightPortrait = box.portraits[1];
                            int tens = (chars[cursor + 2] - 48) * 10;
                            rightPortrait.expression = chars[cursor + 3] - 48 + tens;
                            cursor += 4;
                            box.cursor = cursor;
                            continue;
                        }
                        // Slide a portrait in
                        if (code == 'G') {
                            // Slides 20 px per call. The right portrait moves left to screenWidth
                            // - 52 and the left one moves right to 52. Typing halts until the
                            // portrait arrives. A side already shown just skips the 3-character
                            // code.
                            int side = chars[cursor + 2] - 48;
                            int[] shown = box.portraitShown;
                            if (shown[side] != 1) {
                                int arrived;
                                if (side == 1) {
                                    int[] positions = box.portraitX;
                                    int moved = positions[side] -= 20;
                                    int target = Canvas.screenWidth - 52;
                                    if (moved >= target) {
                                        arrived = 0;
                                    } else {
                                        positions[side] = target;
                                        shown[side] = 1;
                                        arrived = 1;
                                    }
                                } else {
                                    int[] positions = box.portraitX;
                                    if ((positions[side] += 20) <= 52) {
                                        arrived = 0;
                                    } else {
                                        positions[side] = 52;
                                        shown[side] = 1;
                                        arrived = 1;
                                    }
                                }
                                if (arrived == 1) {
                                    chars[codeIndex] = 'g';
                                    cursor += 3;
                                    box.cursor = cursor;
                                    continue;
                                }
                                break;
                            }
                            cursor += 3;
                            continue;
                        }
                        // Slide a portrait out
                        if (code == 'O') {
                            // Slides 20 px per call until the portrait is 120 px beyond the screen
                            // edge. Typing halts meanwhile.
                            int side = chars[cursor + 2] - 48;
                            int[] shown = box.portraitShown;
                            if (shown[side] != 0) {
                                int arrived;
                                if (side == 1) {
                                    int[] positions = box.portraitX;
                                    int moved = positions[side] += 20;
                                    int target = Canvas.screenWidth + 120;
                                    if (moved <= target) {
                                        arrived = 0;
                                    } else {
                                        positions[side] = target;
                                        shown[side] = 0;
                                        arrived = 1;
                                    }
                                } else {
                                    int[] positions = box.portraitX;
                                    if ((positions[side] -= 20) >= -120) {
                                        arrived = 0;
                                    } else {
                                        positions[side] = -120;
                                        shown[side] = 0;
                                        arrived = 1;
                                    }
                                }
                                if (arrived == 1) {
                                    chars[codeIndex] = 'o';
                                    cursor += 3;
                                    box.cursor = cursor;
                                    continue;
                                }
                                break;
                            }
                            cursor += 3;
                            continue;
                        }
                        // Title, terminated by '.'
                        if (code == 'T') {
                            // Format is %T, an optional U+FEFF, a color digit, then the title up
                            // to '.'. The cursor is left on the '.' so the step below moves past
                            // it.
                            chars[codeIndex] = 't';
                            cursor += 2;
                            if (chars[cursor] == '\ufeff') {
                                cursor++;
                            }
                            char colorDigit = chars[cursor];
                            int[] colors = MessageBox.textColors;
                            int colorIndex = colorDigit - 48;
                            int titleColor = colors[colorIndex];
                            int titleShadow = MessageBox.shadowColors[colorIndex];
                            cursor++;
                            MessageBox.buffer.delete(0, 32);
                            while (true) {
                                char titleChar = chars[cursor];
                                if (titleChar == '.') {
                                    String title = MessageBox.buffer.toString();
                                    int titleWidth = Canvas.textWidth(title) + 24;
                                    int titleColumns = titleWidth / 27;
                                    int titleRemainder = titleWidth % 27;
                                    break;
                                }
                                MessageBox.buffer.append(titleChar);
                                cursor++;
                            }
                        } else {
                            if (code != 't') {
                                // Indent
                                if (code == 'I') {
                                    chars[codeIndex] = 'i';
                                    cursor += 2;
                                    penX = boxX + box.paddingX;
                                    box.flags |= 8;
                                    cursor++;
                                    continue;
                                }
                                if (code == 'i') {
                                    cursor += 3;
                                    continue;
                                }
                                if (code == 'S') {
                                    cursor += 2;
                                    continue;
                                }
                                // Text color
                                if (code == 'C') {
                                    // %C takes one digit indexing the color tables. The color is
                                    // kept in the box, so later calls start with it.
                                    int digitIndex = cursor + 2;
                                    if (digitIndex >= length) {
                                        break;
                                    }
                                    char colorDigit = chars[digitIndex];
                                    int[] colors = MessageBox.textColors;
                                    int colorIndex = colorDigit - 48;
                                    textColor = colors[colorIndex];
                                    shadowColor = MessageBox.shadowColors[colorIndex];
                                    box.textColor = textColor;
                                    box.shadowColor = shadowColor;
                                    cursor += 3;
                                    continue;
                                }
                                // Page break
                                if (code == 'P') {
                                    // The first time a page break is reached, it moves revealed
                                    // past the code and marks the page full. Typing stops here
                                    // either way.
                                    int pauseFlags = box.flags;
                                    if ((pauseFlags & 0x4000000) == 0) {
                                        cursor += 2;
                                        box.revealed = cursor;
                                        box.flags = pauseFlags | 0x4000000;
                                    }
                                    break;
                                }
                                continue;
                            }
                            for (; chars[cursor] != '.'; cursor++) {}
                        }
                    }
                    cursor++;
                }
            }
        }
        int upperBanner = bannerIds[1];
        if (upperBanner > 0) {
            int upperX = bannerX[1];
            SpriteLoader.drawImage(upperBanner, 0, upperX, 320, 0, 0, 0);
        }
        int lowerBanner = bannerIds[0];
        if (lowerBanner > 0) {
            int lowerX = bannerX[0];
            SpriteLoader.drawImage(lowerBanner, 0, lowerX, 320, 0, 0, 0);
        }
        int[] ids = bannerIds;
        int currentId = ids[0];
        // Banner ids below 15 scroll 32 px per call. Once a banner leaves the screen by 40 px, the
        // queued id becomes current, the next one is queued and x restarts at screen center. For
        // example, from x 240 a leftward banner switches after 9 calls at x -48. Id 15 and up stop
        // the scrolling.
        if (currentId < 15) {
            // Odd banners scroll left, even ones scroll right
            if ((currentId & 1) != 0) {
                int[] positions = bannerX;
                if ((positions[0] -= 32) < -40) {
                    int nextId = ids[1];
                    ids[0] = nextId;
                    if (nextId < 15) {
                        ids[1] = nextId + 1;
                    }
                    positions[0] = Canvas.screenWidth >> 1;
                }
            } else {
                int[] positions = bannerX;
                int moved = positions[0] += 32;
                int screenWidth = Canvas.screenWidth;
                if (moved > screenWidth + 40) {
                    int nextId = ids[1];
                    ids[0] = nextId;
                    if (nextId < 15) {
                        ids[1] = nextId + 1;
                    }
                    positions[0] = screenWidth >> 1;
                }
            }
        }
        Sprite button = SpriteLoader.getSprite(216);
        // Pulse fades and enlarges the button. Pulse 1 gives alpha 175 and scale 1.2. Alpha stays
        // non-negative only for pulse up to 3.
        canvas.setAlpha(255 - pulse * 80);
        int buttonX = surfaceWidth - button.getWidth() - 5;
        int buttonY = surfaceHeight - button.getHeight() - 5;
        float buttonScaleX;
        float buttonScaleY = buttonScaleX = pulse * 0.2F + 1.0F;
        canvas.drawSpriteScaled(button, buttonX, buttonY, buttonScaleX, buttonScaleY);
        canvas.setAlpha(255);
    }

    final void startGame() {
        newGameFlag = 0;
        layoutX = 11;
        layoutY = 10;
        gameState = 0;
        subState = 0;
        pulse = 0;
        pairs = (int[][]) Array.newInstance(int.class, 3, 2);
        holder = new int[1];
        sound.play(9, true, false);
        locked = false;
        int[] keys = new int[9];
        keys[0] = 10;
        keys[1] = 8;
        keys[2] = 9;
        Platform.setKeyMap(keys);
        int[] areaX = new int[10];
        int[] areaY = new int[10];
        int[] areaWidth = new int[10];
        int[] areaHeight = new int[10];
        locked = false;
        areaX[0] = -Canvas.marginX;
        areaY[0] = Canvas.marginY;
        areaHeight[0] = 0;
        areaWidth[0] = 0;
        // Two 70x30 areas share the right column. With a screen bottom of 320, the upper one
        // starts at y 217 and the lower one at y 295.
        int buttonX = areaX[1] = Canvas.originX + Canvas.screenWidth - 70;
        int screenBottom = Canvas.originY + Canvas.screenHeight;
        areaY[1] = screenBottom - 73 - 30;
        areaWidth[1] = 70;
        areaHeight[1] = 30;
        areaX[2] = buttonX;
        areaY[2] = screenBottom - 25;
        areaWidth[2] = 70;
        areaHeight[2] = 30;
        Canvas.setTouchAreas(areaX, areaY, areaWidth, areaHeight);
        int[] touchX = Canvas.touchX;
        int[] touchY = Canvas.touchY;
        int[] touchWidth = Canvas.touchWidth;
        int[] touchHeight = Canvas.touchHeight;
        // The touch arrays are read from Canvas after setTouchAreas, and Platform gets those
        // values.
        Platform.registerTouchAreas(touchX, touchY, touchWidth, touchHeight);
        // Only the three seats at 0..2 have their actors reset. The host seat at index 3 keeps its
        // actor.
        for (int index = 0; index < 3; index++) {
            Actor actor = players[index].actor;
            GameUtil.resetActor(actor);
        }
        if (resumeGame) {
            Stats stats = this.stats;
            // Save layout, 4-byte ints unless noted. After the marker come 3 levels, 4 scores, 15
            // first and 15 second history values, games played, games won, total rounds and
            // current round, then two single bytes, then 14 records. That brings the offset to
            // 163. savedTable and the counter add 4 bytes per entry plus 4, so the record fits in
            // 259 bytes only while savedTable has at most 23 entries. Fields must be read in the
            // order they were written.
            Platform.openStore("save");
            Platform.readStore(259, saveData);
            int loaded;
            // The first byte marks a valid save record
            if (saveData[0] == 40) {
                int offset = 1;
                for (int k = 0; k < 3; k++) {
                    playerLevels[k] = GameUtil.readInt(offset, saveData);
                    offset += 4;
                }
                for (int k = 0; k < 4; k++) {
                    playerScores[k] = GameUtil.readInt(offset, saveData);
                    offset += 4;
                }
                for (int k = 0; k < 15; k++) {
                    history[k][0] = GameUtil.readInt(offset, saveData);
                    offset += 4;
                }
                for (int k = 0; k < 15; k++) {
                    history[k][1] = GameUtil.readInt(offset, saveData);
                    offset += 4;
                }
                stats.gamesPlayed = GameUtil.readInt(offset, saveData);
                offset += 4;
                stats.gamesWon = GameUtil.readInt(offset, saveData);
                offset += 4;
                totalRounds = GameUtil.readInt(offset, saveData);
                offset += 4;
                currentRound = GameUtil.readInt(offset, saveData);
                offset += 4;
                byte[] data = saveData;
                savedFlag = data[offset] != 0;
                offset++;
                savedMode = data[offset];
                offset++;
                for (int k = 0; k < 14; k++) {
                    records[k] = GameUtil.readInt(offset, saveData);
                    offset += 4;
                }
                int k = 0;
                while (true) {
                    int[] table = savedTable;
                    if (k >= table.length) {
                        break;
                    }
                    table[k] = GameUtil.readInt(offset, saveData);
                    offset += 4;
                    k++;
                }
                savedCounter = GameUtil.readInt(offset, saveData);
                loaded = 1;
            } else {
                loaded = 0;
            }
            // Without a valid save, the game goes to state 0, substate 4 and returns before any
            // seat is filled.
            if (loaded == 0) {
                gameState = 0;
                subState = 4;
                return;
            }
        }
        Player host = players[3];
        host.x = seatX[3];
        host.y = seatY[3];
        host.setState(0, -1);
        Player hostSeat = players[3];
        hostSeat.icon = 46;
        hostSeat.money = playerScores[0];
        int index = 0;
        int resume = -1;
        while (index < 3) {
            Player player = players[index];
            // Levels are stored zero-based and shown one-based.
            player.level = playerLevels[index] + 1;
            player.x = seatX[index];
            player.y = seatY[index];
            player.setState(0, -1);
            Player seated = players[index];
            seated.icon = 38;
            int[] scores = playerScores;
            index++;
            // index was already incremented, so player 0 takes playerScores[1]. playerScores[0]
            // belongs to the host seat, players[3].
            seated.money = scores[index];
            if (currentRound == 0 && totalRounds > 0) {
                resume = 0;
            }
        }
        // A resumed game enters state 10 after the seats are filled.
        if (resumeGame) {
            gameState = 10;
            return;
        }
        // Round 0 with rounds already set goes to state 1. Otherwise the game starts with event 91
        // in state 5.
        if (resume == 0) {
            gameState = 1;
        } else {
            GameUtil.eventId = 91;
            gameState = 5;
            newGameFlag = 1;
            timer = 10;
        }
    }
}
