package com.dalrevan.ShangHaiBig2Lite;
import android.app.ProgressDialog;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.widget.TextView;

import engine.ByteReader;
import engine.Screen;
import engine.SoundPlayer;

public final class Game implements GLSurfaceView.Renderer {
	static int[] extraValues;
	static boolean hardMode;
	static int lastSelection;
	static DelayTimer delayTimer = new DelayTimer();
	static SoundPlayer soundPlayer = new SoundPlayer();
	static ByteReader keyInput = new ByteReader();
	static Block[] blocks;
	static EffectLayer[][] cardGroups;
	static EffectLayer randomSource;
	static int checksum;
	static int[] cardValues;
	static int[] assignedIds;
	static int[] savedSlots;
	static int bonusCount;
	static int[] blockCounts;
	static int[][] tableData;
	static int screenState;
	static int phase;
	static int subState;
	static int state;
	static byte[] byteBuffer;
	public static int defaultAction;
	static int counterA;
	static int counterB;
	static int selectedIndex2;

	int[][] bitmaps;
	boolean gameOver;
	private TextView statusLabel;
	private Paint paint;
	private AdManager gameView;

	public ProgressDialog loadingDialog;
	int waitFrames;
	public int frameRate = 1;

	int frameCount = 0;
	private long frameIntervalNanos = (1000L * 1000 * 1000) / 30;
	long lastFrameTime = 0;
	boolean soundEnabled = false;

	float[] scaleFactors = {1.0f, 1.0f};

	int viewMode = 0;
	int offsetX = 0;
	int offsetY = 0;

	boolean gameVisible;

	boolean gameOverFlag;

	Point2 gameState2;

	DialogBox dialogBox;

	int baseY2;

	int animFrame;
	int level;

	final int[] minPositions, maxPositions;

	int blinkPhase;
	byte[] dataBuffer;

	short bonus;

	byte statusByte;

