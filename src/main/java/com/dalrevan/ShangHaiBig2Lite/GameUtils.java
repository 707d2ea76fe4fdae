/*
 * Static helpers: a quicksort that keeps a second array aligned with its keys, big-endian int
 * packing, an interpreter that advances a sprite's script in commandData by one tick, direction
 * scaling, a random permutation, and number and panel drawing from image strips. runCommands needs
 * commandData loaded and keeps all its progress in the SpriteData fields, clearing them through
 * resetState whenever the selected script changes. The drawing methods fetch images by id through
 * SpriteLoader and position them from Canvas.width and Canvas.height.
 */
package com.dalrevan.ShangHaiBig2Lite;

import java.util.Random;

import engine.ByteReader;
import engine.Canvas;
import engine.Sprite;

final class GameUtils {

    static int[] ranks;
    static int[] suits;
    /**
     * Script bytes read by runCommands: a count, a table of group offsets, per-group tables of
     * script offsets, then the instruction streams.
     */
    static byte[] commandData;
    public static int frameCount;
    static int updateCount;
    static int stepCount;
    // background scroll offsets of the table screen
    static int scrollX;
    static int scrollY;

    public GameUtils() {}

    /**
     * Copies the hand count and score for the current Game.stageIndex into dest, then
     * releases loaded images.
     */
    static void fillStageStakes(SpriteLoader spriteLoader, Point2 dest) {
        // dest.x takes the stage's startingMoney entry and dest.y its unitScores entry, so
        // Game.stageIndex must be a valid index into both tables.
        dest.x = CardTables.startingMoney[Game.stageIndex];
        dest.y = CardTables.unitScores[Game.stageIndex];
        spriteLoader.getClass();
        SpriteLoader.releaseImages();
    }

    /**
     * Sorts keys[low..high] ascending with high inclusive, repeating every swap on values so each
     * value stays beside its key. The middle key becomes the pivot and is parked at low, which
     * also stops the j scan from running below low, since keys[low] is never above the pivot. For
     * keys {3, 1, 2}: pivot 1 moves first, i stops at 3, j falls back to 0, nothing swaps, and the
     * two-element range {3, 2} is then swapped to give {1, 2, 3}.
     */
    static void quickSortPaired(int low, int high, int[] keys, int[] values) {
        if (low >= high) {
            return;
        }
        if (high - low == 1) {
            int highKey;
            int i = low;
            if (keys[i] > (highKey = keys[high])) {
                int swapKey = keys[i];
                keys[i] = highKey;
                keys[high] = swapKey;
                int swapValue = values[i];
                values[i] = values[high];
                values[high] = swapValue;
            }
            return;
        }
        int mid = (low + high) / 2;
        int pivot = keys[mid];
        keys[mid] = keys[low];
        keys[low] = pivot;
        int pivotVal = values[mid];
        values[mid] = values[low];
        values[low] = pivotVal;
        int i = low;
        int j = high;
        do {
            do {
                i++;
                // i > j is tested first, so keys[i] is read only while i is at most j, which never
                // exceeds high.
                if ((i > j) || (keys[i] > pivot)) {
                    break;
                }
            } while (true);
            do {
                if (keys[j] <= pivot) break;
                j--;
            } while (true);
            if (i < j) {
                int swapKey = keys[i];
                keys[i] = keys[j];
                keys[j] = swapKey;
                int swapValue = values[i];
                values[i] = values[j];
                values[j] = swapValue;
            }
        } while (i < j);
        // j now sits on the last key not above the pivot, so placing the pivot there leaves
        // smaller or equal keys to its left and larger ones to its right.
        keys[low] = keys[j];
        keys[j] = pivot;
        values[low] = values[j];
        values[j] = pivotVal;
        quickSortPaired(low, j - 1, keys, values);
        quickSortPaired(j + 1, high, keys, values);
    }

    /**
     * Reads four bytes at offset as a big-endian int, e.g. 0x01 0x02 0x03 0x04 gives 0x01020304.
     * offset + 3 must be inside data.
     */
    static int readIntBigEndian(int offset, byte[] data) {
        int offset1 = offset + 1;
        int firstTwo = ((data[offset] & 0xFF) << 8) + (data[offset1] & 0xFF);
        int offset2 = offset1 + 1;
        int firstThree = ((firstTwo << 8) + (data[offset2] & 0xFF)) << 8;
        return firstThree + (data[offset2 + 1] & 0xFF);
    }

