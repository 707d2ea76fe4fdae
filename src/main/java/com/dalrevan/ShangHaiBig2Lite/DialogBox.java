/*
 * Tile-framed message box drawn on the engine Canvas. setup stores the text, position, colours and
 * flag bits and sizes the box from the first line; draw paints the frame, a label sprite, the
 * interior and the text; clear drops the lines. draw paints only while state is above 0 and lines
 * is non-null, so setup must run first. Flag 4 makes the box time out: each draw decrements timer,
 * and the draw that finds it at zero calls clear.
 */
package com.dalrevan.ShangHaiBig2Lite;

import engine.Canvas;
import engine.Sprite;

final class DialogBox {
    private String[] lines;

    Canvas canvas;
    SpriteLoader imageBank;
    int flags = 0;

    private int offsetX = 0;
    private int offsetY = 0;
    private int originX = 0;
    private int originY = 0;
    private int textColor = 0;
    private int shadowColor = 0;
    private int cols = 0;
    private int rows = 0;
    private int pixelWidth = 0;
    private int pixelHeight = 0;
    private int state = 0;
    private int timer = 0;

    String[] labels = new String[4];

    final void setup(String[] lines, int originX, int originY,
                     int textColor, int shadowColor, int flags,
                     int offsetX, int offsetY, int timer) {
        // A null first line leaves the current box untouched, including its state and timer.
        if (lines[0] == null) return;
        // state doubles as the number of lines draw paints, so only lines[0] is shown.
        this.state = 1;
        this.lines = lines;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.originX = originX;
        this.originY = originY;
        this.textColor = textColor;
        this.shadowColor = shadowColor;
        this.flags = flags;
        if ((flags & 4) != 0) this.timer = timer;
        canvas.getClass();
        // Width is the first line's width in whole 24-pixel tiles plus 3: a 100-pixel line gives
        // 100/24 = 4, so 7 columns and 168 pixels. Height is always 3 rows, 72 pixels.
        this.cols = Canvas.stringWidth(lines[0]) / 24 + 3;
        this.rows = 3;
        this.pixelWidth = this.cols * 24;
        this.pixelHeight = this.rows * 24;
        // Centre the box on screen
        if ((this.flags & 1) != 0) {
            // Flag 1 overrides the given origin; on a 480-wide screen a 168-pixel box starts at x
            // 156.
            this.originX = (Canvas.width - this.pixelWidth) >> 1;
            this.originY = (Canvas.height - this.pixelHeight) >> 1;
        }
    }

    /**
     * Nulls each entry of the held array in place, which also empties the caller's array, then
     * resets state so draw stops; a second call returns early because lines is null.
     */
    final void clear() {
        if (this.lines == null) return;
        for (int i = 0; i < this.lines.length; i++) {
            this.lines[i] = null;
        }
        this.lines = null;
        this.state = 0;
        this.labels[0] = null;
        this.labels[1] = null;
        this.labels[2] = null;
        this.labels[3] = null;
    }

