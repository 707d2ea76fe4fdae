/*
 * Holds per-instance display state (message text, two portrait slots, timing and layout fields)
 * alongside static references shared by every instance; the config, renderer and sprite loader
 * used by the static methods must be assigned before those methods run. drawTileImage paints a
 * bordered panel of 24-pixel tiles and can add a bobbing marker at its lower right corner.
 * loadMessage reads one string from a banked binary asset, choosing the file by language and by
 * the upper bits of the message number. reset drops the message, optionally the portraits, and
 * releases sprites 60 to 66.
 */
package com.dalrevan.ShangHaiBig2Lite;

import android.content.res.AssetManager;

import java.io.InputStream;

import engine.ByteReader;
import engine.Canvas;
import engine.Sprite;

final class AssetLoader {

    static StringBuffer titleBuffer = new StringBuffer();
    /**
     * Both color tables have 17 entries; packRgb leaves the top byte zero, so packRgb(255, 216, 0)
     * is 0x00FFD800, the same form as the hex literals.
     */
    static int[] textColors = new int[]{
            0x00F0E200, 0x00000000, 0x00F00000,
            0x00F0F0F0, 0x00F0F0F0, 0x00000000,
            0x00FFFFFF, 0x00000000, 0x00000000,
            0x00000000, 0x00000000, packRgb(255, 216, 0),
            packRgb(255, 245, 0), packRgb(156, 226, 255), packRgb(177, 255, 86),
            packRgb(180, 240, 120), 0x00000000};
    static int[] shadowColors = {0x00CC7C00, 0x00000000, 0x00000000, 0x000C8500, 0x000006F0, 0x00CC0000, 0x007F7F7F, 0x00000000, 0x00000000, 0x00000000, 0x00000000, packRgb(210, 0, 0), packRgb(143, 47, 47), packRgb(0, 94, 174), packRgb(31, 100, 0), packRgb(210, 0, 0), 0x00000000};
    static GameConfig config;
    static Canvas renderer;
    int[] portraitX = new int[2];
    int[] portraitShown = new int[2];
    int[] portraitDimmed = new int[2];
    SpriteData[] portraits = new SpriteData[2];
    long frameLimit;
    long frameCount;
    String messageText;
    int shadowColor;
    int flags;
    static ByteReader keyInput;
    int textStyle;
    int textColor;
    int delay;
    int lineHeight;
    short pixelHeight;
    short pixelWidth;
    static GameUtils gameUtils;
    static SpriteLoader spriteSheets;
    int originX;
    int charDelay;
    int openColumns;
    int tileColumns;
    int tileRows;
    int revealed;
    int originY;
    short paddingX;
    int cursor;
    short paddingY;

    /**
     * Sets bit 0x1000000, drops the message and restarts frameCount from frameLimit. The slots are cleared
     * only when bit 0x4000 is set.
     */
    final void reset() {
        flags |= 0x1000000;
        messageText = null;
        frameCount = frameLimit;
        if ((flags & 0x4000) != 0) {
            for (int i = 0; i < 2; i++) {
                portraits[i] = null;
            }
        }
        // The mask clears bits 0x10000000, 0x08000000, 0x02000000, 0x20000 and 0x8, but keeps the
        // 0x1000000 just set and bit 0x4000.
        flags &= 0xe5fdfff7;
        for (int id = 60; id <= 66; id++) {
            // getClass throws NullPointerException when spriteSheets is null, so a missing loader
            // stops here instead of the static call going ahead.
            spriteSheets.getClass();
            SpriteLoader.releaseSprite(id);
        }
        // Hints the VM to reclaim the seven sprites just released.
        System.gc();
    }

    /**
     * Builds a panel cols tiles wide and rows tiles high from 24x24 pieces: frames 0, 2, 6 and 8
     * go to the corners, 1 and 7 repeat along the top and bottom, 3 and 5 down the sides, and the
     * inside is filled from the 24x24 region at x 87 of the same image. Bit 8 of flags skips
     * drawing, and a missing image draws nothing. For cols 4 and rows 3 at (10, 20): rightX is 82,
     * bottomY is 68, top and bottom edge tiles sit at x 34 and 58, one side tile each at y 44, and
     * two fill tiles.
     */
    static void drawTileImage(int x, int y, int cols, int rows, int flags, int imageId) {
        if ((flags & 8) != 0) {
            return;
        }
        spriteSheets.getClass();
        Sprite img = SpriteLoader.loadImage(imageId);
        if (img == null) {
            return;
        }
        int lastCol = cols - 1;
        int lastRow = rows - 1;
        int tilePxSize = 24;
        int rightX = x + lastCol * tilePxSize;
        int bottomY = y + lastRow * tilePxSize;
        AssetLoader.renderer.drawFrame(img, 0, tilePxSize, tilePxSize, x, y, 0);
        AssetLoader.renderer.drawFrame(img, 2, tilePxSize, tilePxSize, rightX, y, 0);
        AssetLoader.renderer.drawFrame(img, 6, tilePxSize, tilePxSize, x, bottomY, 0);
        AssetLoader.renderer.drawFrame(img, 8, tilePxSize, tilePxSize, rightX, bottomY, 0);
        int col = 1;
        int px = x + tilePxSize;
        while (col < lastCol) {
            AssetLoader.renderer.drawFrame(img, 1, tilePxSize, tilePxSize, px, y, 0);
            AssetLoader.renderer.drawFrame(img, 7, tilePxSize, tilePxSize, px, bottomY, 0);
            col++;
            px += tilePxSize;
        }
        int row = 1;
        int py = y + tilePxSize;
        while (row < lastRow) {
            AssetLoader.renderer.drawFrame(img, 3, tilePxSize, tilePxSize, x, py, 0);
            AssetLoader.renderer.drawFrame(img, 5, tilePxSize, tilePxSize, rightX, py, 0);
            row++;
            py += tilePxSize;
        }
        int r = 1;
        int cy = y + tilePxSize;
        while (r < lastRow) {
            int c = 1;
            int cx = x + tilePxSize;
            while (c < lastCol) {
                AssetLoader.renderer.drawRegion(img, 87, 0, tilePxSize, tilePxSize, cx, cy, 0);
                c++;
                cx += tilePxSize;
            }
            r++;
            cy += tilePxSize;
        }
        if ((flags & 1) != 0) {
            spriteSheets.getClass();
            // The 17x17 marker is cut from x 17 of image 46; (tick & 3) >> 1 runs 0, 0, 1, 1, so
            // it bobs one pixel every two ticks.
            Sprite marker = SpriteLoader.loadImage(46);
            AssetLoader.renderer.drawRegion(marker, 17, 0, 17, 17, rightX - 17, bottomY + ((FrameTimer.tick & 3) >> 1));
        }
    }

