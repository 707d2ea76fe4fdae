/*
 * Sorts a hand of card ids into playable combinations, keyed by rank (id % 13) and suit (id / 13).
 * The constructor builds the lookup tables, and analyzeWithFlags needs them. analyzeWithFlags
 * fills per-type rows of hand indices and returns a bitmask of the types found, or a separate code
 * for the two thirteen-card hands. computeScore turns the flags field into tally using the static
 * weights table. drawTileIcon draws an icon that is gated by tiles and remainder.
 */
package com.dalrevan.ShangHaiBig2Lite;

import engine.Canvas;
import engine.Sprite;

final class HandAnalyzer {

   int   countA;
   int   countB;

   // ------------------------------------------------------------------
   // 靜態共享 lookup 表 (第一次建構時初始化)
   // ------------------------------------------------------------------
   static int[] weights;       // 權重表 weights[k] = k * 28
   int[] ranks;       // 牌 ID → 點數 (id % 13)
   /**
    * Only the lowest bit is read here: drawTileIcon draws nothing while it is odd.
    */
   int   remainder;
   int   scoreLow;
   int   scoreHigh;
   int   tileId;
   int[] tiles = null;
   int[] suits;       // 牌 ID → 花色 (id / 13)
   int tmpScores[] = new int[10];
   // read by the hint arrows of the table screen: an animation step and their y position
   int step;
   int y;

   /**
    * weights is static and is filled only by the first construction. suits and ranks are instance
    * fields, so they are still null here, and each instance fills its own 100-entry tables. For
    * example, id 27 gives suit 2 and rank 1.
    */
   HandAnalyzer() {
	   if (weights == null) {
		   weights = new int[17];
		   for (int i = 0; i < 17; i++) {
			   weights[i] = i * 28;
		   }
	   }

	   if (suits == null) {
		   suits = new int[100];
		   ranks = new int[100];
		   for (int i = 0; i < 100; i++) {
			   suits[i] = i / 13;
			   ranks[i] = i % 13;
		   }
	   }
   }

   /**
    * Calls with filter 0 and excludeTypeBit 0, so results are never narrowed to id 2 and no type
    * bits are cleared.
    */
   final int analyze(int[] hand, int flags, int n, int[][] outSets, int[] outSetSizes, int outCapacity, int[] rankCounts) {
      return this.analyzeWithFlags(hand, flags, n, outSets, outSetSizes, outCapacity, rankCounts, 0, 0);
   }


