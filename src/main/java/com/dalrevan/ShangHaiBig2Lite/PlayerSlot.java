/*
 * Per-seat state for the three seats other than seat 0. assignSeats places them, drawLabel opens a
 * speech dialog for one seat and sets its expression, and update ticks the expression timer and
 * draws the money panel and a banner. Every expression change goes through setState, which points
 * sprite at script group characterSprite + 10, so sprite and the static canvas and imageBank must
 * be set before drawLabel or update is used.
 */
package com.dalrevan.ShangHaiBig2Lite;

import engine.Canvas;
import engine.Sprite;

final class PlayerSlot {
    static Canvas canvas;
    static SpriteLoader imageBank;

    int characterSprite;
    int turnOrder;
    int timer;
    int x;
    int y;
    int expression;
    int money;
    int flags;

    SpriteData sprite;

    /**
     * Numbers the three slots in turn order from the leading seat, TileSet.leadSeat, and skips seat 0.
     * With leadSeat 2, slots[1] gets 1, slots[2] gets 2 and slots[0] gets 4. Screen positions depend
     * only on the seat.
     */
    static void assignSeats(PlayerSlot[] slots, int[] characterIds) {
        int leadSeat = TileSet.leadSeat;
        int[] xPositions = {60, 230, 400};
        int[] yPositions = {140, 120, 135};
        int seat;

        // seat 0 has no slot; the others are numbered in turn order
        for (int i = 0; i < 4; i++) {
            seat = (leadSeat + i) % 4;
            if (seat != 0) {
                PlayerSlot slot = slots[seat - 1];
                // characterSprite is the id plus one, so id 0 becomes 1 and setState later uses
                // script group 11.
                slot.characterSprite = characterIds[seat - 1] + 1;
                slot.turnOrder = i + 1;
                slot.x = xPositions[seat - 1];
                slot.y = yPositions[seat - 1];
                // flags is set to exactly 1, clearing bits 4, 8, 16, 32 and 64 that update tests;
                // timer 0 makes the next update call setState(0, -1).
                slot.flags = 1;
                slot.timer = 0;
            }
        }
    }

    /**
     * slotIdx must be 0..2. The line is chosen by lineChoice wrapped to the pool size. The dialog
     * opens with flags 2, 4 and 8 plus one label-position flag. duration serves as both the slot
     * timer and the dialog timer.
     */
    final void drawLabel(int slotIdx, int poolIdx, int value, DialogBox dialog, int character, int lineChoice, int duration) {
        int[] xOffsets = {0, 0, 0};
        int[] pointerOffsetX = {1, 1, 1};
        int[] pointerOffsetY = {2, 2, 2};
        int[] dialogY = {8, 0, 2};
        int[] labelFlags = {64, 16, 32};

        int offsetX = pointerOffsetX[slotIdx];
        int offsetY = pointerOffsetY[slotIdx];
        int posY = dialogY[slotIdx];
        int labelFlag = labelFlags[slotIdx];

        StringBuffer[] sb = new StringBuffer[1];
        String[] text = new String[1];
        sb[0] = new StringBuffer(32);

        int textBank = CardTables.textBanks[character];
        String[] lines = CardTables.dialogTexts[textBank][poolIdx];
        int lineIdx = lineChoice % lines.length;

        PlayerSlot.canvas.getClass();
        // Width estimate used only to centre slots 1 and 2: a 100-pixel line gives 100/24 = 4,
        // then (4 + 2) * 24 = 144 pixels.
        int lineWidth = Canvas.stringWidth(lines[lineIdx]) / 24;
        lineWidth = (lineWidth + 2) * 24;

        int posX = 0;
        // Slot 0 is placed 40 pixels right of the seat's x; on a 480-wide screen with a 144-pixel
        // estimate, slot 1 goes to 168 + 50 = 218 and slot 2 to 168 + 75 = 243.
        if (slotIdx == 0) {
            posX = this.x + xOffsets[slotIdx] + 40;
        } else if (slotIdx == 1) {
            posX = xOffsets[slotIdx] + ((Canvas.width - lineWidth) >> 1) + 50;
        } else {
            posX = xOffsets[slotIdx] + ((Canvas.width - lineWidth) >> 1) + 75;
        }

        // The expression and slot timer change only when value differs from the current
        // expression, while the dialog timer is always set to duration.
        this.setState(value, duration);

        StringBuffer sbuf = sb[0];
        sbuf.delete(0, sbuf.length());
        sb[0].append(CardTables.dialogTexts[textBank][poolIdx][lineIdx]);
        // A fresh one-element array is passed, so DialogBox.clear, which nulls the entries of the
        // array it holds, cannot empty the CardTables pool.
        text[0] = new String(sb[0].toString());

        // Flags 14 mean centred text (2), a timed box (4) and the sprite-27 frame (8); the text is
        // black with a white shadow colour.
        dialog.setup(text, posX, posY, Canvas.rgb(0, 0, 0), Canvas.rgb(255, 255, 255), 14 | labelFlag, offsetX, offsetY, duration);
    }

    /**
     * Re-entering the same expression keeps the running timer, but the sprite's script fields are
     * rewritten on every call.
     */
    final void setState(int newValue, int timer) {
        if (this.expression != newValue) {
            this.expression = newValue;
            this.timer = timer;
        }
        this.sprite.scriptGroup = this.characterSprite + 10;
        this.sprite.scriptIndex = this.expression;
    }

    /**
     * Returns false when flag 64 or 16 is set, otherwise true unless flag 8 is set. The timer
     * counts down to 0; setState(0, -1) then restores expression 0, and a negative timer is not
     * touched.
     */
    final boolean update() {
        if ((this.flags & 64) != 0) return false;

        if (this.timer > 0) {
            this.timer--;
        } else if (this.timer == 0) {
            this.setState(0, -1);
        }

        // Flag 4 draws the money panel: sprite 44 at (x-40, y-2), the money number at (x-18, y+4),
        // passing 1 instead of 2 as the third argument under flag 32, then icon sprite 83.
        if ((this.flags & 4) != 0) {
            imageBank.getClass();
            Sprite panel = SpriteLoader.loadImage(44);
            canvas.drawImage(panel, this.x - 40, this.y - 2);

            if ((this.flags & 32) != 0) {
                GameUtils.drawFormattedNumber(this.x - 18, this.y + 4, 1, this.money, 1, canvas, imageBank);
            } else {
                GameUtils.drawFormattedNumber(this.x - 18, this.y + 4, 2, this.money, 1, canvas, imageBank);
            }

            imageBank.getClass();
            Sprite icon = SpriteLoader.loadImage(83);
            canvas.drawImage(icon, this.x - 38, this.y - 1);
        }

        // Flag 16 draws sprite 84 38 pixels above y and makes update return false.
        if ((this.flags & 16) != 0) {
            imageBank.getClass();
            Sprite banner = SpriteLoader.loadImage(84);
            canvas.drawImage(banner, this.x - 33, this.y - 32 - 6);
            return false;
        } else {
            return (this.flags & 8) == 0;
        }
    }
}
