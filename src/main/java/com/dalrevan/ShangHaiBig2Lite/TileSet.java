package com.dalrevan.ShangHaiBig2Lite;

import engine.Canvas;
import engine.Sprite;

/**
 * One drawable tile. It is drawn at posX/posY, and updateX/updateY move it toward targetX/targetY.
 */
final class TileSet {

	int    accumX, accumY;
	int    deltaX, deltaY;
	int    face;
	/** 屬性 bit flags */
	int    flags;
	int    seat;
	int    drawOrder;
	int    layer;
	int    posX, posY;	// 實際位置
	int    suit;
	int    targetX;
	int    targetY;
	/** countdown set when a played card is sent to the table */
	int    timer;

	/** 各列在圖集中的來源 Y 座標，以 suit 為索引 */
	static final int[] rowY = { 0, 90, 180, 270 };
	static int seedA, leadSeat, seedC;
	/** 來源座標表 (i * 39) */ static int[] shuffleIndex = null;
	/** 來源座標表 (i * 66) */ static int[] cellX = null;
	/** 排序暫存: [0]=牌索引, [1]=drawOrder */ static int[][] sortBuffer = new int[2][104];
	static int[][] recentPlays = new int[4][5];
	static int recentPlayCount = 0;
	/** cards in a deck; the search in Game.takeCard stops here */
	static final int cardTotal = 52;
	/** 倍數表 (i * 13) 與暫存陣列 */ static int[] sortedTiles, recentPlaySizes = new int[4], recentPlayTypes = new int[4];

	/**
	 * The static tables are filled only on the first construction, and every later instance shares
	 * them. cellX[i] is i * 66, one 66-pixel-wide cell per step. For example,
	 * cellX[3] is 198, the same x used for the small regions below.
	 */
	TileSet() {
        if (sortedTiles == null) {
            sortedTiles = new int[16];
            for (int i = 0; i < 16; i++) {
               sortedTiles[i] = i * 13;
            }
         }

      if (cellX == null) {
         cellX = new int[55];
         for (int i = 0; i < 55; i++) {
            cellX[i] = i * 66;
         }

         shuffleIndex = new int[55];
         for (int i = 0; i < 55; i++) {
            shuffleIndex[i] = i * 39;
         }
      }
	}