    /**
     * Inverse of readIntBigEndian: 0x01020304 becomes bytes 01 02 03 04 at offset through offset +
     * 3.
     */
    static void writeIntBigEndian(int value, byte[] data, int offset) {
        data[offset] = (byte) ((value >> 24) & 0xFF);
        int offset2 = offset + 1;
        data[offset2] = (byte) ((value >> 16) & 0xFF);
        int offset3 = offset2 + 1;
        data[offset3] = (byte) ((value >> 8) & 0xFF);
        int offset4 = offset3 + 1;
        data[offset4] = (byte) (value & 0xFF);
    }

    /**
     * Steps a sprite's command script by one tick. scriptGroup and scriptIndex select the script, and
     * lastScriptGroup and lastScriptIndex remember the last pair seen. scriptStart holds the script start (0 means
     * not yet located) and scriptPos the cursor relative to it. delayLeft counts down ticks to wait and
     * is reloaded from frameDelay. Any exception, such as a script index out of range, is printed and
     * leaves the sprite as far as it got.
     */
    static void runCommands(SpriteData sprite) {
        try {
            byte[] cmdData = commandData;
            int group = sprite.scriptGroup;
            // A new group or index wipes all state but keeps the new pair, so the script is
            // located afresh.
            if (group != sprite.lastScriptGroup || sprite.scriptIndex != sprite.lastScriptIndex) {
                int carry = sprite.scriptIndex;
                resetState(sprite);
                sprite.scriptGroup = group;
                sprite.scriptIndex = carry;
            }
            // Recording the pair here keeps the next call from resetting again.
            sprite.lastScriptGroup = sprite.scriptGroup;
            sprite.lastScriptIndex = sprite.scriptIndex;
            if (sprite.scriptStart == 0) {
                // locate the command script for the current group and index
                short base = (short) ((ByteReader.readShort(0, cmdData) << 1) + 2
                        + ByteReader.readShort((short) 2 + (sprite.scriptGroup << 1), cmdData));
                // The short at offset 0 gives the size of the group table. base is 2 plus twice
                // that size plus the group's entry, and the index's entry is then added to
                // base. A sum of 0 means there is no script: the cursor is cleared and nothing
                // runs.
                sprite.scriptStart = (short) (base + ByteReader.readShort((sprite.scriptIndex << 1) + base, cmdData));
                if (sprite.scriptStart == 0) {
                    sprite.scriptPos = 0;
                    return;
                }
                sprite.scriptPos = 0;
            }
            // The wait runs before any instruction: after a yield with frameDelay 3, the next
            // three calls only count 3 down to 0, and the fourth runs instructions again.
            if (sprite.delayLeft > 0) {
                sprite.delayLeft = (byte) (sprite.delayLeft - 1);
                return;
            }
            boolean run = true;
            while (run) {
                int pos = sprite.scriptPos;
                int ip = sprite.scriptStart + pos;
                // Operands start at ip + 2, so every instruction is at least two bytes; each case
                // advances scriptPos by its own length, from 2 up to 11 for 0x20.
                byte opcode = cmdData[ip];

                // End of script: rewind to the start and yield for frameDelay ticks, so the script
                // loops.
                if (opcode == 0x77) {
                    sprite.delayLeft = sprite.frameDelay;
                    sprite.scriptPos = 0;
                    run = false;
                } else if (opcode == 0x71) {
                    sprite.delayLeft--;
                    if (sprite.delayLeft > 0) {
                        continue;
                    }
                    sprite.delayLeft = sprite.frameDelay;
                    sprite.modeFlags |= 1;
                    run = false;
                } else if (opcode == 0x70) {
                    sprite.delayLeft = sprite.frameDelay;
                    sprite.scriptIndex = cmdData[ip + 2];
                    sprite.scriptPos = 0;
                    sprite.modeFlags |= 1;
                    run = false;
                } else if (opcode == 3) {
                    sprite.imageId = (short) ((cmdData[ip + 2] + 256) & 0xFF);
                    sprite.offsetX = (short) ((cmdData[ip + 3] + 256) & 0xFF);
                    sprite.offsetY = (short) ((cmdData[ip + 4] + 256) & 0xFF);
                    sprite.scriptPos = (short) (pos + 5);
                    sprite.modeFlags &= ~8;
                } else if (opcode == 4) {
                    sprite.frame = cmdData[ip + 2];
                    sprite.scriptPos = (short) (pos + 3);
                } else if (opcode == 5) {
                    // Sets both the reload value and the current wait, but the wait is only
                    // checked at the start of a call, so execution continues this tick.
                    sprite.delayLeft = sprite.frameDelay = cmdData[ip + 2];
                    sprite.scriptPos = (short) (pos + 3);
                } else if (opcode == 6) {
                    sprite.shiftX = ByteReader.readShort(ip + 2, cmdData);
                    sprite.shiftY = ByteReader.readShort(ip + 4, cmdData);
                    sprite.scriptPos += 6;
                } else if (opcode == 0xB) {
                    // 0xB and 0xC tag imageId by adding 1000 or 2000 to a signed byte. Their
                    // offsets are signed, unlike those of opcode 3.
                    sprite.imageId = (short) (cmdData[ip + 2] + 1000);
                    sprite.offsetX = cmdData[ip + 3];
                    sprite.offsetY = cmdData[ip + 4];
                    sprite.scriptPos = (short) (pos + 5);
                } else if (opcode == 0xC) {
                    sprite.imageId = (short) (cmdData[ip + 2] + 2000);
                    sprite.offsetX = cmdData[ip + 3];
                    sprite.offsetY = cmdData[ip + 4];
                    sprite.scriptPos = (short) (pos + 5);
                } else if (opcode == 0x14) {
                    sprite.effect = 0;
                    sprite.scriptPos = (short) (pos + 2);
                } else if (opcode == 0x15) {
                    sprite.effect = 1;
                    sprite.scriptPos = (short) (pos + 2);
                } else if (opcode == 0x7F) {
                    // Yields for frameDelay ticks and resumes at the next instruction, unlike
                    // 0x77, which rewinds.
                    sprite.delayLeft = sprite.frameDelay;
                    sprite.scriptPos = (short) (pos + 2);
                    run = false;
                } else if (opcode == 0x1E) {
                    sprite.modeFlags &= ~2;
                    sprite.scriptPos = (short) (pos + 2);
                } else if (opcode == 0x1F) {
                    // Assigns rather than ORs, so every other modeFlags bit is dropped.
                    sprite.modeFlags = 2;
                    sprite.scriptPos = (short) (pos + 2);
                } else if (opcode == 0x20) {
                    // The image id at ip + 2 is followed directly by four shorts at ip + 3, 5, 7
                    // and 9, 11 bytes in all; modeFlags becomes exactly 8.
                    sprite.imageId = (short) ((cmdData[ip + 2] + 256) & 0xFF);
                    sprite.srcX = ByteReader.readShort(ip + 3, cmdData);
                    sprite.srcY = ByteReader.readShort(ip + 5, cmdData);
                    sprite.offsetX = ByteReader.readShort(ip + 7, cmdData);
                    sprite.offsetY = ByteReader.readShort(ip + 9, cmdData);
                    sprite.scriptPos += 11;
                    sprite.modeFlags = 8;
                } else {
                    sprite.scriptPos = 0;
                    run = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the position of the lowest set bit, e.g. 12 (binary 1100) gives 2; the scan stops at
     * 30, so 0 returns 30.
     */
    static int countTrailingZeros(int value) {
        if (value == 1) {
            return 0;
        }
        int result = 0;
        while (result < 30) {
            if ((value & 1) != 0) {
                return result;
            }
            value >>= 1;
            result++;
        }
        return result;
    }

    /**
     * high is inclusive in quickSortPaired, so elements 0 through count are sorted and count must
     * be below values.length; dummy only absorbs the mirrored swaps.
     */
    static void sortAscending(int[] values, int count) {
        int[] dummy = new int[values.length];
        quickSortPaired(0, count, values, dummy);
    }

    /**
     * Zeroing scriptStart makes the next runCommands call look the script up again.
     */
    static void resetState(SpriteData s) {
        s.scriptGroup = 0;
        s.scriptIndex = 0;
        s.effect = 0;
        s.modeFlags = 0;
        s.imageId = 0;
        s.frame = 0;
        s.offsetX = 0;
        s.offsetY = 0;
        s.shiftX = 0;
        s.shiftY = 0;
        s.frameDelay = 0;
        s.delayLeft = 0;
        s.srcX = 0;
        s.srcY = 0;
        s.lastScriptGroup = 0;
        s.lastScriptIndex = 0;
        s.scriptStart = 0;
        s.scriptPos = 0;
    }

    /**
     * Scales the vector from start to end so that the longer axis becomes 100 and the shorter
     * keeps its ratio, then applies the signs of the differences. From (0, 0) to (30, -10): ratio
     * 300 exceeds 100, so normDy = 1000 / 30 = 33 and the result is {100, -33}. Equal differences
     * give {100, 100}, a purely vertical move gives {0, 100} or {0, -100}, and identical points
     * give {100, 0}.
     */
    static void computeDirection(int startX, int startY, int endX, int endY, int[] delta) {
        int absDx = Math.abs(endX - startX);
        int absDy = Math.abs(endY - startY);
        int normDx = 100;
        int normDy;
        if (absDx == 0) {
            normDy = 100;
        } else {
            normDy = 0;
        }
        int flatDx;
        if (absDy == 0) {
            normDy = 0;
            flatDx = 100;
        } else {
            flatDx = 0;
        }
        if (absDx > 0 && absDy > 0) {
            if (absDx > absDy) {
                int ratio = (absDx * 100) / absDy;
                if (ratio > 100) {
                    normDy = (absDy * 100) / absDx;
                } else {
                    normDx = ratio;
                    normDy = 100;
                }
            } else {
                normDy = (absDy * 100) / absDx;
                if (normDy > 100) {
                    normDx = (absDx * 100) / absDy;
                    normDy = 100;
                }
            }
        } else {
            normDx = flatDx;
        }
        if (endY < startY) {
            normDy = -normDy;
        }
        if (endX < startX) {
            normDx = -normDx;
        }
        delta[0] = normDx;
        delta[1] = normDy;
    }

    /**
     * Fills indices with 0 to count - 1, then swaps each slot, from the top down, with a random
     * slot strictly below it, since j ranges over 0 to limit - 1. As in Sattolo's algorithm, this
     * yields a single cycle, so when count is at least 2 no value stays in its own slot. The
     * add-and-subtract swap would zero the slot if j equaled limit, which the check rules out.
     */
    static void shuffle(int[] indices, int count) {
        Random rng = new Random();
        int top = count - 1;
        int i = top;
        int fillVal = top;
        while (i >= 0) {
            indices[i] = fillVal;
            i--;
            fillVal--;
        }
        int limit = top;
        while (limit > 0) {
            int j = (rng.nextInt() & 0x7fffffff) % limit;
            if (limit != j) {
                indices[j] += indices[limit];
                indices[limit] = indices[j] - indices[limit];
                indices[j] -= indices[limit];
            }
            limit--;
        }
    }

    /**
     * Right-aligns value in a five-digit field: slot is 5 minus the digit count, clamped at 0, and
     * picks the x offset from the group's row, so 42 in group 0 has 2 digits, slot 3, and starts
     * 48 pixels in. Mode 0 draws value as given. Other modes clamp it to 99999 either way and draw
     * its magnitude: mode 2 uses group 3 and always sign frame 10, while the rest use group 0 and
     * add sign frame 11 only for negatives. The offset row still comes from group.
     */
    static void drawFormattedNumber(int x, int y, int group, int value, int mode,
                                    Canvas canvas, SpriteLoader spriteLoader) {
        int[][] groupWidths = {{0, 16, 32, 48, 64}, {0, 12, 24, 36, 48},
                {0, 12, 24, 36, 48}, {0, 16, 32, 48, 64}};
        int rest = value;
        int digits = 1;
        while (true) {
            rest /= 10;
            if (rest == 0) {
                break;
            }
            digits++;
        }
        int slot = 5 - digits;
        if (slot < 0) {
            slot = 0;
        }
        if (mode == 0) {
            drawDigits(x + groupWidths[group][slot], y, value, group, mode, canvas, spriteLoader);
        } else if (value >= 0) {
            if (value > 99999) {
                value = 99999;
            }
            if (mode == 2) {
                drawDigits(x + groupWidths[group][slot], y, Math.abs(value), 3, 1, canvas, spriteLoader);
            } else {
                drawDigits(x + groupWidths[group][slot], y, Math.abs(value), 0, 0, canvas, spriteLoader);
            }
        } else {
            if (value < -99999) {
                value = -99999;
            }
            if (mode == 2) {
                drawDigits(x + groupWidths[group][slot], y, Math.abs(value), 3, 1, canvas, spriteLoader);
            } else {
                drawDigits(x + groupWidths[group][slot], y, Math.abs(value), 0, 3, canvas, spriteLoader);
            }
        }
    }

    /**
     * Splits value into at most 10 digits, least significant first, in Game.digits; 0
     * yields a single 0. The digits are then drawn most significant first, stepping by
     * groupWidths.
     */
    static void drawDigits(int x, int y, int value, int group, int negMode,
                           Canvas canvas, SpriteLoader spriteLoader) {
        int[][] groupWidths = {{0, 14, 28, 42, 56, 70, 48}, {0, 16, 32, 48, 64, 80, 96},
                {0, 12, 24, 36, 48, 60, 72}, {0, 14, 28, 42, 56, 70, 48}};
        int[] groupImgIds = {0x3D, 0x10, 0x3A, 0x3E};
        int[] groupCharW = {14, 16, 12, 14};
        int[] groupCharH = {16, 20, 14, 16};
        int remaining = value;
        int count = 0;
        // Game.digits is shared scratch space and must hold at least 10 entries.
        for (int i = 0; i < 10; i++) {
            Game.digits[count] = remaining % 10;
            count++;
            remaining /= 10;
            if (remaining == 0) {
                break;
            }
        }
        int imgId = groupImgIds[group];
        spriteLoader.getClass();
        Sprite img = SpriteLoader.loadImage(imgId);
        for (int i = count - 1; i >= 0; i--) {
            canvas.drawFrame(img, Game.digits[i], groupCharW[group], groupCharH[group], x + groupWidths[group][count - i - 1], y);
        }
        // Bit 1 turns on a sign drawn just left of x; bit 4 picks frame 12, otherwise bit 2 picks
        // 11 over 10, so negMode 3 gives frame 11 at x - 15 for group 0.
        if ((negMode & 1) != 0) {
            int signFrame = (negMode & 4) != 0 ? 12 : ((negMode & 2) >> 1) + 10;
            canvas.drawFrame(img, signFrame, groupCharW[group], groupCharH[group], x - groupCharW[group] - 1, y);
        }
    }

    /**
     * Centers a 240-pixel square layout in normal play, or a 192-pixel one in hard mode, using
     * half the spare width and height; with Canvas.width 320 the normal panel's left edge is 40
     * and its frame starts at 4. The normal layout cuts stage-specific frames from images 43 and
     * 41 (row Game.stageIndex * 38) and shows CardTables.gameRules[2]; hard mode shows
     * Game.hardModeRounds instead.
     */
    static void drawPanel(Canvas canvas, SpriteLoader spriteLoader) {
        if (!Game.hardMode) {
            int panelTop = (Canvas.height - 240) >> 1;
            int panelLeft = (Canvas.width - 240) >> 1;
            int frameX = (Canvas.width - 312) >> 1;
            Game.drawPanel(frameX, panelTop + 15, 13, 10, 0x4D);
            spriteLoader.getClass();
            Sprite img45 = SpriteLoader.loadImage(45);
            canvas.drawRegion(img45, 0, 0, 28, 34, panelLeft + 32, panelTop + 40);
            canvas.drawRegion(img45, 28, 0, 28, 34, panelLeft + 32 + 80, panelTop + 40);
            canvas.drawFrame(SpriteLoader.loadImage(43), Game.stageIndex, 30, 28, panelLeft + 32 + 32, panelTop + 4 + 40);
            Sprite img41 = SpriteLoader.loadImage(41);
            canvas.drawRegion(img41, 0, Game.stageIndex * 38, 80, 38, panelLeft + 56, panelTop + 68 + 40);
            canvas.drawImage(SpriteLoader.loadImage(42), panelLeft + 56 + 80 + 4, panelTop + 68 + 40);
            Sprite img40 = SpriteLoader.loadImage(40);
            canvas.drawImage(img40, panelLeft + 32, panelTop + 172 + 16);
            drawDigits(panelLeft + 32 + 112 + 32, panelTop + 172 + 16, CardTables.gameRules[2], 1, 0, canvas, spriteLoader);
        } else {
            int panelTop = (Canvas.height - 192) >> 1;
            int panelLeft = (Canvas.width - 192) >> 1;
            int frameX = (Canvas.width - 240) >> 1;
            Game.drawPanel(frameX, panelTop + 15, 10, 8, 0x4D);
            spriteLoader.getClass();
            Sprite img34 = SpriteLoader.loadImage(34);
            canvas.drawImage(img34, panelLeft, 9);
            Sprite imgLogo = SpriteLoader.loadImage(3);
            // Centers image 3 horizontally, one pixel left of the exact middle.
            canvas.drawImage(imgLogo, ((Canvas.width - imgLogo.getWidth()) >> 1) - 1, 16);
            canvas.drawImage(SpriteLoader.loadImage(40), panelLeft + 22, panelTop + 64 + 40);
            drawDigits(panelLeft + 22 + 110 + 30, panelTop + 64 + 40 + 8, Game.hardModeRounds, 1, 0, canvas, spriteLoader);
        }
    }
}