	/**
     * 分析手牌牌型。hand 為 n 張牌的 ID，
     * 各牌型的組合 (以 hand 的索引表示) 填入 outSets[][]，組數填入 outSetSizes[]，並回傳牌型遮罩。
     *
     * <p>flags bits:
     *   <ul>
     *   <li>0x0F = 可出張數上限
     *   <li>0x10 = 略過十三張特殊牌型檢查
     *   <li>0x20 = 不組鐵支帶單張
     *   </ul>
     *
     * <p>filter bit 0x01 = 只保留含 ID 2 之牌的組合；bit 0x02 = 依 excludeTypeBit 去除牌型位。
     * rankCounts 回傳每個點數的張數。*/
   final int analyzeWithFlags(int[] hand, int flags, int n,
                              int[][] outSets, int[] outSetSizes, int outCapacity,
                              int[] rankCounts,
                              int filter, int excludeTypeBit) {
      // outSets needs at least 9 rows of outCapacity entries each, and rankCounts needs at least 13
      // entries. Rows: 0 pairs, 1 triples, 2 quads, 4 straights, 6 full houses, 7 straight
      // flushes, 8 singles. Every normal return has bit 1 set; 512 and 1024 are returned alone.
      int[] comboDigits        = new int[5];
      // Each rank keeps at most 4 hand indices, and suitCards has only 4 suit rows. The hand must
      // therefore hold distinct ids below 52.
      int[][] rankCards      = new int[13][4];
      int[] suitSizes   = new int[4];
      int[][] suitCards     = new int[4][13];
      int[] groupCounts   = new int[3];
      boolean skipThirteen          = (flags & 0x10) != 0;
      boolean allowQuadKicker    = (flags & 0x20) == 0;
      int playLimit          = flags & 0x0F;

      // 重置輸出：每種牌型組數 0、每格 -1
      for (int a = 0; a < 9; ++a) {
         outSetSizes[a] = 0;
         for (int b = 0; b < outCapacity; ++b) {
            outSets[a][b] = -1;
         }
      }

      outSetSizes[8] = 0;

      // -------- 牌型 8 單張 (Single) --------
      if (playLimit < 2 || excludeTypeBit == 8) {
         int singleCount = 0;
         for (int b = 0; b < n; ++b) {
            if ((filter & 1) != 0) {
               // 只收點數 2、花色 0 的牌
               if (this.ranks[hand[b]] == 2 && this.suits[hand[b]] == 0) {
                  outSets[8][singleCount] = b;
                  ++singleCount;
               }
            } else {
               outSets[8][b] = b;
               ++singleCount;
            }
         }
         outSetSizes[8] = singleCount;
      }

      // -------- 統計每個點數與花色的牌 --------
      for (int a = 0; a < 13; ++a) {
         rankCounts[a] = 0;
         if (a < 5) comboDigits[a] = 0;
         if (a < 4) suitSizes[a] = 0;
         if (a < 3) groupCounts[a] = 0;
         for (int b = 0; b < 4; ++b) {
            rankCards[a][b] = 0;
         }
      }

      {
         int card, rank, suit;

         // Buckets hand indices, not ids. For example, id 27 at index 0 makes rankCards[1][0] = 0
         // and suitCards[2][0] = 0.
         for (int b = 0; b < n; ++b) {
            card = hand[b];
            rank = this.ranks[card];
            suit = this.suits[card];
            rankCards[rank][rankCounts[rank]] = b;
            rankCounts[rank]++;
            suitCards[suit][suitSizes[suit]] = b;
            suitSizes[suit]++;
         }
      }

      // -------- 十三張特殊牌型 --------
      if (!skipThirteen) {
         // 13 個點數各一張 → 512；同花色 13 張 → 1024
         int singleRanks = 0;

         // A 13-card suit sets singleRanks to -1, so 1024 wins even though such a hand also holds all 13
         // ranks.
         for (int a = 0; a < 13; ++a) {
            if (rankCounts[a] == 1) {
               ++singleRanks;
            }
         }

         for (int a = 0; a < 4; ++a) {
            if (suitSizes[a] == 13) {
               singleRanks = -1;
               break;
            }
         }

         // Both special returns happen before rows 0 to 7 are filled, so those rows still hold
         // only -1.
         if (singleRanks == 13) {
            return 512;
         }

         if (singleRanks < 0) {
            return 1024;
         }
      }

      // -------- 牌型 8 重算 + 點數統計 --------
      int singleCount = 0;
      int distinctRanks = 0;   // 手中出現的點數種類數
      int suitSize;

      for (int a = 0; a < 13; ++a) {
         if (a < 4) suitSize = suitSizes[a];

         // This pass offers only cards whose rank appears exactly once, so a card that belongs to
         // a pair is not listed as a single.
         if (rankCounts[a] == 1 && playLimit >= 2 && excludeTypeBit != 8) {
            if ((filter & 1) != 0) {
               if (a == 2) {
                  for (int b = 0; b < rankCounts[a]; ++b) {
                     int card = hand[rankCards[a][b]];
                     if (this.ranks[card] == 2 && this.suits[card] == 0) {
                        outSets[8][singleCount] = rankCards[a][0];
                        ++singleCount;
                     }
                  }
               }
            } else {
               outSets[8][singleCount] = rankCards[a][0];
               ++singleCount;
            }
         }

         if (rankCounts[a] > 0) {
            ++distinctRanks;
         }

         // These count ranks, not groups: a rank held four times raises all three counters.
         if (rankCounts[a] >= 2) ++groupCounts[0]; // 對子
         if (rankCounts[a] >= 3) ++groupCounts[1]; // 三條
         if (rankCounts[a] >= 4) ++groupCounts[2]; // 四條
      }

      if (playLimit >= 2 && excludeTypeBit != 8) {
         outSetSizes[8] = singleCount;
      }

      // -------- 牌型 0/1/2 對子/三條/四條 --------
      int maxType = playLimit < 5 ? playLimit - 1 : 4;
      int groupSize = 0;

      // Each card b is joined with later cards of the same rank. After a set completes, k restarts
      // at 1 and b opens a new set. For four same-rank cards i0 to i3 this yields 6 pairs but only
      // 2 triples, {i0,i1,i2} and {i1,i2,i3}, and 1 quad.
      for (int a = 0; a < maxType; ++a) {
         for (int b = 0; b < n; ++b) {
            int k = 1;

            for (int other = b + 1; other < n; ++other) {
               if ((a == 0 || a == 1 || a == 2) && groupCounts[a] != 0) {
                  groupSize = a + 2;

                  if (this.ranks[hand[b]] == this.ranks[hand[other]]) {
                     if (k == 1) {
                        outSets[a][outSetSizes[a] * groupSize] = b;
                     }

                     outSets[a][outSetSizes[a] * groupSize + k] = other;
                     ++k;
                     if (k == groupSize) {
                        // When the row holds outCapacity / groupSize sets, setting b to n ends
                        // both loops.
                        if (++outSetSizes[a] == outCapacity / groupSize) {
                           b = n;
                           other = b;
                        } else {
                           k = 1;
                        }
                     }
                  }
               }
            }

            // A set left unfinished has its first slot reset to -1, so the row ends at the last
            // complete set.
            if (k < groupSize) {
               outSets[a][outSetSizes[a] * groupSize] = -1;
            }
         }
      }

      // -------- 牌型 4 順子 / 牌型 7 同花順 --------
      if (distinctRanks >= 5 && playLimit > 4) {
         int setSize = 0;

         for (int a = 0; a < 10; ++a) {

            if (rankCounts[a] > 0) {
               int k = a + 1;
               int b;

               // ranks[k] wraps at 13, so a = 9 tests ranks 9, 10, 11, 12, 0. b counts how many
               // consecutive ranks are present, and 5 means a straight.
               for (b = 1; k < a + 5 && rankCounts[this.ranks[k]] != 0; ++k) {
                  ++b;
               }

               if (b == 5) {
                  if (outSetSizes[4] >= outCapacity / 5) {
                     break;
                  }

                  // b 改作組合數
                  b = 1;

                  // With bit 1 set, a straight is kept only if it holds the suit-0 rank-2 card.
                  // When it is found, rankCounts[2] is cut to 1, and callers see that count.
                  if ((filter & 1) != 0) {
                     b = 0;
                     if (a <= 2 && a + 5 >= 2) {
                        for (int i = 0; i < rankCounts[2]; ++i) {
                           int idx = rankCards[2][i];
                           if (this.suits[hand[idx]] == 0) {
                              if (rankCounts[2] > 1) {
                                 rankCards[2][0] = idx;
                                 rankCounts[2] = 1;
                              }
                              b = 1;
                              break;
                           }
                        }
                     }
                  }

                  // The number of straights is the product of the five rank counts. For example,
                  // counts 2,1,1,1,1 give 2 straights, differing only in the first rank's card.
                  for (k = a; k < a + 5; ++k) {
                     b *= rankCounts[this.ranks[k]];
                  }

                  if (b >= outCapacity / 5) {
                     b = outCapacity / 5;
                  }

                  if (outSetSizes[4] >= outCapacity / 5) {
                     outSetSizes[4] = outCapacity / 5;
                     break;
                  }

                  for (k = 0; k < 5; ++k) {
                     comboDigits[k] = 0;
                  }

                  // comboDigits counts like an odometer: a position steps on only when the one
                  // before it wraps, so each combination is written once.
                  for (int combo = 0; combo < b; ++combo) {
                     int carry = 1;
                     for (k = a; k < a + 5; ++k) {
                        outSets[4][setSize] = rankCards[this.ranks[k]][comboDigits[k - a]];
                        comboDigits[k - a] += carry;
                        if (comboDigits[k - a] == rankCounts[this.ranks[k]]) {
                           comboDigits[k - a] = 0;
                        } else {
                           carry = 0;
                        }

                        ++setSize;
                        // setSize carries across starting ranks, so this cap and the division
                        // below apply to all straights together.
                        if (setSize >= outCapacity) {
                           combo = b;
                           a = 10;
                           break;
                        }
                     }
                  }

                  outSetSizes[4] = setSize / 5;
               }
            }
         }

         if (outSetSizes[4] >= outCapacity / 5) {
            outSetSizes[4] = outCapacity / 5;
         }

         outSetSizes[7] = 0;
         int flushPos = 0;

         // A straight is copied to row 7 when all five cards share the first card's suit. It also
         // stays in row 4 for now.
         for (int a = 0; a < outSetSizes[4]; ++a) {
            int first = hand[outSets[4][a * 5]];
            int mixed = 0;

            for (int k = 1; k < 5; ++k) {
               if (this.suits[first] != this.suits[hand[outSets[4][a * 5 + k]]]) {
                  mixed = 1;
                  break;
               }
            }

            if (mixed == 0) {
               for (int k = 0; k < 5; ++k) {
                  outSets[7][flushPos] = outSets[4][a * 5 + k];
                  ++flushPos;
               }

               ++outSetSizes[7];
            }
         }
      }

      // -------- 牌型 6 葫蘆 --------
      if (playLimit > 3) {
         if (playLimit > 4 && outSetSizes[1] > 0 && outSetSizes[0] > 0) {
            for (int a = 0; a < outSetSizes[1]; ++a) {
               for (int b = 0; b < outSetSizes[0]; ++b) {
                  // flags is reused as a marker, since its bits were already read at the top. -1
                  // means the triple and the pair share a card id.
                  flags = 0;

                  for (int k = 0; k < 3; ++k) {
                     for (int other = 0; other < 2; ++other) {
                        if (hand[outSets[1][a * 3 + k]] == hand[outSets[0][b * 2 + other]]) {
                           flags = -1;
                           break;
                        }
                     }

                     if (flags < 0) {
                        break;
                     }
                  }

                  if (flags == 0) {
                     for (int k = 0; k < 3; ++k) {
                        // Each full house is stored as triple indices in slots 0 to 2 and pair
                        // indices in slots 3 and 4.
                        outSets[6][outSetSizes[6] * 5 + k] = outSets[1][a * 3 + k];
                        if (k < 2) {
                           outSets[6][outSetSizes[6] * 5 + 3 + k] = outSets[0][b * 2 + k];
                        }
                     }

                     // Under filter bit 1 the size advances only if id 2 is among the five cards.
                     // Otherwise the next candidate overwrites the same slots.
                     if ((filter & 1) != 0) {
                        int start = outSetSizes[6] * 5;

                        for (int k = start; k < start + 5; ++k) {
                           int card = hand[outSets[6][k]];
                           if (this.ranks[card] == 2 && this.suits[card] == 0) {
                              ++outSetSizes[6];
                              break;
                           }
                        }
                     } else {
                        ++outSetSizes[6];
                     }

                     if (outSetSizes[6] >= outCapacity / 5) {
                        a = outSetSizes[1];
                        break;
                     }
                  }
               }
            }
         }

         // Triples are dropped from the output whenever playLimit > 3, so the filter below affects
         // triples only at lower limits.
         outSetSizes[1] = 0;
      }

      // Bit 1 keeps only triples that hold id 2.
      if ((filter & 1) != 0) {
         int kept = 0;
         for (int k = 0; k < outSetSizes[1] * 3; k += 3) {
            if (hand[outSets[1][k]] == 2 || hand[outSets[1][k + 1]] == 2 || hand[outSets[1][k + 2]] == 2) {
               // The copy is in place, which works because the target kept * 3 never passes the
               // source k.
               System.arraycopy(outSets[1], k, outSets[1], kept++ * 3, 3);
            }
         }
         outSetSizes[1] = kept;
      }

      // -------- 牌型 2 鐵支帶單張 --------
      int size = outSetSizes[2];
      int result;

      // Row 2 is rewritten in place, so the quads are copied out first. Each quad becomes quad
      // plus one card of another rank, up to outCapacity / 5 sets. With bit 1 set, pos steps back
      // 5 unless the kicker or the first quad card is id 2.
      if (size > 0 && allowQuadKicker && playLimit > 3) {
         int[] others = new int[13];
         int[] quads = new int[150];
         System.arraycopy(outSets[2], 0, quads, 0, size * 4);
         outSetSizes[2] = 0;
         int pos = 0;

         for (int k = 0; k < size; ++k) {
            int a = k << 2;
            int otherCount = 0;

            for (int b = 0; b < n; ++b) {
               if (this.ranks[hand[quads[a]]] != this.ranks[hand[b]]) {
                  others[otherCount] = b;
                  ++otherCount;
               }
            }

            for (int b = 0; b < otherCount && outSetSizes[2] < outCapacity / 5; ++b) {
               for (int r = 0; r < 4; ++r) {
                  outSets[2][pos] = quads[a + r];
                  ++pos;
               }

               outSets[2][pos] = others[b];
               ++pos;
               if ((filter & 1) != 0) {
                  pos -= 5;
                  if (hand[others[b]] == 2 || hand[quads[a]] == 2) {
                     ++outSetSizes[2];
                     pos += 5;
                  }
               } else {
                  ++outSetSizes[2];
               }
            }
         }

         // 129 is 128 (quad with kicker) plus 1. 1 is set on every normal return.
         if (outSetSizes[2] > 0) {
            result = 129;
         } else {
            result = 1;
         }
      } else {
         // If quads exist but no kicker sets were built, row 2 keeps the bare 4-card quads while
         // bit 128 stays clear.
         result = 1;
      }

      if (outSetSizes[6] > 0) {
         result |= 64;
      }

      if (outSetSizes[0] > 0) {
         // Under filter bit 1, only pairs with a card of suit 0 and rank 2 are kept, compacted to
         // the front of row 0.
         if ((filter & 1) != 0) {
            size = outSetSizes[0] * 2;
            int[] pairs = new int[size];
            System.arraycopy(outSets[0], 0, pairs, 0, size);
            int kept = 0;
            int pos = 0;

            for (int k = 0; k < outSetSizes[0]; ++k) {
               int a = k * 2;
               for (int b = 0; b < 2; ++b) {
                  int card = hand[pairs[a + b]];

                  if (this.ranks[card] == 2 && this.suits[card] == 0) {
                     for (int c = 0; c < 2; ++c) {
                        outSets[0][pos] = pairs[a + c];
                        ++pos;
                     }

                     ++kept;
                     break;
                  }
               }
            }

            outSetSizes[0] = kept;
         }

         if (outSetSizes[0] > 0) {
            result |= 2;
         }
      }

      if (playLimit > 4) {
         if (outSetSizes[7] > 0) {
            result |= 256;
         }

         // Bit 16 needs a straight that is not a lone straight flush. With one straight that is
         // also a flush, 256 is set but outSetSizes[4] is 1, so 16 stays clear. The code below
         // then empties row 4, and that hand is reported only in row 7.
         if (outSets[4][0] < 0) {
         } else if (outSetSizes[7] == 0) {
            if (outSetSizes[4] > 0) {
               result |= 16;
            }
         } else if (outSetSizes[4] > 1) {
            result |= 16;
         }
      }

      if ((result & 16) == 0) {
         outSetSizes[4] = 0;
      }

      // -------- 依 excludeTypeBit 去除牌型位 --------
      if ((filter & 2) != 0) {
         // Each mask keeps the named row's bit plus 128 and 256, and clears the other bits. For
         // example, case 0 clears 81 (64|16|1) and keeps 2. Case 7 clears 211, leaving only 256.
         // Case 8 keeps 1, 128 and 256.
         switch (excludeTypeBit) {
         case 0:
            result &= -82;
            break;
         case 2:
            result &= -84;
            break;
         case 4:
            result &= -68;
            break;
         case 6:
            result &= -20;
            break;
         case 7:
            result &= -212;
            break;
         case 8:
            result &= -83;
            break;
         }
      }

      return result;
   }

