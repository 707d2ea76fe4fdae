package com.dalrevan.ShangHaiBig2Lite;

import java.util.Random;

final class ShuffledRange {
    int excluded;
    int upper;
    int lower;
    int[] deck;
    int cursor = -1;
    int deckSize = 0;

    /**
     * Returns lower..upper-1 in random order and reshuffles after each full pass. deck must hold
     * at least upper-lower entries.
     */
    public final int next() {
        if (this.cursor < 0) {
            int[] arr = this.deck;
            int start = this.lower;
            int end = this.upper;

            Random rng = new Random();
            int count = 0;
            for (int i = end - 1; i >= start; --i) {
                arr[count] = i;
                count++;
            }

            for (int idx = count - 1; idx > 0; --idx) {
                // The partner is taken from 0..idx (Fisher-Yates), so every order is equally likely.
                int randNum = (rng.nextInt() & 0x7FFFFFFF) % (idx + 1);
                if (idx != randNum) {
                    // swap without a temporary
                    arr[idx] += arr[randNum];
                    arr[randNum] = arr[idx] - arr[randNum];
                    arr[idx] -= arr[randNum];
                }
            }

            int[] shuffled = this.deck;
            this.deckSize = count;
            this.cursor = 0;

            // avoid repeating the last value of the previous round, unless it is the only one
            if (shuffled[0] == this.excluded && count > 1) {
                this.cursor = 1;
                this.excluded = -1;
            }
        }

        int result = this.deck[this.cursor];
        this.cursor++;

        if (this.cursor == this.deckSize) {
            // Remembers the last value so the next round does not start with it.
            this.excluded = this.deck[this.cursor - 1];
            this.cursor = -1;
        }

        return result;
    }
}
