/*
 * Animated overlay box advanced by each draw call. State 1 grows the size toward the target by
 * growStep per call, state 2 holds it for maxFrames calls, and state 3 stops all drawing; state 0
 * draws nothing and never advances, so a caller sets state to 1 to start it. The box is filled
 * twice at the same clamped size, first in color and then in backgroundColor, and in state 2 an
 * arrow sprite can be added at its bottom.
 */
package com.dalrevan.ShangHaiBig2Lite;

import engine.Canvas;
import engine.Sprite;

final class HudOverlay {
    private int frameCount;

    public StringBuffer text = new StringBuffer(32);
    public int currentWidth = 20;
    public int growStep = 30;
    public int currentHeight = 20;
    public int targetWidth = 120;
    public int targetHeight = 48;
    public int maxFrames = 30;
    public int state = 0;
    public int color = 0xFFFFFF;
    public int backgroundColor = 0;
    public int styleFlags = 24;

    final void draw(Canvas canvas, SpriteLoader imageBank) {
        if (this.state == 3) return;

        // targetWidth is clamped to the screen on every call, but flag 256 below can raise it
        // again to the text width.
        if (this.targetWidth > Canvas.width) {
            this.targetWidth = Canvas.width;
        }

        // state 1: growing, state 2: shown for maxFrames, state 3: closed
        if (this.state == 1) {
            if ((this.styleFlags & 256) != 0 && this.text != null) {
                canvas.getClass();
                this.targetWidth = Canvas.stringWidth(this.text.toString());
            }

            // With the defaults (20 toward 120, step 30), width goes 50, 80, then 120, because 80
            // + 30 would pass the target; height goes from 20 straight to 48, since 50 + 30 passes
            // 48.
            if (this.currentWidth < this.targetWidth) {
                this.currentWidth += this.growStep;
                if (this.currentWidth + this.growStep > this.targetWidth) {
                    this.currentWidth = this.targetWidth;
                }
            }

            if (this.currentHeight < this.targetHeight) {
                this.currentHeight += this.growStep;
                if (this.currentHeight + this.growStep > this.targetHeight) {
                    this.currentHeight = this.targetHeight;
                }
            }

            // The hold phase starts only once both sizes equal their targets exactly, with the
            // frame counter reset.
            if (this.currentWidth == this.targetWidth && this.currentHeight == this.targetHeight) {
                this.frameCount = 0;
                this.state = 2;
            }
        } else if (this.state == 2) {
            // A negative maxFrames is never counted, so the overlay stays in state 2; otherwise
            // after maxFrames calls (30 by default) the sizes are zeroed, state becomes 3 and that
            // call draws nothing.
            if (this.maxFrames >= 0) {
                this.frameCount++;
                if (this.frameCount == this.maxFrames) {
                    this.currentWidth = 0;
                    this.currentHeight = 0;
                    this.state = 3;
                    return;
                }
            }
        }

        if (this.state == 1 || this.state == 2) {
            int offsetX = 0;
            // Flag 1 centres the box horizontally; vertically it always starts at y 0.
            if ((this.styleFlags & 1) != 0) {
                offsetX += (Canvas.width - this.currentWidth) >> 1;
            }
            int offsetY = 0;

            int rectW = this.currentWidth;
            int rectH = this.currentHeight;
            int color = this.color;

            canvas.getClass();
            // The box is filled at the clamped size; the unclamped sizes are reloaded below.
            if (rectW > Canvas.width) rectW = Canvas.width;
            if (rectH > Canvas.height) rectH = Canvas.height;
            if (rectW > 0 && rectH > 0) {
                // The paint colour keeps the low 24 bits of the fill colour and takes its alpha
                // from Canvas.alpha.
                Canvas.textPaint.setColor(Canvas.alpha | (color & 0xFFFFFF));
                canvas.fillRect(offsetX, offsetY, offsetX + rectW, offsetY + rectH, color);
            }

            rectW = this.currentWidth;
            rectH = this.currentHeight;
            color = this.backgroundColor;

            canvas.getClass();
            if (rectW > Canvas.width) rectW = Canvas.width;
            if (rectH > Canvas.height) rectH = Canvas.height;
            if (rectW > 0 && rectH > 0) {
                Canvas.textPaint.setColor(Canvas.alpha | (color & 0xFFFFFF));
                canvas.fillRect(offsetX, offsetY, offsetX + rectW, offsetY + rectH, color);
            }

            // With flag 4 in state 2, sprite 50 is drawn at y targetHeight - 1, at the box's left
            // edge or at x 0 when flag 32 is set.
            if (this.state == 2 && (this.styleFlags & 4) != 0) {
                imageBank.getClass();
                Sprite arrow = SpriteLoader.loadImage(50);
                if ((this.styleFlags & 32) != 0) {
                    canvas.drawImage(arrow, 0, offsetY + this.targetHeight - 1);
                } else {
                    canvas.drawImage(arrow, offsetX + 0, offsetY + this.targetHeight - 1);
                }
            }
        }
    }
}