 /** 重置 scoreLow/count/flags */
   final void reset() {
      // tally is not cleared. flags must be set after this call and before computeScore, or count
      // comes out as 1.
      scoreLow = 0;
      count = 0;
      flags = 0;
   }

   /** 評分 */
   int tally, flags, count;

   /**
    * Without bit 2048, count starts at 1 and adds one for each set bit among bits 0 to 9. Bits 512
    * or 1024 instead force count to 1 and add a bonus of 12. For example, flags 3 gives count 3
    * and tally 8 + 84 = 92. flags 512 gives count 1 and tally 12 + 8 + 28 = 48.
    */
   final void computeScore() {
      for (int i = 7; this.tiles != null && i >= 0; --i) {
         int tile = this.tiles[i];
      }

      this.count = (this.flags & 2048) != 0 ? 0 : 1;

      // A negative flags value skips bit counting and leaves count at 0 or 1.
      if (this.flags > 0) {
         if ((this.flags & 1536) != 0) {
            this.count = 1;
         } else {
            for (int i = 0; i < 10; ++i) {
               if ((this.flags >> i & 1) != 0) {
                  ++this.count;
               }
            }
         }
      }

      int bonus;
      if ((this.flags & 1536) != 0) {
         bonus = 12;
      } else {
         bonus = 0;
      }
      this.tally = bonus + 8 + weights[this.count];
   }

   final void drawTileIcon(Canvas canvas, SpriteLoader loader, int n, boolean glow) {
      if (this.tiles == null) return;
      if ((this.remainder & 1) != 0) return;

      Sprite cardIcons = loader.loadImage(282);

      // The icon sits 134 pixels left of the right edge and 140 pixels above the bottom. Both
      // branches below use that y.
      int offsetX = Canvas.width - 132;
      int offsetY = Canvas.height - 92 - 38;
      int xPos = offsetX - 2;
      int yPos = offsetY - 10;

      // The scale is 1 + 0.2n, so n = 0 draws at normal size and n = 5 at double size.
      if (glow) {
         // 帶縮放效果
         canvas.drawImageScaled(cardIcons, xPos, Canvas.height - 140, 0.2F * n + 1.0F, 0.2F * n + 1.0F);
      } else {
         canvas.drawImage(cardIcons, xPos, yPos);
      }
   }
}
