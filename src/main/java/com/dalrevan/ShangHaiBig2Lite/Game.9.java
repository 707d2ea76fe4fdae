package com.dalrevan.ShangHaiBig2Lite;

import android.app.ProgressDialog;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import engine.ByteReader;
import engine.Canvas;
import engine.EffectPlayer;

public final class Game implements android.opengl.GLSurfaceView.Renderer
{
	static EffectPlayer soundPlayer = new EffectPlayer();
	static ByteReader	keyInput = new ByteReader();
	static Canvas		canvas = new Canvas();

	static TileSet[]	cardSprites;
	static int			nextSpriteIndex;
	static PlayerSlot[]	blocks;
	static HandAnalyzer	solver;
	static ShuffledRange randomSource;
	static int[] cachedIndices;
	static int[] cardRank;
	final static int[] defaultPlayCount;
	final static int[] cardRankMap;
	final static int[] groupSizeTable;
	byte	currentSeat;
	static int	screenWidth;
	static int	screenHeight;
	private TextView	statusLabel;
	private Paint		paint;
	private AdManager	gameView;
	public ProgressDialog	loadingDialog;
	int waitFrames;
	public int			frameRate = 1;	//0=pause all, 2=run all, 3=stop
	int frameCount = 0;
	private long		frameIntervalNanos	= 33333333L;
	long lastFrameTime = 0;
	boolean paused2 = false;
	byte animSpeed	= 3;
	byte animStep	= 3;
	int animTick	= 0;
	float[] scaleFactors = new float[] {1.f, 1.f};
	int lastKeyCode = 0;
	int lastX = 0;
	int lastY = 0;
	int dragStart = 0;
	boolean animating = false;
	int[][] handCards;
	int[] cardCounts;
	int[] pointBuffer;
	boolean dirty;
	DialogBox displayView;
	DialogBox prevTableState;
	SpriteData[] playerPanels;

	final int[] buttonIds;
	final int[] buttonLayers;
	final int[] buttonSprites;
	final int[] buttonHeights;
	int dealerSeat2;
	int activeSeat2;
    byte[] byteBuffer;
    short[] shortBuffer;
    short[] shortBuffer2;

	float fadeAlpha;

	boolean dirty2;
	int frameSkipCount;
	boolean dimmed;

    public final void setPlayState(int newState)
	{
		int oldState = frameRate;
		frameRate = newState;
		// Stop only records the state and leaves sound, input and volume untouched.
		if (frameRate == 3)
		{
			System.out.println("stop");
			return;
		}
		// Runs only on entry into state 2, so setting 2 again does nothing. Sounds resume only
		// when the previous state was 0.
		if ((oldState != 2) & (frameRate == 2))
		{
			System.out.println("running all");
			if (oldState == 0)
				soundPlayer.resumeAll();
			statusLabel.setVisibility(View.INVISIBLE);
			keyInput.startInput();
			// A negative level leaves the stream volume unchanged. Stream 3 is the music stream in
			// AudioManager.
			if (animSpeed >= 0)
				ShangHaiBig2Lite.audioManager.setStreamVolume(3, animSpeed, 0);
			return;
		}
		if (frameRate == 0)
		{
			System.out.println("pause all");
			soundPlayer.pauseAll();
			ShangHaiBig2Lite.audioManager.setStreamVolume(3, animStep, 0);
		}
	}

