package com.dalrevan.ShangHaiBig2Lite;

import android.app.ProgressDialog;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.widget.TextView;

public final class Game implements GLSurfaceView.Renderer {
   public int frameRate = 1;
   int frameCount = 0;
   /**
    * 33333333 ns per frame is about 30 frames per second.
    */
   private long frameIntervalNanos = 33333333L;
   long lastFrameTime = 0L;
   private AndroidHost gameView;
   private TextView infoText;
   private Paint paint;
   int offsetX = 0;
   int offsetY = 0;
   int touchX = 0;
   int touchY = 0;
   float zoom = 1.0F;
   int dragStart = 0;
   int dragEnd = 0;
   boolean animating = false;
   int[][] handCards;
   int[] cardCounts;
   int cursor = 0;
   byte statusByte;
   byte dirByte = 0;
   byte dealerSeat = 0;
   int[] animFrames;
   int[] ghostState;
   int[][] claimedTiles;
   MenuView gameState2;
   ScoreTable scoreTable;
   ShangHaiBig2Lite activity;
   final int[] margins;
   Player displayView;
   int baseY;
   int[] dealOrder;
   int animFrame2;
   int animFrame;
   int waitFrames;
   int level;
   static int screenWidth;
   static int screenHeight;
   static int state;
   static int subState;
   int choice;
   byte cardBase;
   byte selectedCard;
   final byte[] cardIconIds;
   boolean gameOver;
   byte winnerFlag;
   byte[] byteBuffer;
   short[] shortBuffer;
   short[] shortBuffer2;
   byte animStep3;
   static int[] cachedIndices;
   int[] colOffsets;
   int dialogChoice;
   int buttonId;
   boolean dimmed;
   static int screenState;
   static int phase;
   public static int gameMode;
   int[][] bitmaps;
   int[][] discardSuits;
   static int counterA;
   static int counterB;
   static FrameTimer delayTimer = new FrameTimer();
   static boolean hardMode;
   static int selectedIndex2;
   static engine.EffectPlayer soundPlayer = new engine.EffectPlayer();
   static engine.ByteReader keyInput = new engine.ByteReader();
   static engine.Canvas canvas = new engine.Canvas();
   static ImageBank imageBank = new ImageBank();
   static DeckInfo[] deckInfos;
   static int bonusCount;
   static HandAnalyzer solver;
   static ShuffledRange randomSource;
   static int[] cardValues;
   static int[] assignedIds;
   static int[] blockCounts;
   static int[][] tableData;
   static int checksum;
   static int[] rankOrder;
   public ProgressDialog loadingDialog;

   final void drawMenu() {
      canvas.fillRect(0, 0, engine.Canvas.width, engine.Canvas.height, 0);
      engine.Sprite background = imageBank.loadImage(180);
      canvas.drawImage(background, 0, 0);

      // The inner loop reuses i, so the outer loop body runs only once.
      for (int i = 0; i < 4; i++) {
         for (i = 0; i < 5; i++) {
            if (selectedIndex2 == i) {
               // The selected button uses the image 20 slots later, grows with animFrame, and gets
               // a highlight drawn 78 px to its left.
               engine.Sprite button = imageBank.loadImage(139 + i + 20);
               canvas.drawImage(imageBank.loadImage(145), screenWidth - button.width() - 30 - 78, i * 60 + 6);
               canvas.drawScaledImage(button, screenWidth - button.width() - 30, i * 60 + 15, 1.2F + animFrame * 0.2F, 1.2F + animFrame * 0.2F);
            } else {
               engine.Sprite button = imageBank.loadImage(139 + i);
               canvas.drawImage(button, screenWidth - button.width() - 30, i * 60 + 15);
            }
         }
      }
   }

