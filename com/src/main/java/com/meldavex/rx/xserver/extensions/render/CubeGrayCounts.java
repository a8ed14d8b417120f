/*
 * Maps step indices of a color cube and of a gray ramp to protocol intensities, spreading each
 * count of steps evenly from zero up to XRGB.MAXPROTOCOLINTENSITY, and checks whether a given gray
 * level equals one of the cube's levels.
 */
package com.meldavex.rx.xserver.extensions.render;

import com.meldavex.rx.xserver.dix.colormap.XRGB;

public class CubeGrayCounts {

    public final int cube;
    public final int gray;

    public CubeGrayCounts(final int cube, final int gray) {
        this.cube = cube;
        this.gray = gray;
    }

    public int getColorIntensity(final int cubeStep) {
        return calcIntensity(cubeStep, cube);
    }

    public boolean isGrayInCube(final int grayStep) {
        final int grayIntensity = getGrayIntensity(grayStep);
        // Linear scan: the gray level is in the cube only if some cube step gives exactly the same
        // rounded intensity.
        for (int cubeStep = 0; cubeStep < this.cube; cubeStep++) {
            if (getColorIntensity(cubeStep) == grayIntensity) {
                return true;
            }
        }
        return false;
    }

    public int getGrayIntensity(final int grayStep) {
        return calcIntensity(grayStep, gray);
    }

    /**
     * Adding (nSteps - 1) / 2 before the integer division rounds to the nearest level; with 5
     * steps, step 2 gives (2 * MAX + 2) / 4. nSteps must be at least 2, because nSteps 1 divides
     * by zero.
     */
    protected static int calcIntensity(final int stepIndex, final int nSteps) {
        return ((stepIndex * XRGB.MAXPROTOCOLINTENSITY) + (nSteps - 1) / 2) / (nSteps - 1);
    }
}