	/**
	 * Picks up to count cards from tiles (52 slots, 99 marks an empty slot) for the move kind
	 * prevRank and returns how many were picked. Results go to result[prevCount], result[prevCount
	 * + 4] and so on, so result needs room for prevCount + 4 * (count - 1) + 1 entries. A count of
	 * 0 returns before any work.
	 */
	final int chooseCards(int count, int prevCount, int prevRank, int[] tiles, int[] result)
	{
		final int[] v = new int[0x34];
		final int[] c = new int[0x34];
		final int[][] groups = new int[9][300];
		final int[] groupCounts = new int[9];
		final int[] rankCounts = new int[13];
		final int[] tmpStrRanks = new int[30];	//start index
		final int[] tmpStrLens = new int[30];
		if (count == 0) return 0;
		int curCount = groupSizeTable[prevRank];
		if (count > curCount) count = curCount;
		final boolean allowFiveOrLess = randomBelow(100) < 100;
		int i;
		int j, k;

		for (i = 0; i < 0x34; i++)
		{
			v[i] = cachedIndices[tiles[i]];
			c[i] = i;
			rankCounts[cachedIndices[tiles[i]]]++;
		}
		GameUtils.quickSortPaired(0, 0x33, v, c);
		for (i = 0; i < 8 && v[i] <= 0; i++) ;
		// keep only the cards still held (99 marks an empty slot)
		for (i = 0, j = 0; j < 0x34; j++)
		{
			if (tiles[j] != 99)
			{
				v[i] = tiles[j];
				c[i] = j;
				i++;
			}
		}
		GameUtils.quickSortPaired(0, i - 1, v, c);
		// Cases 9 and 10 do not use the group analysis, so it is skipped for them.
		if (prevRank < 8)
			solver.analyze(v, 0x35, i, groups, groupCounts, groups[0].length, rankCounts);
		i = 0;
		// picked cards are written every fourth slot, starting at prevCount
		int resIdx = prevCount;
		switch (prevRank)
		{
			case 3:	// runs of consecutive ranks
			{
                int a = 0;
				// Each start rank j (0 to 9) that holds cards records how many following ranks
				// also hold cards. The scan breaks at k == j + 4 before counting it, so recorded
				// lengths run from 1 to 4.
				for (j = 0; j < 10; j++)
				{
					if (rankCounts[j] > 0)
					{
						int fullRankIdx = j + 1;
						int streamLen = 1;
						for (k = fullRankIdx; k < fullRankIdx + 4; k++)
						{
							if ((rankCounts[cachedIndices[k]] == 0) || (k == j + 4))
							{
								tmpStrRanks[a] = j;
								tmpStrLens[a++] = streamLen;
								break;
							}
							streamLen++;
						}
					}
				}
				for (j = 0; j < a; j++)
				{
					v[j] = tmpStrLens[j];
					c[j] = j;
				}
				k = a - 1;
				GameUtils.quickSortPaired(0, k, v, c);
				// After the ascending sort c[k] holds the longest run, so j stops at the first run
				// that ties it. The pick is random among the tied longest runs: lengths {1, 3, 3}
				// give j = 1, then index 1 or 2.
				for (j = 0; j < a && tmpStrLens[c[j]] != tmpStrLens[c[k]]; j++) ;
				int startRank = tmpStrRanks[c[randomBelow(a - j) + j]];
				// A card that is not found still uses up one pass, and startRank only moves on
				// after a hit. The result can therefore hold fewer cards than count.
				for (k = 0; k < count && (k != count - 1 || allowFiveOrLess); k++)
				{
					int l = takeMatchingCard(tiles, cachedIndices[startRank], -1);
					if (l >= 0)
					{
						result[resIdx] = l;
						i++;
						resIdx += 4;
						startRank++;
					}
				}
				return i;
			}
			case 4:
			case 5:
			case 6:
			case 7:
			{
				int groupCount = groupCounts[cardRankMap[prevRank]];
				if (groupCount == 0)
					break;
				int m = randomBelow(groupCount);
				j = 0;
				for (; i < count && (i != count - 1 || allowFiveOrLess); i++)
				{
					// Groups are stored flat, k entries apart, so group m begins at m * k. Kind 6
					// uses a stride of 4 whatever its group size.
					k = groupSizeTable[prevRank];
					if (prevRank == 6)
						k = 4;
					int n = c[groups[cardRankMap[prevRank]][m * k + i]];
					result[resIdx] = tiles[n];
					// Marking the slot 99 removes the card from tiles, so later scans skip it.
					tiles[n] = 99;
					resIdx += 4;
					j++;
				}
				return j;
			}
			case 9:
				if (rankCounts[0] == 0)
					break;
				for (j = 0; j < count && (j != count - 1 || allowFiveOrLess); j++)
				{
					k = takeMatchingCard(tiles, cachedIndices[i], -1);
					if (k >= 0)
					{
						result[resIdx] = k;
						i++;
						resIdx += 4;
					}
				}
				return i;
			case 10:
				if (rankCounts[0] == 0)
					break;
				for (j = 0; j < 0x34; j++)
				{
					if (tiles[j] != 99)
						v[cardRank[tiles[j]]]++;
					if (j < 4) c[j] = j;
				}
				// After the ascending sort c[3] is the index with the highest tally among the
				// first four, and it is passed on to takeMatchingCard.
				GameUtils.quickSortPaired(0, 3, v, c);
				for (j = 0; j < count && (j != count - 1 || allowFiveOrLess); j++)
				{
					k = takeMatchingCard(tiles, cachedIndices[i], c[3]);
					if (k >= 0)
					{
						result[resIdx] = k;
						i++;
						resIdx += 4;
					}
				}
				return i;
			default:
				break;
		}
		return 0;
	}