   final void updateState2() {
      switch (state) {
         case 0:
            switch (subState) {
               case 0:
                  // The slide speeds up by 8 each frame (36, 44, 52 ...) until the offset drops
                  // below 10. Key 10 skips the slide.
                  animFrames[1] -= animFrames[0];
                  animFrames[0] += 8;
                  if (animFrames[1] < 10 || keyInput.isKeyDown(10)) {
                     animFrames[1] = 10;
                     subState++;
                  }
                  break;
               case 1:
                  if (keyInput.isKeyDown(10)) {
                     choice = 0;
                     soundPlayer.playSound(16);
                     subState = 6;
                  }

                  // Both keys are checked in the same frame, so key 11 wins if both are down.
                  if (keyInput.isKeyDown(11)) {
                     choice = 1;
                     soundPlayer.playSound(16);
                     subState = 6;
                  }
                  break;
               case 3:
                  // Pages 0..3 are shown in rank order. After the last page, selectedCard is held
                  // at 3 until the page is fully off screen.
                  if (++selectedCard < 4) {
                     animFrames[0] = 36;
                     animFrames[1] = engine.Canvas.height;
                     subState = 0;
                     state = 0;
                  } else {
                     selectedCard = 3;
                     // Coming from subState 4, the offset is already at -height-24, so this test
                     // passes at once.
                     if (animFrames[1] <= -engine.Canvas.height) {
                        waitFrames = 3;
                        subState = 0;
                        state = 4;
                     }
                  }
                  break;
               case 4:
                  animFrames[1] -= animFrames[0];
                  animFrames[0] += 8;
                  if (animFrames[1] < -engine.Canvas.height - 24 || keyInput.isKeyDown(10)) {
                     animFrames[1] = -engine.Canvas.height - 24;
                     subState = 3;
                  }
                  break;
               case 6:
                  // The press animation runs four frames (animFrame 0..3). Then choice 0 slides
                  // the page out, and any other choice jumps straight to state 4, skipping the
                  // remaining pages.
                  if (++animFrame > 3) {
                     animFrame = 0;
                     if (choice == 0) {
                        subState = 4;
                     } else {
                        subState = 0;
                        state = 4;
                     }

                     choice = -1;
                  }
                  break;
               default:
                  break;
            }
            break;
         case 4:
            switch (subState) {
               case 0:
                  subState++;
                  break;
               case 1:
                  if (!waitTick()) {
                     selectedCard = -1;
                     bitmaps = null;
                     discardSuits = null;
                     ghostState[0] = 0;
                     ghostState[1] = 0;

                     for (int i = 0; i < 4; i++) {
                        animFrames[i] = 0;
                     }

                     ghostState[2] = 1;
                     System.gc();
                     // In hard mode the threshold comes from checksum, otherwise from a fixed
                     // table entry.
                     int threshold = hardMode ? checksum : GameTables.rankOrder[2];
                     if (counterA >= threshold) {
                        int maxBlocks = blockCounts[0];
                        // count is how many opponents ended above seat 0. Two or more take the
                        // phase 12 path.
                        int count = 0;
                        if (maxBlocks < blockCounts[1]) {
                           count++;
                        }

                        if (maxBlocks < blockCounts[2]) {
                           count++;
                        }

                        if (maxBlocks < blockCounts[3]) {
                           count++;
                        }

                        if (count >= 2) {
                           screenState = 11;
                           phase = 12;
                           animStep3 = 0;
                           cardBase = 0;
                           cardValues[counterB] = maxBlocks;
                           subState = 0;
                           level = 1;
                           scoreTable.step = 0;
                           animFrame2 = 0;
                           dialogChoice = 0;
                           animFrame = 0;
                           layoutBackButtons();
                           waitFrames = 30;
                           delayTimer.delay = 10;
                           return;
                        }
                     }

                     if (counterA >= threshold) {
                        if (hardMode) {
                           subState = 2;
                           level = 3;
                           return;
                        }

                        cardValues[counterB] = blockCounts[0];
                        // Row 14 collects seat 0's totals; each opponent's totals go to the row
                        // picked by assignedIds.
                        tableData[14][0] += blockCounts[0];
                        tableData[14][1] = 1;

                        for (int i = 0; i < 3; i++) {
                           tableData[assignedIds[i]][0] = tableData[assignedIds[i]][0] + blockCounts[i + 1];
                           tableData[assignedIds[i]][1] = 1;
                        }

                        if (bonusCount + 2 > 15) {
                           winnerFlag = 0;
                           // winnerFlag is set only when seat 0 is strictly above all three
                           // opponents; a tie leaves it 0.
                           if (blockCounts[0] > blockCounts[1] && blockCounts[0] > blockCounts[2] && blockCounts[0] > blockCounts[3]) {
                              winnerFlag = 1;
                           }

                           animStep3 = 0;
                           cardBase = 0;
                           screenState = 11;
                           phase = 14;
                           subState = 0;
                           UiDrawer.mode = 0;
                           return;
                        }
                     }

                     screenState = 11;
                     selectedIndex2 = 1;
                     if (counterA >= threshold) {
                        counterB++;
                        counterA = 0;
                        // Only seats 0 and 1 swap here; any other dealerSeat value is left
                        // unchanged.
                        if (dealerSeat == 0) {
                           dealerSeat = 1;
                        } else if (dealerSeat == 1) {
                           dealerSeat = 0;
                        }

                        UiDrawer.prepareRound(imageBank, gameState2);
                        phase = 1;
                        subState = 0;
                        state = 2;
                     } else {
                        gameOver = false;
                        initLevel();
                     }
                  }
                  break;
               case 2:
                  level += 2;
                  // The panel grows by 2 units per frame up to the screen's limit. For example,
                  // height 480 gives (480-48)/24 = 18.
                  int maxLevel = (engine.Canvas.height - 48) / 24;
                  if (level >= maxLevel) {
                     level = maxLevel;
                     subState = 3;
                     waitFrames = 60;
                  }
                  break;
               case 3:
                  if (!waitTick()) {
                     startGame(gameMode, true);
                     screenState = 5;
                  }
                  break;
               default:
                  break;
            }
            break;
         case 99:
            startGame(gameMode, true);
            screenState = 5;
            break;
         case 10: {
            delayTimer.start(5);
            state = 11;
            choice = -1;
            animFrame = 0;
            animating = false;
            // Only keys 10 and 11 are active; the other slots stay 0.
            int[] keys = new int[9];
            keys[0] = 10;
            keys[1] = 11;
            keyInput.setActiveKeys(keys);
            int[] lefts = new int[10];
            int[] tops = new int[10];
            int[] widths = new int[10];
            int[] heights = new int[10];
            animating = false;
            // Slot 0 has zero size, and slots 1 and 2 share the same x.
            lefts[0] = -engine.Canvas.marginX;
            tops[0] = engine.Canvas.marginY;
            heights[0] = 0;
            widths[0] = 0;
            int buttonX = lefts[1] = androidx.activity.result.a_2.a(engine.Canvas.originX, screenWidth, -107, 60);
            int originY = engine.Canvas.originY;
            tops[1] = androidx.activity.result.a_2.a(screenHeight, originY, -58, 30);
            widths[1] = 60;
            heights[1] = 30;
            lefts[2] = buttonX;
            tops[2] = originY + 13 + 30;
            widths[2] = 60;
            heights[2] = 30;
            canvas.layoutButtons(lefts, tops, widths, heights);
            // setButtons reads the rectangles that layoutButtons has just filled in, so this call
            // must come after it.
            keyInput.setButtons(engine.Canvas.buttonLefts, engine.Canvas.buttonTops, engine.Canvas.buttonWidths, engine.Canvas.buttonHeights);
            break;
         }
         case 11:
            if (delayTimer.isReady()) {
               bitmaps = new int[4][3];
               discardSuits = new int[4][3];
               selectedCard = 0;

               for (int i = 0; i < 4; i++) {
                  if (cardCounts[i] > 0) {
                     // Each seat still holding cards gets a base of -unitScore per card left; with
                     // unitScore 2, five cards give -10. A seat with no cards keeps its earlier
                     // value here.
                     claimedTiles[i][0] = -gameState2.unitScore * cardCounts[i];
                  }
               }

               for (int i = 0; i < 4; i++) {
                  if (cardCounts[i] > 0) {
                     for (int j = 0; j < cardCounts[i]; j++) {
                        // One matching card is enough to set the flag, so the scan stops at the
                        // first hit.
                        if (cachedIndices[handCards[i][j]] == 1) {
                           claimedTiles[i][1] = 2;
                           break;
                        }
                     }
                  }
               }

               for (int i = 0; i < 4; i++) {
                  if (cardCounts[i] == 13) {
                     bitmaps[i][0] = 2;
                  }
               }

               int[][] groups = new int[9][200];
               int[] groupCounts = new int[9];
               colOffsets = new int[13];

               for (int i = 0; i < 4; i++) {
                  HandAnalyzer analyzer = solver;
                  // The groups buffer is shared by all four seats. A count in group 2 or group 7
                  // sets the combo flag.
                  analyzer.result = analyzer.findCombos(handCards[i], 5, cardCounts[i], groups, groupCounts, groups[0].length, colOffsets, 0, 0);
                  if (groupCounts[2] > 0 || groupCounts[7] > 0) {
                     bitmaps[i][1] = 2;
                  }
               }

               colOffsets = null;
               int emptySeat = -1;
               int fullHands = 0;

               // emptySeat ends as the last seat with no cards, or -1 if there is none.
               for (int i = 0; i < 4; i++) {
                  if (cardCounts[i] == 0) {
                     emptySeat = i;
                  } else if (cardCounts[i] == 13) {
                     fullHands++;
                  }
               }

               // When three seats still hold all 13 cards, every seat except the emptied one gets
               // the extra flag.
               if (fullHands == 3) {
                  for (int i = 0; i < 4; i++) {
                     if (i != emptySeat) {
                        bitmaps[i][2] = 2;
                     }
                  }
               }

               int winner = 0;

               for (int i = 0; i < 4; i++) {
                  // Any nonzero flag multiplies the base penalty by the sum of the flags. For
                  // example, a 13-card hand with unitScore 1 has a base of -13; with [0]=2 and
                  // [2]=2 it becomes -13*4 = -52.
                  int total = claimedTiles[i][1] + bitmaps[i][0] + bitmaps[i][1] + bitmaps[i][2];
                  if (total > 0) {
                     discardSuits[i][0] = claimedTiles[i][0] * total;
                  } else {
                     discardSuits[i][0] = claimedTiles[i][0];
                  }

                  // blockCounts holds the running total for each seat, and column 1 keeps a copy
                  // of it for the result page.
                  discardSuits[i][1] = blockCounts[i] = blockCounts[i] + discardSuits[i][0];
                  // The winner is the last seat whose round score is 0. If no seat scores 0, seat
                  // 0 is used.
                  if (discardSuits[i][0] == 0) {
                     winner = i;
                  }
               }

               // Every other seat's loss goes to the winner. For example, losses of -10, -4 and
               // -52 raise the winner's total by 66, and that gain becomes the winner's round
               // score.
               int winnerBefore = blockCounts[winner];

               for (int i = 0; i < 4; i++) {
                  if (winner != i) {
                     blockCounts[winner] = blockCounts[winner] + Math.abs(discardSuits[i][0]);
                  }
               }

               discardSuits[winner][0] = blockCounts[winner] - winnerBefore;
               discardSuits[winner][1] = blockCounts[winner];
               int[] scores = new int[4];

               for (int i = 0; i < 4; i++) {
                  // After the sort, rankOrder[k] is the seat shown on result page k, and drawFrame
                  // reads it through selectedCard.
                  rankOrder[i] = i;
                  scores[i] = discardSuits[i][0];
               }

               // Sort seats by round score, highest first.
               for (int a = 0; a < 3; a++) {
                  for (int b = a; b < 4; b++) {
                     if (scores[a] < scores[b]) {
                        int swap = scores[a];
                        scores[a] = scores[b];
                        scores[b] = swap;
                        swap = rankOrder[a];
                        rankOrder[a] = rankOrder[b];
                        rankOrder[b] = swap;
                     }
                  }
               }

               // The slide offset and speed are reset so the first result page slides in from the
               // screen edge in state 0.
               animFrames[1] = 0;
               ghostState[1] = 0;
               animFrames[0] = 36;
               animFrames[1] = engine.Canvas.height;
               state = 0;
               subState = 0;
            }
            break;
         default:
            break;
      }
   }