    final void draw() {
        if (this.state <= 0 || this.lines == null) return;

        int x = this.originX;
        int y = this.originY;
        int cols = this.cols;
        int rows = this.rows;

        Sprite bgSprite;
        // Flag 8 picks sprite 27 over 18 for the frame, and flag 128 replaces either with sprite
        // 0.
        if ((this.flags & 8) != 0) {
            imageBank.getClass();
            bgSprite = SpriteLoader.loadImage(27);
        } else {
            imageBank.getClass();
            bgSprite = SpriteLoader.loadImage(18);
        }
        if ((this.flags & 128) != 0) {
            imageBank.getClass();
            bgSprite = SpriteLoader.loadImage(0);
        }
        imageBank.getClass();
        Sprite labelSprite = SpriteLoader.loadImage(74);

        // right and bottom are the top-left corners of the last tile column and row; for 7 columns
        // from x 156, right is 156 + 144 = 300.
        int right = x + (cols - 1) * 24;
        int bottom = y + (rows - 1) * 24;

        // Frame is drawn from 24x24 tiles: corners, edges, then the filled centre
        this.canvas.resetClip();
        // Frames 0, 2, 6 and 8 go to the four corners, 1 and 7 along the top and bottom, 3 and 5
        // down the sides.
        this.canvas.drawFrame(bgSprite, 0, 24, 24, x, y);
        this.canvas.drawFrame(bgSprite, 2, 24, 24, right, y);
        this.canvas.drawFrame(bgSprite, 6, 24, 24, x, bottom);
        this.canvas.drawFrame(bgSprite, 8, 24, 24, right, bottom);

        int rowX = x + 24;
        // After this loop rowX equals right, so the flag-32 label lands on the last bottom edge
        // tile.
        for (int col = 1; col < cols - 1; col++) {
            this.canvas.drawFrame(bgSprite, 1, 24, 24, rowX, y);
            this.canvas.drawFrame(bgSprite, 7, 24, 24, rowX, bottom);
            rowX += 24;
        }

        int flags = this.flags;
        // The label sprite sits on the bottom edge: flag 64 on the first edge tile, 16 near the
        // middle, 32 on the last edge tile, each shifted by offsetX and offsetY; with none set no
        // label is drawn.
        if ((flags & 64) != 0) {
            this.canvas.drawImage(labelSprite, x + 24 + this.offsetX, bottom + this.offsetY);
        } else if ((flags & 16) != 0) {
            // For 7 columns col is 5, so the label goes 5/2*24 = 48 pixels in, on the third tile.
            int col = cols >= 2 ? cols - 2 : cols;
            this.canvas.drawImage(labelSprite, col / 2 * 24 + x + this.offsetX, bottom + this.offsetY);
        } else if ((flags & 32) != 0) {
            this.canvas.drawImage(labelSprite, rowX - 24 + this.offsetX, bottom + this.offsetY);
        }

        int rowY = y + 24;
        // Because rows is always 3, this loop runs once, at y + 24.
        for (int row = 1; row < rows - 1; row++) {
            this.canvas.drawFrame(bgSprite, 3, 24, 24, x, rowY);
            this.canvas.drawFrame(bgSprite, 5, 24, 24, right, rowY);
            rowY += 24;
        }

        Canvas c = this.canvas;
        c.fillMode = 0;
        if ((this.flags & 128) != 0) {
            // The interior from (x+24, y+24) to (right, bottom) is filled black under flag 128 and
            // white otherwise.
            this.canvas.fillRect(x + 24, y + 24, right, bottom, 0);
        } else {
            this.canvas.fillRect(x + 24, y + 24, right, bottom, Canvas.rgb(255, 255, 255));
        }

        // Flag 2 centres each line: in a 168x72 box a 100-pixel line is offset 34 across and (72 -
        // lineHeight)/2 down; each further line moves down by lineHeight.
        if ((this.flags & 2) != 0) {
            for (int i = 0; i < this.state; i++) {
                String line = this.lines[i];
                int color = this.textColor;
                int shadow = this.shadowColor;
                c = this.canvas;
                c.getClass();
                c.drawText(line, x + (this.pixelWidth - Canvas.stringWidth(line) >> 1), y + (this.pixelHeight - Canvas.lineHeight >> 1), color, shadow);
                y += Canvas.lineHeight;
            }
        } else {
            // Without flag 2, text starts 10 pixels in from the box's left edge at its top y.
            for (int i = 0; i < this.state; i++) {
                this.canvas.drawText(this.lines[i], x + 10, y, this.textColor, this.shadowColor);
                y += Canvas.lineHeight;
            }
        }

        // Timed box: count down and close when it reaches zero
        if ((this.flags & 4) != 0) {
            // A timer of N keeps the box for N+1 draws, because the draw that sees 0 still paints
            // before it clears.
            int t = this.timer;
            if (t == 0) {
                this.clear();
            } else {
                t--;
                this.timer = t;
            }
        }
    }
}