	final void setTurnState(int ticks)
	{
		waitFrames = ticks;
	}

	final void advanceTurn()
	{
		// Fires on every 51st call and then resets the counter.
		if (++frameSkipCount > 50)
		{
			int i = 0;
			frameSkipCount = 0;
			int playerIdx = randomSource.next();
			if (blocks[playerIdx].value != 0)
			{
				while (i < 3 && (i == playerIdx || blocks[i].value != 0))
					i++;
				if (i >= 3)
					playerIdx = i;
				if (playerIdx < 0)
					return;
			}
			// Bit 0 of the mode selects state 2 instead of state 1.
			if ((GameUtils.mode & 1) == 0)
				blocks[playerIdx].setState(1, 6);
			else
				blocks[playerIdx].setState(2, 6);
		}
	}

	final void showMenu()
	{
		dealerSeat2 = 2;
		final int[] x = new int[10];
		final int[] y = new int[10];
		final int[] w = new int[10];
		final int[] h = new int[10];
		setupButtonLayout(x, y, w, h);
		canvas.fillRects(x, y, w, h);
		keyInput.drawQuads(Canvas.drawX, Canvas.drawY, Canvas.drawW, Canvas.drawH);
	}

	/**
	 * First sort by rank key. Empty slots keep key 99, which is above every rank index (rankCounts
	 * has 13 entries), so they sort to the end. keys has 13 entries, so a hand holds at most 13
	 * cards.
	 */
	final void sortHand(int[][] hand, int handId)
	{
		final int[] keys = new int[13];
		int i;
		for (i = 0; i < hand[handId].length; i++)
		{
			if (hand[handId][i] != 99)
				keys[i] = cachedIndices[hand[handId][i]];
			else
				keys[i] = hand[handId][i];
		}
		GameUtils.quickSortPaired(0, hand[handId].length - 1, keys, hand[handId]);
		// within each run of equal ranks, order by the second key
		for (i = 0; i < cardCounts[handId] - 1; i++)
		{
			int j = 1;
			keys[i] = cardRank[hand[handId][i]];
			// A run of equal ranks is at most four cards, so j stops at 5. Each run is then
			// re-sorted by its cardRank key.
			while (j < 5)
			{
				if (cachedIndices[hand[handId][i]] != cachedIndices[hand[handId][i + j]]
						|| (i + j == cardCounts[handId] - 1))
				{
					if (j > 1)
						GameUtils.quickSortPaired(i, i + j - 1, keys, hand[handId]);
					i = i + j - 1;
					j = 5;
				}
				else
				{
					keys[i + j] = cardRank[hand[handId][i + j]];
					j++;
				}
			}
		}
		layoutHand(handId, 0, false);
	}

