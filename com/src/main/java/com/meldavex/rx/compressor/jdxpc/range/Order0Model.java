/*
 * Keeps an adaptive cumulative frequency table over 256 byte values plus one extra symbol. Entry i
 * sums the counts of all symbols below i, and the last entry holds the total.
 */
package com.meldavex.rx.compressor.jdxpc.range;

public final class Order0Model {

    public static final int NUM_SYMBOLS = 256 + 1;
    public int[] frequency;

    Order0Model() {
        frequency = new int[NUM_SYMBOLS + 1];
        // Cumulative counts: every symbol starts with a count of one.
        for (int i = 0; i < frequency.length; i++) {
            frequency[i] = i;
        }
    }

    void update(int currentChar) {
        // Raising one symbol's count means adding one to every cumulative entry above it. For
        // example, update(65) raises entries 66 onward by one.
        for (int i = currentChar + 1; i < frequency.length; i++) {
            frequency[i]++;
        }
        rescale();
    }

    private void rescale() {
        if (frequency[frequency.length - 1] >= Math.min(RangeCoder64.BOTTOM, Integer.MAX_VALUE)) {
            int total = 0;
            for (int i = 1; i < frequency.length; i++) {
                total += ((frequency[i] - frequency[i - 1]) / 2) + 1;
                frequency[i] = frequency[i - 1] + ((frequency[i] - frequency[i - 1]) / 2) + 1;
            }
            frequency[frequency.length - 1] = total;
        }
    }
}
