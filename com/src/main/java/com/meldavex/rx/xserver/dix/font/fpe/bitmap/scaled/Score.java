package com.meldavex.rx.xserver.dix.font.fpe.bitmap.scaled;

import com.meldavex.rx.xserver.ddx.mi.arc.MiComputeArcs;

public class Score {
    private int score = 0;

    public int getScore() {
        return score;
    }

    /**
     * Adds a score for how close "amount" is to 1. "scale" weights the result.
     * <p>
     * An exact match of 1 scores highest and an exact match of 2 scores next.
     * Other amounts of at least 1 score less the larger they are, and amounts
     * below 1 score less the smaller they are.
     */
    public void score(double amount, int scale) {
        // With scale 10: 1.0 adds 160, 2.0 adds 40, 3.0 adds (int) (30 / 3.0) = 10 and 0.5 adds
        // (int) (20 * 0.5) = 10. The cast truncates toward zero.
        if (amount >= 1.0) {
            if (MiComputeArcs.dbEquals(amount, 1.0))
                score += 16 * scale;
            else if (MiComputeArcs.dbEquals(amount, 2.0))
                score += 4 * scale;
            else
                score += (int) (3 * scale / amount);
        } else // amount is less than 1.0
        {
            score += (int) (2 * scale * amount);
        }
    }

    /**
     * Adds a score for how close "amount" is to 1, weighting amounts above and
     * below 1 the same way. "scale" weights the result.
     */
    public void score2(double amount, int scale) {
        if (amount >= 1.0) {
            // With scale 10, both 2.0 and 0.5 add 40, so an amount and its reciprocal score alike.
            score += (int) (8 * scale / amount);
        } else {
            score += (int) (8 * scale * amount);
        }
    }

}