	final void layoutOkButton()
	{
		animating = false;
		keyInput.setKeyCodes(new int[]{10, 8, 9, 17, 0, 0, 0, 0, 0});
		final int[] x = new int[10];
		final int[] y = new int[10];
		final int[] w = new int[10];
		final int[] h = new int[10];
		animating = false;

		// Slot 0 is a zero-size rect and is laid out before the visible buttons.
		x[0] = -Canvas.startX;
		y[0] = Canvas.startY;
		h[0] = 0;
		w[0] = 0;

		final int leftX = Canvas.frontX;
		// Rects are stored as centre and half size. With 13 cards, (13 * 33 + 36) / 2 = 232, so
		// the rect spans 10 to 474 past leftX.
		final int halfWidth = (cardCounts[0] * 33 + 36) / 2;
		x[1] = 10 + leftX + halfWidth;
		y[1] = androidx.activity.result.a_2.a(Canvas.height, Canvas.frontY, -90, 45);
		w[1] = halfWidth;
		h[1] = 45;

		x[2] = 169 + leftX;
		y[2] = 108 + Canvas.frontY;
		w[2] = 169;
		h[2] = 108;

		x[3] = screenWidth + leftX - 103 - 10 + 55;
		y[3] = androidx.activity.result.a_2.a(screenHeight, Canvas.frontY, -140, 20);
		w[3] = 70;
		h[3] = 20;

		x[4] = screenWidth + leftX - 37;
		y[4] = 25 + Canvas.frontY;
		w[4] = 37;
		h[4] = 25;
		canvas.fillRects(x, y, w, h);
		keyInput.drawQuads(Canvas.drawX, Canvas.drawY, Canvas.drawW, Canvas.drawH);
	}

	final void layoutHand(int cardIdx, int startOffset, boolean animationActive)
	{
		final int[] lefts = new int[] {33, 4, 4, 4};			//dx
		final int[] xs = new int[] {10, 20, 195, 366};	//x
		final int[] ys = new int[] {Canvas.height - 75, 122, 105, 121};	//y
		int padding = 0;
		if (cardIdx > 0)
			padding = (66 - cardCounts[cardIdx] * 4) / 2;
		// The sprites for seat cardIdx are cardSprites[cardIdx * 13] up to cardIdx * 13 + count -
		// 1.
		for (int t = cardIdx * 13; t < cardCounts[cardIdx] + cardIdx * 13; t++)
		{
			final TileSet tmp = cardSprites[t];
			tmp.owner = cardIdx;
			final int slot = cachedIndices[t];
			final int card = handCards[cardIdx][slot];
			tmp.rank = cachedIndices[card];
			tmp.suit = cardRank[card];
			// While an animation runs, only the card identity and slot are refreshed, so the
			// sprite keeps its moving position.
			if (!animationActive)
			{
				tmp.x = lefts[cardIdx] * slot + xs[cardIdx] + padding;
				tmp.y = ys[cardIdx] + startOffset;
			}
			tmp.slot = slot;
		}
	}