    static void drawTile(int x, int y, int cols, int rows, int flags) {
        if ((flags & 2) != 0) {
            drawTileImage(x, y, cols, rows, flags, 1);
        } else {
            drawTileImage(x, y, cols, rows, flags, 1);
        }
    }

    /**
     * Returns message msgId, or null on any failure. Each file holds 128 messages, so msgId 300
     * reads entry 44 of bank 3. Language 0 uses the files with the "1" suffix.
     */
    // A box with the given typing delay (the ending's setup: 2 or 4).
    static AssetLoader create(int delay) {
        AssetLoader box = new AssetLoader();
        box.delay = delay;
        return box;
    }

    /**
     * Message files start with an entry count, then that many offsets measured from the end of the
     * index, then the entry bytes; an entry's length is the next offset minus its own. For msgId 5
     * the file is "msg11.bin" with language 0 and "msg1.bin" otherwise.
     */
    static String loadMessage(int msgId) {
        byte[] buf = new byte[2];
        config.getClass();
        int language = GameConfig.language;
        String result = null;
        try {
            String suffix;
            if (language == 0) {
                suffix = "1";
            } else {
                suffix = "";
            }
            AssetManager assets = Game.gameActivity.getAssets();
            int bank = (msgId >> 7) + 1;
            InputStream istream = assets.open("msg" + suffix + bank + ".bin");
            int offset = 0;
            int count = 0;
            // entry count header
            while (true) {
                try {
                    int n = istream.read(buf, count, 2 - count);
                    count += n;
                    if (n != -1 && count < 2) {
                        continue;
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            short entryCount = ByteReader.readShort(0, buf);
            short[] indexTable = new short[entryCount];
            int indexSize = entryCount * 2;
            byte[] indexBuf = new byte[indexSize];
            int indexRead = 0;
            while (true) {
                try {
                    int n = istream.read(indexBuf, indexRead, indexSize - indexRead);
                    indexRead += n;
                    if (n != -1 && indexRead < indexSize) {
                        continue;
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            for (int k = 0; k < entryCount; k++) {
                indexTable[k] = ByteReader.readShort(k * 2, indexBuf);
            }
            // The file is closed and opened again so that skip counts from byte 0 when seeking the
            // entry.
            istream.close();
            InputStream entryStream = Game.gameActivity.getAssets().open("msg" + suffix + bank + ".bin");
            int entry = msgId & 127;
            // The skip distance is the 2-byte count plus the index plus the entry's offset, e.g.
            // 129 entries and offset 1000 give 2 + 258 + 1000 = 1260.
            long toSkip = (short) (indexSize + 2) + indexTable[entry];
            try {
                do {
                    // skip may move fewer bytes than asked, so the remainder is retried until none
                    // is left.
                    long skipped = entryStream.skip(toSkip);
                    if (skipped >= toSkip) {
                        break;
                    }
                    toSkip -= skipped;
                } while (toSkip > 0L);
            } catch (Exception ignored) {
            }
            // Reading indexTable[entry + 1] means the index needs one offset past the requested
            // entry; otherwise the access throws and null is returned.
            int entryLen = indexTable[entry + 1] - indexTable[entry];
            byte[] entryBuf = new byte[entryLen];
            while (true) {
                try {
                    int n = entryStream.read(entryBuf, offset, entryLen - offset);
                    offset += n;
                    if (n != -1 && offset < entryLen) {
                        continue;
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            entryStream.close();
            return ByteReader.decodeString(entryBuf);
        } catch (Exception ignored) {
        }
        // result is never assigned, so any exception in the lookup, such as a missing file or a
        // bad offset, yields null.
        return result;
    }

    /**
     * No masking is done, so a component above 255 spills into the next field; packRgb(156, 226,
     * 255) is 0x9CE2FF.
     */
    static int packRgb(int r, int g, int b) {
        return (r << 16) | (g << 8) | b;
    }
}