   /**
    * Returns true while frames remain, so a !waitTick() branch runs on the call after waitFrames
    * reaches 0. With waitFrames 3 that is the fourth call.
    */
   final boolean waitTick() {
      if (waitFrames > 0) {
         waitFrames--;
         return true;
      } else {
         return false;
      }
   }

   final void drawFrame() {
      // The panel is never narrower than 3 units. Its text appears only once the width passes 8.
      if (state == 4 && subState >= 2) {
         if (level < 3) {
            level = 3;
         }

         drawPanel((engine.Canvas.width - level * 24) / 2, (engine.Canvas.height - 120) / 2, level, 5, 18);
         if (level > 8) {
            String cleared = "\u81ea\u7531\u6a21\u5f0f\u7d50\u675f";
            int x = (engine.Canvas.width - engine.Canvas.measureText(cleared)) / 2;
            int y = (engine.Canvas.height - engine.Canvas.fontHeight) / 2;
            canvas.drawText(cleared, x, y, engine.Canvas.packRgb(250, 250, 250), engine.Canvas.packRgb(0, 0, 255));
         }
      } else {
         if (state == 8 || state == 10 || state == 11) {
            if (state == 10) {
               canvas.fillRect(0, 0, engine.Canvas.width, engine.Canvas.height, 0);
            }

            return;
         }

         if (selectedCard == -1) {
            return;
         }

         int seat = rankOrder[selectedCard];
         // The shift binds looser than the subtraction, so this is (width-408)/2 plus the slide
         // offset. Width 800 with offset 0 gives 196.
         int left = (engine.Canvas.width - (136 + 136 + 136) >> 1) + animFrames[1];
         engine.Sprite bg = imageBank.loadImage(191);
         canvas.drawImage(bg, 0, engine.Canvas.height - bg.height());
         TileDrawer.drawTileRow(left, 54, 17, 10, 0, 18);
         engine.Sprite frame = imageBank.loadImage(34);
         canvas.drawRegion(frame, 0, 0, 60, frame.height(), left, 6);
         canvas.drawRegion(frame, 60, 0, 60, frame.height(), left + 60, 6);
         canvas.drawRegion(frame, 126, 0, 60, frame.height(), left + 120, 6);
         canvas.drawRegion(frame, 0, 0, 60, frame.height(), left - 20, 274);
         canvas.drawRegion(frame, 60, 0, 60, frame.height(), left + 60 - 20, 274);
         canvas.drawRegion(frame, 60, 0, 60, frame.height(), left + 120 - 20, 274);
         canvas.drawRegion(frame, 60, 0, 60, frame.height(), left + 160 - 20, 274);
         canvas.drawRegion(frame, 126, 0, 60, frame.height(), left + 220 - 20, 274);
         engine.Sprite labels = imageBank.loadImage(14);
         int leftColumn = left + 20;
         canvas.drawRegion(labels, 264, 0, 48, 24, leftColumn, 84);
         int baseScore = claimedTiles[seat][0];
         if (baseScore < 0) {
            UiDrawer.drawSignedNumber(leftColumn + 60 - 8, 88, 2, baseScore, 1, canvas, imageBank);
         } else {
            UiDrawer.drawSignedNumber(leftColumn + 60 - 20, 88, 3, baseScore, 2, canvas, imageBank);
         }

         int rightColumn = left + 200;
         canvas.drawRegion(labels, 312, 0, 48, 24, rightColumn, 175);
         int rightValueX = rightColumn + 108;
         UiDrawer.drawNumber(rightValueX, 179, Math.abs(claimedTiles[seat][1]), 0, 5, canvas, imageBank);
         canvas.drawRegion(labels, 360, 0, 72, 24, leftColumn, 135);
         int leftValueX = leftColumn + 108;
         UiDrawer.drawNumber(leftValueX, 139, Math.abs(bitmaps[seat][0]), 0, 5, canvas, imageBank);
         canvas.drawRegion(labels, 432, 0, 48, 24, leftColumn, 175);
         UiDrawer.drawNumber(leftValueX, 179, Math.abs(bitmaps[seat][1]), 0, 5, canvas, imageBank);
         canvas.drawRegion(labels, 48, 0, 72, 24, rightColumn, 226);
         UiDrawer.drawNumber(rightValueX, 230, Math.abs(bitmaps[seat][2]), 0, 5, canvas, imageBank);
         canvas.drawRegion(labels, 480, 0, 72, 24, leftColumn, 226);
         int roundScore = discardSuits[seat][0];
         if (roundScore < 0) {
            UiDrawer.drawSignedNumber(leftColumn + 60 + 30, 230, 2, roundScore, 1, canvas, imageBank);
         } else {
            UiDrawer.drawSignedNumber(leftColumn + 60 + 30, 230, 3, roundScore, 2, canvas, imageBank);
         }

         canvas.drawImage(imageBank.loadImage(15), leftColumn, 289);
         int totalScore = discardSuits[seat][1];
         if (totalScore < 0) {
            UiDrawer.drawSignedNumber(androidx.activity.result.a_2.a(leftColumn, 60, 70, -16), 293, 2, totalScore, 1, canvas, imageBank);
         } else {
            UiDrawer.drawSignedNumber(androidx.activity.result.a_2.a(leftColumn, 60, 70, -16), 293, 3, totalScore, 0, canvas, imageBank);
         }

         int portrait;
         if (seat > 0) {
            // Seat 0 always uses portrait 15. Other seats map through assignedIds, shifted by one.
            portrait = assignedIds[seat - 1] + 1;
         } else {
            portrait = 15;
         }

         imageBank.drawSpriteFrame(portrait, cardIconIds[selectedCard], left + 224 + 40, 154, 0, 0, 0);
         if (seat == 0) {
            imageBank.drawSprite(15, 15, left + 56, 22, 0);
         } else {
            imageBank.drawSprite(portrait, 15, left + 56, 22, 0);
         }

         if (choice == 1) {
            engine.Sprite next = imageBank.loadImage(156);
            if (selectedCard < 3) {
               // Over four frames the pressed button fades (alpha 255, 175, 95, 15) and grows
               // (scale 1.0 to 1.6).
               canvas.setAlpha(255 - animFrame * 80);
               float scale = animFrame * 0.2F + 1.0F;
               canvas.drawScaledImage(next, screenWidth - next.width(), 5, scale, scale);
               canvas.setAlpha(255);
            }

            engine.Sprite back = imageBank.loadImage(155);
            // On the last page the forward button is hidden, and the bottom button uses image 156
            // instead of 155.
            if (selectedCard < 3) {
               canvas.drawImage(back, screenWidth - back.width(), screenHeight - back.height() - 5);
            } else {
               engine.Sprite last = imageBank.loadImage(156);
               canvas.drawImage(last, screenWidth - last.width(), screenHeight - last.height() - 5);
            }
         } else {
            engine.Sprite next = imageBank.loadImage(156);
            if (selectedCard < 3) {
               canvas.drawImage(next, screenWidth - next.width(), 5);
            }

            engine.Sprite back = imageBank.loadImage(155);
            if (selectedCard < 3) {
               canvas.setAlpha(255 - animFrame * 80);
               float scale = animFrame * 0.2F + 1.0F;
               canvas.drawScaledImage(back, screenWidth - back.width(), screenHeight - back.height() - 5, scale, scale);
               canvas.setAlpha(255);
            } else {
               engine.Sprite last = imageBank.loadImage(156);
               canvas.setAlpha(255 - animFrame * 80);
               float scale = animFrame * 0.2F + 1.0F;
               canvas.drawScaledImage(last, screenWidth - last.width(), screenHeight - last.height() - 5, scale, scale);
               canvas.setAlpha(255);
            }
         }
      }
   }

   final void showLoading() {
      this.loadingDialog = new ProgressDialog(this.activity);
      // The field ends up holding the dialog returned by show(). It is indeterminate, with an
      // empty title.
      this.loadingDialog = ProgressDialog.show(this.activity, "", "Loading...", true);
      new IdleThread().start();
   }

   /**
    * Holds at most 13 cards and three groups of up to five cards each.
    */
   final class SearchState {
      int[] ranks = new int[3];
      int[] suitCounts = new int[3];
      int[][] groups = new int[3][5];
      int[] groupSizes = new int[3];
      int[] cards = new int[13];
      int cardCount;
   }
}