	final void animateDeal()
	{
		final int[] basePositions = {200, 166, 148, 112};
		final int[] incrementX = {6, 24, 12, -12};
		final int[] incrementY = {105, 123, 138, 123};
		final int[] srcPositions = {200, 29, 200, 304};
		final int[] hiddenCardPositions = {230, 115, 103, 115};
		final int[] jitterValues = {-3, -2, -1, 0, 1, 2, 3};
		int dx;
		int dy;
		// Only seats after the first get random jitter of up to 3 px.
		if (activeSeat2 > 0)
		{
			dx = jitterValues[randomBelow(7)] + incrementX[activeSeat2 % 4];
			dy = jitterValues[randomBelow(7)];
		}
		else
		{
			dy = 0;
			dx = 0;
		}

		TileSet.offset = 0;

		dx += 10;
		dy += 20;

		// put the cards of the last played hand into display order
		if (TileSet.handCount > 0)
		{
			final int[][] handTiles = TileSet.handTiles;
			final int lastHand = TileSet.handCount - 1;
			final int lastLength = TileSet.handLengths[TileSet.handCount - 1];
			final int[] tiles = new int[5];
			final int[] keys = new int[5];
			final int[][] groups = new int[9][20];
			final int[] groupCounts = new int[9];
			final int[] rankCounts = new int[13];
			if (GameUtils.tempTable == null)
			{
				GameUtils.tempTable = new int[100];
				GameUtils.indexTable = new int[100];
				for (int i = 0; i < 100; i++)
				{
					// Built once: tempTable[i] = i / 13 and indexTable[i] = i % 13, for example 27
					// gives 2 and 1.
					GameUtils.tempTable[i] = (i / 13);
					GameUtils.indexTable[i] = (i % 13);
				}
			}
			// A stored length of 0 or less falls back to the default count for that hand.
			final int a = lastLength <= 0 ? defaultPlayCount[lastHand] : lastLength;
			int b = a - 1;
			for (int index = b; index >= 0; index--)
			{
				tiles[index] = handTiles[lastHand][index];
			}
			solver.analyze(tiles, a, a, groups, groupCounts, groups[0].length, rankCounts);
			int count = groupCounts[8];
			if (count > 0)
			{
				while (--count >= 0)
					keys[count] = GameUtils.indexTable[tiles[groups[8][count]]];
				GameUtils.quickSortPaired(0, groupCounts[8] - 1, keys, groups[8]);
			}
			// When every card is a single and there is no group of kinds 3, 4 or 7, the hand is
			// shown in rank order.
			if (groupCounts[8] == a
					&& groupCounts[cardRankMap[4]] + groupCounts[cardRankMap[7]] + groupCounts[cardRankMap[3]] == 0)
			{
				for (; b >= 0; b--)
					handTiles[lastHand][b] = tiles[groups[8][b]];
			}
			else
			{
				// Kinds are tried from highest to lowest, and only the first kind with a group is
				// used (see the break after the switch).
				for (int kind = 7; kind >= 0; kind--)
				{
					final int groupIdx = cardRankMap[kind];
					if (groupCounts[groupIdx] > 0)
					{
						switch (kind)
						{
							case 0:
								for (int index = groupSizeTable[kind] - 1; index >= 0; index--)
									handTiles[lastHand][index] = tiles[groups[cardRankMap[kind]][index]];
								for (int index = a - groupSizeTable[kind] - 1; index >= 0; index--)
									handTiles[lastHand][groupSizeTable[kind] + index] = tiles[groups[8][index]];
								break;
							case 1:
							{
								final int[] group = groups[groupIdx];
								final int firstRank = GameUtils.indexTable[tiles[group[0]]];
								if (firstRank == 0 || firstRank > tiles[group[2]])
								{
									// swap the first two entries with the next two
									for (int index = 0; index < 2; index++)
									{
										// Swaps group[index] with group[index + 2] in place by add
										// and subtract, with no temporary variable.
										group[index] += group[index + 2];
										group[index + 2] = group[index] - group[index + 2];
										group[index] -= group[index + 2];
									}
								}
								for (int index = groupSizeTable[kind] - 1; index >= 0; index--)
									handTiles[lastHand][index] = tiles[groups[cardRankMap[kind]][index]];
								for (int index = a - groupSizeTable[kind] - 1; index >= 0; index--)
									handTiles[lastHand][groupSizeTable[kind] + index] = tiles[groups[8][index]];
								break;
							}
							case 2:
								for (int index = groupSizeTable[kind] - 1; index >= 0; index--)
									handTiles[lastHand][index] = tiles[groups[cardRankMap[kind]][index]];
								for (int index = a - groupSizeTable[kind] - 1; index >= 0; index--)
									handTiles[lastHand][groupSizeTable[kind] + index] = tiles[groups[8][index]];
								break;
							case 3:
								for (int index = groupSizeTable[kind] - 1; index >= 0; index--)
									handTiles[lastHand][index] = tiles[groups[cardRankMap[kind]][index]];
								break;
							case 4:
							{
								final int c;
								// When the lowest single has rank index 0, it is moved from the
								// front to the last position.
								if (GameUtils.indexTable[tiles[groups[8][0]]] == 0)
									c = 1;
								else
									c = 0;
								for (int index = groupSizeTable[kind] - c - 1; index >= 0; index--)
									handTiles[lastHand][index] = tiles[groups[8][index + c]];
								if (c > 0)
									handTiles[lastHand][groupSizeTable[kind] - c] = tiles[groups[8][0]];
								break;
							}
							case 5:
								for (int index = groupSizeTable[kind] - 1; index >= 0; index--)
									handTiles[lastHand][index] = tiles[groups[cardRankMap[kind]][index]];
								break;
							case 6:
								for (int index = groupSizeTable[kind] - 1; index >= 0; index--)
									handTiles[lastHand][index] = tiles[groups[cardRankMap[kind]][index]];
								for (int index = a - groupSizeTable[kind] - 1; index >= 0; index--)
									handTiles[lastHand][groupSizeTable[kind] + index] = tiles[groups[8][index]];
								break;
							case 7:
								for (int index = groupSizeTable[kind] - 1; index >= 0; index--)
									handTiles[lastHand][index] = tiles[groups[cardRankMap[kind]][index]];
								GameUtils.sortAscending(handTiles[lastHand], groupSizeTable[kind] - 1);
								break;
							default:
								break;
						}
						break;
					}
				}
			}
		}

		// launch the cards of the last hand towards the table
		int tmpX1 = nextSpriteIndex;
		int tmpY1 = TileSet.handCount - 1;
		int handLength = TileSet.handLengths[tmpY1];
		int heightOff = 0;
		// Hand lengths 1, 2, 3 and 5 select a base x. Any other length, such as 4, keeps entry 0.
		if (handLength == 1)
			heightOff = 0;
		else if (handLength == 2)
			heightOff = 1;
		else if (handLength == 3)
			heightOff = 2;
		else if (handLength == 5)
			heightOff = 3;
		for (int index5 = 0; index5 < TileSet.handLengths[tmpY1]; index5++)
		{
			final TileSet tmp = cardSprites[tmpX1];
			tmp.timer = 16;
			tmp.slot = tmpX1;
			final int card = TileSet.handTiles[tmpY1][index5];
			tmp.rank = cachedIndices[card];
			tmp.suit = cardRank[card];

			final byte seat = currentSeat;
			GameUtils.getDirection(tmp.x = srcPositions[seat], tmp.y = hiddenCardPositions[seat],
					tmp.targetX = index5 * 43 + basePositions[heightOff] + dx,
					tmp.targetY = incrementY[activeSeat2 % 4] + dy, pointBuffer);
			// Integer division: a 150 px gap gives 150 / 44 = 3, times 2 is 6, plus 20 is 26.
			final int speed = Math.abs(tmp.x - tmp.targetX) / 44 * 2 + 20;
			tmp.stepX = pointBuffer[0] * speed;
			tmp.stepY = pointBuffer[1] * speed;
			// Position is kept in hundredths of a pixel so fractional steps add up.
			tmp.fixedX = tmp.x * 100;
			tmp.fixedY = tmp.y * 100;
			tmpX1++;
		}
		nextSpriteIndex = tmpX1;
		// Advances the seat used with % 4 to pick the offsets for the next hand.
		activeSeat2++;
	}

