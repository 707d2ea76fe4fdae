package com.dalrevan.ShangHaiBig2Lite;

import android.app.ProgressDialog;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.widget.TextView;

import java.lang.reflect.Array;
import java.util.Random;

import graphics.Canvas;
import graphics.Sprite;
import graphics.Viewport;

public final class Game
  implements GLSurfaceView.Renderer
{
  static int screenWidth;
  static int screenHeight;
  static int[] cachedIndices;
  static Viewport keyInput = new Viewport();
  static Canvas canvas = new Canvas();
  static ImageBank imageBank = new ImageBank();
  static PlayerSeat[] blocks;
  static HandSolver solver;
  static int[] cardValues;
  static int[] assignedIds;
  static final int[] cardRankMap;
  static final int[] groupSizeTable;
  static int counterB;
  int[][] bitmaps;
  int[] candidateCounts;
  byte currentSeat;
  byte bombsPlayed;
  int comboCount;
  int activePlayer;
  private TextView statusLabel;
  private Paint paint;
  private Game2 gameView;
  public ProgressDialog loadingDialog;
  public int frameRate = 1;
  private long frameIntervalNanos = 33333333L;
  long nanoTime = 0L;
  byte animStep = 3;
  int animTick = 0;
  int hoverIndex = 0;
  int addSprite = 0;
  int dragOffset = 0;
  float[] scaleFactors = { 1.0F, 1.0F };
  int offsetX = 0;
  int touchX = 0;
  int touchY = 0;
  float zoom = 1.0F;
  int dragStart = 0;
  int[][] handCards;
  int[] cardCounts;
  int[] animFrames;
  int[][] historyOwners;
  Random random;
  StringBuffer messageBuffer;
  CardTables cardTables;
  boolean enabled;
  boolean showingBack;
  byte[] byteBuffer;
  short[] shortBuffer;
  short[] shortBuffer2;
  boolean highlighted;
  byte effectStep;
  int indicatorLevel;

  /**
   * One saved split of a hand. ranks receives the combination types along the path, suitCounts the
   * combination indices, groupSizes their sizes, groups up to three five-card groups, and cards
   * the up to 13 cards left over.
   */
  final class SearchState
  {
    int cardCount;
    int[] ranks = new int[3];
    int[] suitCounts = new int[3];
    int[][] groups = (int[][])Array.newInstance(int.class, 3, 5);
    int[] groupSizes = new int[3];
    int[] cards = new int[13];
  }

  // Chooses and plays a combination for the given seat and returns a result code (4096 means pass).
  final int chooseMove(int player)
  {
    if (this.animFrames[1] > 0) {
      return 0;
    }
    int result;
    // The seat that last took the lead may never pass here. Any other seat passes when the roll
    // reaches its playChance for this counterB.
    if ((randomBelow(100) >= CardTables.playChance[assignedIds[(player - 1)]][counterB]) && (player != this.activePlayer))
    {
      result = 4096;
    }
    else
    {
      int[] depth = new int[1];
      int[] pathTypes = new int[3];
      int[] pathIndices = new int[3];
      int[][] pathCards = (int[][])Array.newInstance(int.class, 3, 5);
      int[] pathSizes = new int[3];
      int[] remainders = new int[30];
      int[] order = new int[30];
      int[] scratch = new int[13];
      SearchState[] states = new SearchState[20];
      for (int k = 19; k >= 0; k--) {
        states[k] = new SearchState();
      }
      // analyze and the 99-marker logic below work on the hand in sorted order.
      GameUtils.sortAscending(this.handCards[player], this.cardCounts[player] - 1);
      Class intType = int.class;
      this.bitmaps = (int[][])Array.newInstance(intType, 9, 120);
      this.candidateCounts = new int[9];
      int[][] combos = (int[][])Array.newInstance(intType, 9, 120);
      int[] comboCounts = new int[9];
      // A nonzero 0x600 result from analyze skips all searching. An entry of type 512 with no
      // cards is then recorded.
      if ((solver.analyze(this.handCards[player], 5, this.cardCounts[player], combos, comboCounts, combos[0].length, scratch) & 0x600) == 0)
      {
        int lastPlay = TileSet.playCount - 1;
        int roll = randomBelow(100);
        if (this.activePlayer == this.currentSeat)
        {
          // Leading: look for the first available combination type, in ascending or descending order
          int ascending = roll < CardTables.orderChance[assignedIds[(this.currentSeat - 1)]][counterB] ? 1 : 0;
          // comboOrder holds nine (type, size) pairs. With the flag set the scan starts at the
          // last pair, otherwise at the first, and stops at the first type the hand can form.
          int step = 8;
          while (true)
          {
            if (step < 0)
            {
              result = 0;
              break;
            }
            int idx = ascending != 0 ? step << 1 : (8 - step) << 1;
            result = CardTables.comboOrder[idx];
            if (comboCounts[result] > 0) {
              break;
            }
            step--;
          }
        }
        else
        {
          result = TileSet.playTypes[lastPlay];
        }
        int[] chosen = new int[5];
        int[] rest = new int[13];
        int greedy;
        if (randomBelow(100) < CardTables.greedyChance[assignedIds[(this.currentSeat - 1)]]) {
          greedy = 1;
        } else {
          greedy = 0;
        }
        int slot = 0;
        // Only the first slot whose type matches result is handled, because the break after this
        // block ends the loop.
        while (slot < 9)
        {
          int[] orderTable = CardTables.comboOrder;
          int pos = slot << 1;
          int type = orderTable[pos];
          if (result != type)
          {
            slot++;
            continue;
          }
          pos++;
          int size = orderTable[pos];
          int available;
          // In greedy mode type 8 is rebuilt as one entry per card index. The original groups from
          // analyze are discarded.
          if ((greedy != 0) && (type == 8))
          {
            int fill = 0;
            while (true)
            {
              available = this.cardCounts[player];
              if (fill >= available) {
                break;
              }
              combos[8][fill] = fill;
              fill++;
            }
            comboCounts[8] = available;
          }
          else
          {
            available = comboCounts[type];
          }
          int[] candidates = new int[available];
          int[] scores = new int[100];
          int found = 0;
          for (int c = 0; c < available; c++)
          {
            int beats;
            if (this.activePlayer == this.currentSeat)
            {
              beats = 1;
            }
            else
            {
              for (int k = 0; k < size; k++) {
                chosen[k] = this.handCards[player][combos[type][(c * size + k)]];
              }
              // compareHands sees only the first four cards of a type 2 combination. size must be
              // back to 5 before it indexes the next candidate.
              if (type == 2) {
                size = 4;
              }
              beats = compareHands(chosen, TileSet.playCards[lastPlay], size);
              if (type == 2) {
                size = 5;
              }
            }
            if (beats == 1)
            {
              candidates[found] = c;
              if (greedy == 0)
              {
                for (int k = 0; k < 13; k++) {
                  rest[k] = this.handCards[player][k];
                }
                int left = this.cardCounts[player];
                int start = c * size;
                for (int k = start; k < start + size; k++)
                {
                  // 99 marks a card taken out of the hand
                  rest[combos[type][k]] = 99;
                  left--;
                }
                GameUtils.quickSortPaired(0, 12, rest, new int[13]);
                solver.analyze(rest, 5, left, this.bitmaps, this.candidateCounts, this.bitmaps[0].length, scratch);
                this.comboCount = 0;
                depth[0] = 0;
                int retry = 0;
                for (int t = 7; t >= 0; t--) {
                  if (this.candidateCounts[cardRankMap[t]] > 0)
                  {
                    depth[0] = 1;
                    searchCombos(rest, t, depth, left, this.bitmaps, 0, states, pathTypes, pathIndices, pathCards, pathSizes, retry);
                    // If nothing was found by the end of the first pass, the scan runs again with
                    // retry set. In that pass searchCombos also keeps three-deep splits that still
                    // leave several groups.
                    if ((t == 0) && (this.comboCount == 0) && (retry == 0))
                    {
                      t = 7;
                      retry = 1;
                    }
                    if (depth[0] > 1) {
                      break;
                    }
                  }
                }
                int stateIndex = this.comboCount;
                if (stateIndex == 0)
                {
                  // With no split found, the score is the previous remainders[0], or 0 for the
                  // first candidate.
                  scores[found] = remainders[0];
                  found++;
                  continue;
                }
                while (--stateIndex >= 0)
                {
                  remainders[stateIndex] = states[stateIndex].cardCount;
                  order[stateIndex] = stateIndex;
                }
                // After sorting, remainders[0] is the fewest cards any split leaves. That becomes
                // the candidate's score, so lower is better.
                GameUtils.quickSortPaired(0, this.comboCount - 1, remainders, order);
                int best = order[0];
                for (int k = 0; (k < this.comboCount) && (remainders[k] == remainders[best]); k++) {}
                scores[found] = remainders[0];
                found++;
                continue;
              }
              scores[found] = 0;
              found++;
            }
          }
          // Candidates whose card ranks 2 are scored 60, which is above any leftover count of 13
          // or less. After the sort they sit at the end, and trimming found by `removed` drops
          // them.
          if ((found > 0) && ((type == 8) && (comboCounts[8] > 1) && (randomBelow(100) > CardTables.keepTwosChance[assignedIds[(this.currentSeat - 1)]])))
          {
            int removed = 0;
            for (int k = 0; k < found; k++) {
              if (cachedIndices[this.handCards[player][combos[type][candidates[k]]]] == 2)
              {
                candidates[k] = 0;
                scores[k] = 60;
                removed++;
              }
            }
            GameUtils.quickSortPaired(0, found - 1, scores, candidates);
            found -= removed;
          }
          if (found > 0)
          {
            int last = found - 1;
            GameUtils.quickSortPaired(0, last, scores, candidates);
            // The lowestPickChance roll takes the best-scored candidate, otherwise the worst.
            int pick = randomBelow(100) < CardTables.lowestPickChance[assignedIds[(this.currentSeat - 1)]] ? candidates[0] : candidates[last];
            if ((this.activePlayer > 0) && (this.activePlayer != player)) {
              // The seat that held the lead is moved to state 7 with 20.
              blocks[(this.activePlayer - 1)].setState(7, 20);
            }
            this.activePlayer = player;
            computeScore();
            for (int k = 0; k < size; k++)
            {
              // Cards are copied into the next play slot first, and only then marked 99 in the
              // hand. Reversing this would record 99s.
              int[] played = TileSet.playCards[TileSet.playCount];
              int[] hand = this.handCards[player];
              int[] combo = combos[type];
              int at = pick * size + k;
              played[k] = hand[combo[at]];
              hand[combo[at]] = 99;
            }
            TileSet.playSizes[TileSet.playCount] = size;
            if (type == 8) {
              this.bombsPlayed++;
            }
            TileSet.playTypes[TileSet.playCount] = type;
            TileSet.playCount++;
            int[] sortedHand = this.handCards[player];
            // Sorting moves the 99 markers to the end before the count is lowered. The first
            // `count` entries then stay live.
            GameUtils.quickSortPaired(0, sortedHand.length - 1, sortedHand, new int[sortedHand.length]);
            layoutHand(player, -13, false);
            animateDeal();
            this.cardCounts[player] -= size;
            layoutHand(player, -13, false);
            // This gives 1 << slot, for example slot 3 gives 2 * 2 * 2 = 8.
            if (slot == 0)
            {
              result = 1;
            }
            else
            {
              result = 2;
              for (int k = 0; k < slot - 1; k++) {
                result *= 2;
              }
            }
          }
          if (found == 0)
          {
            // Nothing beats the last play: try a five-card combination instead
            int fallback;
            // After a type 2 only type 7 is tried, and after a type 7 the seat passes. Otherwise
            // type 2 is preferred over 7. compareHands is not called for the fallback.
            if (type == 2)
            {
              if (comboCounts[7] <= 0) {
                fallback = 0;
              } else {
                fallback = 7;
              }
            }
            else if (type == 7)
            {
              result = 4096;
              fallback = 0;
            }
            else if (comboCounts[2] > 0)
            {
              fallback = 2;
            }
            else if (comboCounts[7] <= 0)
            {
              fallback = 0;
            }
            else
            {
              fallback = 7;
            }
            if (fallback > 0)
            {
              if ((this.activePlayer > 0) && (this.activePlayer != player)) {
                blocks[(this.activePlayer - 1)].setState(7, 20);
              }
              this.activePlayer = player;
              computeScore();
              int count = comboCounts[fallback];
              int[] ranks = new int[count];
              int[] rankOrder = new int[count];
              int k = 0;
              int total;
              while (true)
              {
                total = comboCounts[fallback];
                if (k >= total) {
                  break;
                }
                // Each fallback group is ranked by its fifth card. The middle one is taken, for
                // example index 1 of 3 after the sort.
                ranks[k] = cachedIndices[this.handCards[player][combos[fallback][(k * 5 + 4)]]];
                rankOrder[k] = k;
                k++;
              }
              GameUtils.quickSortPaired(0, total - 1, ranks, rankOrder);
              int first = rankOrder[(comboCounts[fallback] / 2)] * 5;
              for (int j = 0; j < 5; j++)
              {
                int[] played = TileSet.playCards[TileSet.playCount];
                int[] hand = this.handCards[player];
                int[] combo = combos[fallback];
                int at = first + j;
                played[j] = hand[combo[at]];
                hand[combo[at]] = 99;
              }
              TileSet.playSizes[TileSet.playCount] = 5;
              TileSet.playTypes[TileSet.playCount] = fallback;
              TileSet.playCount++;
              int[] sortedHand = this.handCards[player];
              GameUtils.quickSortPaired(0, sortedHand.length - 1, sortedHand, new int[sortedHand.length]);
              layoutHand(player, -13, false);
              animateDeal();
              this.cardCounts[player] -= 5;
              layoutHand(player, -13, false);
              if (fallback == 2)
              {
                result = 128;
                break;
              }
              if (fallback == 7) {
                result = 256;
              }
              break;
            }
            // Reached only when no fallback type is available.
            result = 4096;
          }
          break;
        }
        if ((result & 0x1600) != 0)
        {
          this.bitmaps = null;
          this.candidateCounts = null;
        }
        else
        {
          this.bitmaps = null;
          this.candidateCounts = null;
        }
      }
      else
      {
        computeScore();
        TileSet.playTypes[TileSet.playCount] = 512;
        TileSet.playCount++;
        this.bitmaps = null;
        this.candidateCounts = null;
        result = 512;
      }
    }
    // A pass clears the animation state.
    if (result == 4096)
    {
      this.animFrames[0] = 0;
      this.animFrames[1] = 0;
    }
    // This sets animFrames[1], which makes later calls return 0 at once until it is cleared.
    if ((result & 0x200) != 0)
    {
      this.historyOwners[0][0] = -1;
      this.animFrames[0] = player;
      this.animFrames[1] = 1;
    }
    return result;
  }

  final void drawPanel()
  {
    if (this.animTick == 0) {
      return;
    }
    // The 379 by 257 panel is centred on the screen.
    int left = screenWidth - 379 >> 1;
    int top = screenHeight - 257 >> 1;
    Sprite background = ImageBank.loadImage(258);
    canvas.drawImage(background, left, top);
    Sprite title = ImageBank.loadImage(343);
    canvas.drawImage(title, (Canvas.viewWidth - title.getWidth()) / 2, top + 20);
    int[] boxX = { 117, 273, left + 84, left + 219 };
    int[] boxY = new int[4];
    boxY[0] = 44;
    boxY[1] = 44;
    boxY[3] = boxY[2] = top + 59;
    Sprite label = ImageBank.loadImage(379);
    int rowY = top + 27;
    int labelY = rowY + 52;
    canvas.drawImage(label, left + 23, labelY);
    Sprite box = ImageBank.loadImage(383);
    for (int k = 2; k < 4; k++) {
      canvas.drawImage(box, left + boxX[k], 27 + boxY[k]);
    }
    // The mark sits in the third box when showingBack is set, otherwise in the fourth.
    if (this.showingBack)
    {
      Sprite mark = ImageBank.loadImage(333);
      canvas.drawImage(mark, boxX[2] + left + 5, boxY[2] + 27 + 5);
    }
    else
    {
      Sprite mark = ImageBank.loadImage(333);
      canvas.drawImage(mark, boxX[3] + left + 5, boxY[3] + 27 + 5);
    }
    Sprite secondLabel = ImageBank.loadImage(380);
    canvas.drawImage(secondLabel, left + 180, labelY);
    Sprite thirdLabel = ImageBank.loadImage(381);
    rowY += 54;
    canvas.drawImage(thirdLabel, left + 314, rowY);
    Sprite slider = ImageBank.loadImage(342);
    int bottom = top + 270;
    canvas.drawImage(slider, left + 27, bottom - 130);
    Sprite knob = ImageBank.loadImage(336);
    canvas.drawImage(knob, this.dragOffset + left + 52, bottom - 134);
    Sprite bar = ImageBank.loadImage(270);
    int mode = this.animTick;
    // The bar is cropped to offsetX pixels wide and drawn only in modes 90 and 95.
    if (mode == 90) {
      canvas.drawRegion(bar, 0, 0, this.offsetX, bar.getHeight(), left + 20, bottom - 80 + 15);
    } else if (mode == 95) {
      // screenWidth - (screenWidth - 402) is always 402, so this x is 317 on any screen.
      canvas.drawRegion(bar, 0, 0, this.offsetX, bar.getHeight(), screenWidth - (screenWidth - 402) - 85, bottom - 80 + 15);
    }
    Sprite leftButton = ImageBank.loadImage(267);
    int buttonY = bottom - 80;
    float leftScale = this.scaleFactors[0];
    canvas.drawScaled(leftButton, left + 25, buttonY, leftScale, leftScale);
    Sprite rightButton = ImageBank.loadImage(269);
    float rightScale = this.scaleFactors[1];
    canvas.drawScaled(rightButton, screenWidth - (screenWidth - 402) - 80, buttonY, rightScale, rightScale);
  }

  // Recursively splits the rest of a hand into up to three combinations, collecting results in states.
  final void searchCombos(int[] hand, int type, int[] depth, int count, int[][] combos, int index, SearchState[] states, int[] pathTypes, int[] pathIndices, int[][] pathCards, int[] pathSizes, int retry)
  {
    int[][] subCombos = (int[][])Array.newInstance(int.class, 9, 60);
    int[] subCounts = new int[9];
    int[] rest = new int[13];
    int[] scratch = new int[13];
    System.arraycopy(hand, 0, rest, 0, 13);
    // Path slots are overwritten by depth, so the state copies below see only this branch's
    // choices.
    pathTypes[(depth[0] - 1)] = type;
    pathIndices[(depth[0] - 1)] = index;
    // type is a search index. cardRankMap turns it into the row of combos, and groupSizeTable
    // gives the card count.
    pathSizes[(depth[0] - 1)] = groupSizeTable[type];
    int size = groupSizeTable[type];
    int start = index * size;
    for (int k = 0; k < size; k++)
    {
      int at = start + k;
      pathCards[(depth[0] - 1)][k] = rest[combos[cardRankMap[type]][at]];
      rest[combos[cardRankMap[type]][at]] = 99;
    }
    int left = count - groupSizeTable[type];
    GameUtils.quickSortPaired(0, 12, rest, new int[13]);
    int groups = solver.analyze(rest, 5, left, subCombos, subCounts, 60, scratch);
    // A return of 1 from analyze is taken as a finished split, so the leftover cards are saved.
    if (groups == 1)
    {
      if (this.comboCount < 20)
      {
        for (int k = 0; k < left; k++) {
          states[this.comboCount].cards[k] = rest[k];
        }
        SearchState state = states[this.comboCount];
        state.cardCount = left;
        System.arraycopy(pathTypes, 0, state.ranks, 0, depth[0]);
        System.arraycopy(pathIndices, 0, states[this.comboCount].suitCounts, 0, depth[0]);
        System.arraycopy(pathSizes, 0, states[this.comboCount].groupSizes, 0, depth[0]);
        for (int k = 0; k < depth[0]; k++)
        {
          SearchState target = states[this.comboCount];
          System.arraycopy(pathCards[k], 0, target.groups[k], 0, target.groupSizes[k]);
        }
        this.comboCount++;
      }
      return;
    }
    // At full depth a split that still has several groups is saved only in the retry pass.
    if ((groups > 1) && (depth[0] == 3))
    {
      if ((retry == 1) && (this.comboCount < 20))
      {
        for (int k = 0; k < left; k++) {
          states[this.comboCount].cards[k] = rest[k];
        }
        SearchState state = states[this.comboCount];
        state.cardCount = left;
        System.arraycopy(pathTypes, 0, state.ranks, 0, depth[0]);
        System.arraycopy(pathIndices, 0, states[this.comboCount].suitCounts, 0, depth[0]);
        System.arraycopy(pathSizes, 0, states[this.comboCount].groupSizes, 0, depth[0]);
        for (int k = 0; k < depth[0]; k++)
        {
          SearchState target = states[this.comboCount];
          System.arraycopy(pathCards[k], 0, target.groups[k], 0, target.groupSizes[k]);
        }
        this.comboCount++;
      }
      return;
    }
    // This skips the higher types with no combinations. The loop below then visits every lower
    // type in turn.
    for (; (type > 0) && (subCounts[cardRankMap[type]] <= 0); type--) {}
    int[] values = new int[30];
    int[] valueOrder = new int[30];
    int[] tied = new int[30];
    for (; type >= 0; type--)
    {
      int n = subCounts[cardRankMap[type]];
      if (n > 0)
      {
        int pick;
        if (n == 1)
        {
          pick = 0;
        }
        else
        {
          int k = 0;
          int low = 0;
          for (; k < n; k++)
          {
            // Type 4 is valued by its last card, type 1 by the higher rank of its first and third
            // cards (0 if either is 0), and every other type by its first card. The highest value
            // is picked.
            if (type == 4)
            {
              int[] combo = subCombos[cardRankMap[type]];
              int groupSize = groupSizeTable[type];
              values[k] = cachedIndices[hand[combo[(groupSize - 1 + groupSize * k)]]];
            }
            else if (type == 1)
            {
              int[] combo = subCombos[cardRankMap[type]];
              int at = groupSizeTable[type] * k;
              low = cachedIndices[hand[combo[at]]];
              int high = cachedIndices[hand[combo[(at + 2)]]];
              if ((low != 0) && (high != 0))
              {
                if (low > high) {
                  values[k] = low;
                } else {
                  values[k] = high;
                }
              }
              else
              {
                values[k] = 0;
              }
            }
            else
            {
              values[k] = cachedIndices[hand[subCombos[cardRankMap[type]][(groupSizeTable[type] * k)]]];
            }
            valueOrder[k] = k;
          }
          k--;
          GameUtils.quickSortPaired(0, k, values, valueOrder);
          int top = n - 1;
          pick = valueOrder[top];
          pickFive: {
            // A tie among type 5 groups is broken on each group's fourth card.
            if (type == 5)
            {
              int best = values[top];
              int ties = 0;
              for (int m = top; m >= 0; m--) {
                if (values[m] == best) {
                  ties++;
                }
              }
              System.arraycopy(valueOrder, n - ties, tied, 0, ties);
              int t;
              int lastTie = t = ties - 1;
              int sum = 0;
              for (; t >= 0; t--) {
                sum += cachedIndices[(values[t] = cachedIndices[hand[subCombos[cardRankMap[type]][(groupSizeTable[type] * tied[t] + 3)]]])];
              }
              GameUtils.quickSortPaired(0, lastTie, values, tied);
              if (sum > 0)
              {
                for (int m = 0; m < ties; m++) {
                  if (values[m] > 0)
                  {
                    pick = tied[m];
                    break pickFive;
                  }
                }
                pick = t;
              }
              else
              {
                pick = tied[0];
              }
            }
          }
          pickPair: {
            // A tie among type 1 groups is broken on the other card's value mod 13.
            if (type == 1)
            {
              int best = values[top];
              int ties = 0;
              for (; top >= 0; top--) {
                if (values[top] == best) {
                  ties++;
                }
              }
              int w = 0;
              for (int m = n - ties; m < n; m++)
              {
                tied[w] = valueOrder[m];
                w++;
              }
              int t;
              int lastTie = t = ties - 1;
              for (; t >= 0; t--)
              {
                int[] combo = subCombos[cardRankMap[type]];
                int at = groupSizeTable[type] * tied[t];
                low = hand[combo[at]] % 13;
                int other = hand[combo[(at + 2)]] % 13;
                if (low == best) {
                  values[t] = other;
                } else {
                  values[t] = low;
                }
              }
              GameUtils.quickSortPaired(0, lastTie, values, tied);
              if (low > 0)
              {
                for (int m = 0; m < ties; m++) {
                  if (values[m] > 0)
                  {
                    pick = tied[m];
                    break pickPair;
                  }
                }
                pick = t;
              }
              else
              {
                pick = tied[0];
              }
            }
          }
        }
        int level = depth[0];
        if (level < 3)
        {
          // depth is shared by all calls. It goes up for the child and back down after, so sibling
          // branches start at the same level.
          level++;
          depth[0] = level;
          searchCombos(rest, type, depth, left, subCombos, pick, states, pathTypes, pathIndices, pathCards, pathSizes, retry);
          depth[0]--;
        }
      }
    }
  }

  protected final void setViewport(int width, int height)
  {
    keyInput.reset();
    keyInput.apply();
    keyInput.resize(width, height);
    keyInput.apply();
  }

  public final int randomBelow(int bound)
  {
    // Clearing the sign bit keeps the result in 0..bound-1. bound must be positive, since 0 throws
    // ArithmeticException.
    return (this.random.nextInt() & 0x7FFFFFFF) % bound;
  }
}