	/**
     * 依 drawOrder 排序後繪製所有牌。
     *
     * @param canvas 繪圖目標
     * @param loader 圖片資源載入器
     * @param tiles 104 張牌物件陣列
     */
	static void drawTiles(Canvas canvas, SpriteLoader loader, TileSet[] tiles) {
		// Every one of the 104 elements must be non-null, because the drawOrder loop below reads
		// tiles[i].drawOrder before any null check.
		Sprite cardAtlas        = loader.loadImage(4);
		Sprite cardBackAtlas    = loader.loadImage(7);
		loader.loadImage(267);
		loader.loadImage(268);

		// 初始化 sortBuffer: [0]=原始索引, [1]=drawOrder
		for (int i = 0; i < 104; i++) {
			sortBuffer[0][i] = i;
			sortBuffer[1][i] = tiles[i].drawOrder;
		}
		// Tiles are drawn in the order this sort leaves in sortBuffer[0], so a tile drawn later
		// covers the ones drawn before it.
		GameUtils.quickSortPaired(0, 103, sortBuffer[1], sortBuffer[0]);

		// 第一輪：依排序順序繪製所有牌
		for (int i = 0; i < 104; i++) {
			int idx = sortBuffer[0][i];
			TileSet tile = tiles[idx];
			// A tile with flag 8 is not drawn. A suit above 3 would index past rowY, so
			// such tiles are skipped as well.
			if (tile != null
					&& (tile.flags & 8) == 0
					&& tile.suit <= 3) {
				int face = tile.face;
				int x = tile.posX;
				int y = tile.posY;
				// Flags are tested in the order 2, 16, 32, 1, and the first one set decides which
				// image is used.
				if ((tile.flags & 2) != 0) {
					// 26×36 小圖
					canvas.drawRegion(cardBackAtlas, 198, 90, 26, 36, x, y);
				} else if ((tile.flags & 16) != 0) {
					// 40×54 小圖
					canvas.drawRegion(cardBackAtlas, 198, 180, 40, 54, x, y);
				} else if ((tile.flags & 32) != 0) {
					if ((tile.flags & 4) != 0) {      // 選取時上移
						y -= 15;
					}
					// Faces 10 and up are taken from the second atlas, shifted down by 10. For
					// example, face 12 gives cellX[2] = 132. The face must stay below 65 to
					// index the 55-entry table.
					if (face >= 10) {
						canvas.drawCell(cardBackAtlas, cellX[face - 10], rowY[tile.suit], x, y);
					} else {
						canvas.drawCell(cardAtlas, cellX[face], rowY[tile.suit], x, y);
					}
				} else if ((tile.flags & 1) != 0) {
					// 正面牌 66×90
					if ((tile.flags & 4) != 0) {      // 選取時上移
						y -= 15;
					}
					if (face >= 10) {
						canvas.drawRegion(cardBackAtlas, cellX[face - 10], rowY[tile.suit], 66, 90, x, y);
					} else {
						canvas.drawRegion(cardAtlas, cellX[face], rowY[tile.suit], 66, 90, x, y);
					}
				} else {
					// 牌背 66×90
					if ((tile.flags & 4) != 0) {      // 選取時上移
						y -= 6;
					}
					// The back always uses the cell at x 198 with source y 0, whatever the
					// suit.
					canvas.drawRegion(cardBackAtlas, cellX[3], 0, 66, 90, x, y);
				}
			}
		}

		// 第二輪：只有 flag 1 的正面牌再畫一次，疊在最上層
		for (int i = 0; i < 104; i++) {
			// This second pass redraws only plain face-up tiles, so they end up above everything
			// from the first pass.
			int idx = sortBuffer[0][i];
			TileSet tile = tiles[idx];
			if (tile != null
					&& (tile.flags & 8) == 0
					&& tile.suit <= 3) {
				int face = tile.face;
				int x = tile.posX;
				int y = tile.posY;
				if ((tile.flags & 2) == 0
						&& (tile.flags & 16) == 0
						&& (tile.flags & 32) == 0
						&& (tile.flags & 1) != 0) {
					// 正面牌 66×90
					if ((tile.flags & 4) != 0) {      // 選取時上移
						y -= 15;
					}
					if (face >= 10) {
						canvas.drawRegion(cardBackAtlas, cellX[face - 10], rowY[tile.suit], 66, 90, x, y);
					} else {
						canvas.drawRegion(cardAtlas, cellX[face], rowY[tile.suit], 66, 90, x, y);
					}
				}
			}
		}
	}

	/**
	 * accumX holds the position scaled by 100, so deltaX is in hundredths of a pixel per call, and
	 * accumX must equal posX * 100 when the motion starts. The tile snaps to targetX once the next
	 * step would reach or pass it. For example, deltaX 250 from posX 10 toward 20 moves 2.5 pixels
	 * a call. The short cast keeps only 16 bits.
	 */
	final void updateX() {
		if (this.deltaX == 0) {
			this.posX = this.targetX;
		} else {
			int candidate;
			if (this.deltaX > 0) {
				candidate = this.posX + (this.deltaX / 100);
			} else {
				candidate = this.targetX;
			}

			int from = candidate;
			int to;
			if (this.deltaX > 0) {
				to = this.targetX;
			} else {
				to = this.posX + (this.deltaX / 100);
			}

			if (from < to) {
				this.posX = (short) ((this.accumX += this.deltaX) / 100);
			} else {
				this.posX = this.targetX;
			}
		}
	}

	/**
	 * Same stepping as updateX, on the Y axis.
	 */
	final void updateY() {
		if (this.deltaY == 0) {
			this.posY = this.targetY;
		} else {
			int candidate;
			if (this.deltaY > 0) {
				candidate = this.posY + (this.deltaY / 100);
			} else {
				candidate = this.targetY;
			}

			int from = candidate;
			int to;
			if (this.deltaY > 0) {
				to = this.targetY;
			} else {
				to = this.posY + (this.deltaY / 100);
			}

			if (from < to) {
				this.posY = (short) ((this.accumY += this.deltaY) / 100);
			} else {
				this.posY = this.targetY;
			}
		}
	}
}