	final void layoutBackButtons()
	{
		animating = false;
		keyInput.setKeyCodes(new int[]{10, 8, 0, 0, 0, 0, 0, 0, 0});
		final int[] x = new int[10];
		final int[] y = new int[10];
		final int[] w = new int[10];
		final int[] h = new int[10];
		animating = false;

		x[0] = -Canvas.startX;
		y[0] = Canvas.startY;
		h[0] = 0;
		w[0] = 0;

		// Centre at half the canvas with half-size extents, so this one button covers the whole
		// canvas.
		x[1] = Canvas.frontX + (Canvas.width >> 1);
		y[1] = Canvas.frontY + (Canvas.height >> 1);
		w[1] = Canvas.width >> 1;
		h[1] = Canvas.height >> 1;

		canvas.fillRects(x, y, w, h);
		keyInput.drawQuads(Canvas.drawX, Canvas.drawY, Canvas.drawW, Canvas.drawH);

	}

	final void layoutResultButtons()
	{
		keyInput.setKeyCodes(new int[]{12, 10, 7, 15, 14, 8, 16, 9, 0, 0});
		final int[] x = new int[10];
		final int[] y = new int[10];
		final int[] w = new int[10];
		final int[] h = new int[10];
		animating = false;

		x[0] = -Canvas.startX;
		y[0] = Canvas.startY;
		h[0] = 0;
		w[0] = 0;

		for (int i = 1; i < 6; i++)
		{
			x[i] = screenWidth + Canvas.frontX - 125 - 30 + 90;
			// Five buttons stacked 60 px apart, centred at y 30, 90, 150, 210 and 270 past frontY.
			y[i] = (i - 1) * 60 + 30 + Canvas.frontY;
			w[i] = 120;
			h[i] = 20;
		}
		canvas.fillRects(x, y, w, h);
		keyInput.drawQuads(Canvas.drawX, Canvas.drawY, Canvas.drawW, Canvas.drawH);
	}
}