	// advances the menu / dialog state machine by one frame
	final void stepState() {
		int i;
		int[] aa = new int[4];
		switch (state) {
		case 0:
			switch (subState) {
			case 1:
				bitmaps = new int[4][2];

				int[] aa2 = new int[4];
				final int aa6 = GameData.rankOrder[3];

				// reset
				for (i = 0; i < 4; i++) {
					bitmaps[i][0] = 1;
				}

				// rank seats by count; the two lowest are dimmed
				if (counterA == 0 && counterB > 0) {
					for (i = 0; i < 4; i++) {
						aa2[i] = i;
					}

					for (i = 0; i < 4; i++) {
						bitmaps[i][1] = blockCounts[i];
					}

					// Selection-style sort by count, highest first, swapping the seat indices in
					// aa2 alongside; equal counts are never swapped. It reorders blockCounts
					// itself, so the copy taken just above is put back afterwards.
					for (int j = 0; j < 3; ++j) {
						for (int j2 = j + 1; j2 < 4; ++j2) {
							if (blockCounts[j] < blockCounts[j2]) {
								// swap
								int bo = blockCounts[j];
								blockCounts[j] = blockCounts[j2];
								blockCounts[j2] = bo;

								int k = aa2[j];
								aa2[j] = aa2[j2];
								aa2[j2] = k;
							}
						}
					}

					for (i = 0; i < 4; i++) {
						blockCounts[i] = bitmaps[i][1];
					}

					for (i = 0; i < 4; i++) {
						bitmaps[i][0] = 1;
					}

					// 點黑 3, 4
					i = aa2[2];
					if (i >= 1) {
						bitmaps[i - 1][0] = 0;
						blocks[i - 1].flags |= 0x10;
					}
					int k = aa2[3];
					if (k >= 1) {
						bitmaps[k - 1][0] = 0;
						blocks[k - 1].flags |= 0x10;
					}
				}

				GameUtils.mode = 0x14;
				subState = 5;
				selectedIndex2 = 2;

				lastSelection = -1;
				break;
			case 2:
				int k1 = 0;
				for (i = 0; i < 3; i++) {
					if (bitmaps[i][0] > 0) {
						switch (i) {
						case 0:
							k1 |= 1;
							break;
						case 1:

							k1 |= 2;
							break;
						case 2:
							k1 |= 4;
							break;
						}
					} else {
						// slide the seat off screen
						switch (i) {
						case 0:
							if (blocks[i].x > -30) {
								blocks[i].x -= 16;
							} else {
								k1 |= 1;
							}
							break;
						case 1:
							if (blocks[i].y > -30) {
								blocks[i].y -= 16;
							} else {
								k1 |= 2;
							}
							break;
						case 2:
							if (blocks[i].x < (Screen.height + 30)) {
								blocks[i].x += 16;
							} else {
								k1 |= 4;
							}
							break;
						}
					}
				}
				// 7 means all three seats, bits 1, 2 and 4, are in place.
				if (k1 == 7) {
					if (counterA == 0 && counterB > 0) {
						final int k2 = GameData.handCounts[counterB];
						for (i = 0; i < 4; i++) {
							blockCounts[i] = k2;
						}
					}
					// Count index 0 goes to blocks[3] and index i + 1 to blocks[i]. The same
					// mapping is used for dimming and for the idle animation.
					blocks[3].number = blockCounts[0];

					for (i = 0; i < 3; i++) {
						blocks[i].number = blockCounts[i + 1];
						blocks[i].flags &= ~0x10;
						if (bitmaps[i][0] <= 0) {
							// Saved slots are used in order first. After that an id is picked from
							// four consecutive values starting at randomInt(11), skipping ids
							// other seats already hold. If all four are held, the seat keeps its
							// old id.
							if (bonusCount < savedSlots.length) {
								assignedIds[i] = savedSlots[bonusCount];
							} else {
								// random
								final int k2 = randomInt(11);
								for (int j = k2; j < k2 + 4; ++j) {
									aa[j - k2] = j;
								}
								for (int j = 0; j < 4; j++) {
									for (int j2 = 0; j2 < 3; ++j2) {
										if (aa[j] == assignedIds[j2]) {
											aa[j] = -1;
										}
									}
								}
								for (int j = 0; j < 4; j++) {
									if (aa[j] == -1) {
										continue;
									}
									assignedIds[i] = aa[j];
									break;
								}
							}

							blocks[i].seatX = assignedIds[i] + 1;

							blocks[i].value = 9;
							blocks[i].setState(0, -1);
							if (bonusCount < savedSlots.length) {
								// 0x63 marks the slot as used.
								savedSlots[bonusCount] = 0x63;
							}
							bonusCount++;

							if (i == 0) {
								blocks[i].x = -30;
							} else if (i == 2) {
								blocks[i].x = Screen.height + 30;
							}

							if (i == 1) {
								blocks[i].y = -30;
							}
						}
					}

					subState = 5;
					selectedIndex2 = 3;
					GameUtils.mode = 0x14;
					break;
				}
				break;
			case 3:
				k1 = 0;
				int pos;
				for (i = 0; i < 3; i++) {
					if (bitmaps[i][0] > 0) {
						switch (i) {
						case 0:
							k1 |= 1;
							break;
						case 1:

							k1 |= 2;
							break;
						case 2:
							k1 |= 4;
							break;
						}
					} else {
						// slide the seat back into place
						switch (i) {
						case 0:
							blocks[i].x += 16;
							// The test looks one step ahead, so the seat snaps to its target as
							// soon as it is within 16. For example, x = -6 and target 20 gives x =
							// 10 and a check of 26, so x snaps to 20.
							pos = blocks[i].x + 16;
							if (pos >= minPositions[i]) {
								blocks[i].x = minPositions[i];
								k1 |= 1;
							}
							break;
						case 1:
							blocks[i].y += 16;
							pos = blocks[i].y + 16;
							if (pos >= maxPositions[i]) {
								blocks[i].y = maxPositions[i];
								k1 |= 2;
							}
							break;
						case 2:
							blocks[i].x -= 16;
							pos = blocks[i].x - 16;
							if (pos <= minPositions[i]) {
								blocks[i].x = minPositions[i];
								k1 |= 4;
							}
							break;
						}
					}
				}
				if (k1 == 7) {
					subState = 4;

				}
				break;
			case 4:
				GameUtils.mode = 0x55;
				subState = 5;
				selectedIndex2 = 1;
				break;
			case 5:
				// wait for the transition counter
				if (GameUtils.mode >= 0x1E && GameUtils.mode <= 0x3C) {
					subState = selectedIndex2;
				}

				if (GameUtils.mode >= 0x5A) {
					state = selectedIndex2;
				}
				break;
			case 8:
				startLevel(defaultAction, true);
				screenState = 5;
				break;
			case 10:
				subState++;
				delayTimer.start(1);
				break;
			case 11:
				if (delayTimer.isDone()) {
					GameUtils.mode = 0x59;
					subState = 5;
					selectedIndex2 = 1;
				}
				break;
			}
			break;
		case 1:
			animFrame = 0;
			// Every 64th mode value, a random seat animates if its count is above zero.
			if ((GameUtils.mode & 63) == 0) {
				final int k2 = randomSource.next();
				if (blockCounts[k2 + 1] > 0) {
					blocks[k2].setState(3, 0x1e);
				}
			}

			if (keyInput.isPressed(8)) {
				gameView.showInterstitial();
				blinkPhase = 1;
				soundPlayer.play(16);

				// save game
				if (!(gameOver || hardMode)) {
					final Point2 pt = gameState2;
					int s2 = 1;

					byteBuffer[0] = 0x28;

					for (i = 0; i < 3; i++) {
						GameUtils.writeIntBigEndian(assignedIds[i], byteBuffer, s2);
						s2 += 4;
					}

					for (i = 0; i < 4; i++) {
						GameUtils.writeIntBigEndian(blockCounts[i], byteBuffer, s2);
						s2 += 4;
					}

					for (i = 0; i < 15; i++) {
						GameUtils.writeIntBigEndian(tableData[i][0], byteBuffer, s2);
						s2 += 4;
					}

					// table status
					for (i = 0; i < 15; i++) {
						GameUtils.writeIntBigEndian(tableData[i][1], byteBuffer, s2);
						s2 += 4;
					}

					GameUtils.writeIntBigEndian(pt.x, byteBuffer, s2);
					s2 += 4;
					GameUtils.writeIntBigEndian(pt.y, byteBuffer, s2);
					s2 += 4;
					GameUtils.writeIntBigEndian(counterB, byteBuffer, s2);
					s2 += 4;
					GameUtils.writeIntBigEndian(counterA, byteBuffer, s2);
					s2 += 4;

					if (hardMode) {
						byteBuffer[s2] = 1;
					} else {
						byteBuffer[s2] = 0;
					}
					s2++;

					// Only the low 8 bits of bonusCount are kept.
					byteBuffer[s2] = (byte) bonusCount;
					s2++;

					// This needs at least 14 entries in savedSlots.
					for (i = 0; i < 14; i++) {
						GameUtils.writeIntBigEndian(savedSlots[i], byteBuffer, s2);
						s2 += 4;
					}

					for (i = 0; i < cardValues.length; i++) {
						GameUtils.writeIntBigEndian(cardValues[i], byteBuffer, s2);
						s2 += 4;
					}

					GameUtils.writeIntBigEndian(checksum, byteBuffer, s2);

					ByteReader.open("save");
					ByteReader.write(0x103, byteBuffer);

					state = 2;
				} else {
					state = 5;
				}

			} else if (keyInput.isPressed(10)) {
				gameView.showInterstitial();
				soundPlayer.play(16);
				blinkPhase = 0;
				state = 2;
			}

			break;
		case 2:
			animFrame++;
			// Four frames pass before the timer starts.
			if (animFrame > 3) {
				animFrame = 0;
				delayTimer.start(6);
				state = 3;
			}
			break;
		case 3:

			if (delayTimer.isDone()) {
				selectedIndex2 = -1;
				screenState = 12;
				phase = 0;

				subState = 0;
				state = 0;

				for (int i2 = 0; i2 < 3; i2++) {
					for (int j2 = 0; j2 < 3; ++j2) {
						final EffectLayer ei = cardGroups[i2][j2];
						// This works out to the text length, so the deck has one entry per text.
						ei.upper = GameData.dialogTexts[i2][j2 + 10].length
								- 1 - 0 + 1;
						ei.lower = 0;
						ei.deck = new int[ei.upper - ei.lower];
					}
				}
			}
			break;
		case 4:
			switch (subState) {
			case 0:
				delayTimer.start(1);
				subState = 1;

				break;
			case 1:
				if (delayTimer.isDone()) {
					subState = 2;

					level = 3;
				}
				break;
			case 2:
				dialogBox.flags = 8;

				level += 2;
				// Grows by 2 from 3 up to a cap. For a height of 480 the cap is 432 / 24 = 18.
				if (level >= ((Screen.height - 48) / 24)) {
					level = ((Screen.height - 48) / 24);
					subState = 3;
					waitFrames = 60;
				}
				break;
			case 3:
				if (!waitTick()) {
					startLevel(defaultAction, true);
					screenState = 5;
					break;
				}
				break;
			}
			break;
		case 5:
			animFrame++;
			if (animFrame > 3) {
				animFrame = 0;
				startLevel(defaultAction, true);
				screenState = 5;
			}
			break;
		}

	}
}
