/*
 * Holds the barriers of one screen and clips a pointer move against them. constrainPoint keeps the
 * barriers whose direction bits match the move and intersects each with the move. It returns the
 * crossing nearest the start, or the requested point when no barrier is hit.
 */
package com.meldavex.rx.xserver.extensions.xfixes.structures;

import com.meldavex.rx.xserver.dix.structures.HotSpot;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ScreenBarriers implements Serializable {
    @NotNull
    private final List<Barrier> barrierList = new ArrayList<Barrier>();


    public boolean hasBarriers() {
        return !barrierList.isEmpty();
    }

    public void addBarrier(Barrier barrier) {
        barrierList.add(barrier);
    }

    /**
     * Removes the first element equal to the argument, matched by Barrier.equals rather than by
     * identity.
     */
    public void removeBarrier(Barrier barrier) {
        barrierList.remove(barrier);
    }

    @NotNull
    public HotSpot constrainPoint(@NotNull HotSpot curLoc, @NotNull HotSpot reqLoc) {
        // Checked only when assertions are enabled; both points must be on the same screen.
        assert curLoc.getScreen().getMyNum() == reqLoc.getScreen().getMyNum();

        List<Barrier> possibleBarriers = new ArrayList<Barrier>();

        for (Barrier barrier : barrierList) {
            if (barrier.barrierCouldBlockLine(curLoc.getX(), curLoc.getY(), reqLoc.getX(), reqLoc.getY())) {
                possibleBarriers.add(barrier);
            }
        }

        double distance = Double.MAX_VALUE;
        HotSpot stoppedPointer = null;

        for (Barrier barrier : possibleBarriers) {
            HotSpot barrierIntercept = barrier.intercept(curLoc.getX(), curLoc.getY(), reqLoc.getX(), reqLoc.getY());
            if (barrierIntercept != null) {
                double value = calculateBarrierDistance(barrierIntercept, curLoc.getX(), curLoc.getY());
                // The strict comparison keeps the earlier barrier in list order when two
                // intercepts are equally near. Example: from (0,0), intercepts at (5,5) and (3,0)
                // measure about 7.07 and 3, so (3,0) wins.
                if (value < distance) {
                    distance = value;
                    stoppedPointer = barrierIntercept;
                }
            }
        }

        if (stoppedPointer == null) {
            return reqLoc;
        }

        return stoppedPointer;
    }

    private double calculateBarrierDistance(HotSpot barrierIntercept, int x, int y) {
        int xDist = barrierIntercept.getX() - x;
        int yDist = barrierIntercept.getY() - y;

        // The squares are computed in double, so large coordinate differences cannot overflow int.
        return Math.sqrt((double) xDist * xDist + (double) yDist * yDist);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScreenBarriers that = (ScreenBarriers) o;

        return barrierList.equals(that.barrierList);
    }

    @Override
    public int hashCode() {
        return barrierList.hashCode();
    }
}
