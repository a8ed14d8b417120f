/*
 * Models a pointer barrier as a line segment on one screen plus a set of direction bits, and works
 * out where a pointer move would cross it. isValid accepts only non-degenerate, axis-aligned
 * segments. barrierCouldBlockLine tests the direction bits against the sign of the move, and
 * intercept finds where the move crosses the segment. equals and hashCode cover the screen,
 * direction and both endpoints, while toString leaves the screen out.
 */
package com.meldavex.rx.xserver.extensions.xfixes.structures;

import com.meldavex.rx.xserver.dix.resource.IResourceObject;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.HotSpot;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class Barrier implements IResourceObject, Serializable {
    @NotNull
    private final IScreen screen;
    private final int direction;
    private final int x1;
    private final int y1;
    private final int x2;
    private final int y2;

    public Barrier(@NotNull IScreen screen, int direction, int x1, int y1, int x2, int y2) {
        this.screen = screen;
        this.direction = direction;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    @NotNull
    public IScreen getScreen() {
        return screen;
    }

    /**
     * Rejects a zero-length segment, where both tests are true, and a diagonal one, where both are
     * false. Also rejects a horizontal barrier at negative y and a vertical one at negative x.
     */
    public boolean isValid() {
        if (!isHorizontal() && !isVertical()) {
            return false;
        }

        if (isHorizontal() && isVertical()) {
            return false;
        }

        if (isHorizontal() && (y1 < 0)) {
            return false;
        }

        if (isVertical() && (x1 < 0)) {
            return false;
        }

        return true;
    }

    /**
     * The parameters shadow the fields and describe the pointer move. For a horizontal barrier
     * only y matters: a move from y=10 to y=20 selects bit 8, and a move that goes down or stays
     * level selects bit 4. A vertical barrier does the same with x and bits 2 and 1. A non-zero
     * result keeps the barrier as a candidate.
     */
    public boolean barrierCouldBlockLine(int x1, int y1, int x2, int y2) {
        int mask;

        // direction bits: 1 and 2 for the x axis, 4 and 8 for the y axis
        if (isHorizontal()) {
            if (y2 > y1) {
                mask = 8 & direction;
            } else {
                mask = 4 & direction;
            }
        } else {
            if (x2 > x1) {
                mask = 2 & direction;
            } else {
                mask = 1 & direction;
            }
        }

        return (mask != 0);
    }

    /**
     * Returns the rounded point where the move crosses the barrier. Returns null when the move
     * runs parallel to the barrier or the crossing lies outside the move or the barrier. Example:
     * a vertical barrier at x=5 from y=0 to y=10 and a move from (0,0) to (10,10) give slope 1 and
     * interceptY = 1*(5-10)+10 = 5; all three range checks pass, so the result is (5,5).
     */
    public HotSpot intercept(int x1, int y1, int x2, int y2) {
        float interceptX = 0.0f;
        float interceptY = 0.0f;
        boolean interceptFound = false;

        if (isVertical()) {
            if (x1 == x2) {
                return null;
            }

            //line formula: y = mx + b
            //derived: y = m(x- x1) + b
            //b - can be either of the values of the point, so reused this value 
            float slope  = (float) (y2 - y1) / (x2 - x1);
            interceptX = this.x1;
            interceptY = slope * (this.x1 - x2) + y2;
            
            interceptFound = isInterceptOnLine(x1, x2, interceptX) && isInterceptOnLine(y1, y2, interceptY) && isInterceptOnBarrier(this.y1, this.y2, interceptY);
        } else if (isHorizontal()) {
            if (y1 == y2) {
                return null;
            }
        
            //Reverese line formula:  x = ny + b
            //derived: x = n(y - y1)+ b
            //b - can be either of the values of the point, so reused this value 
            float reverseSlop = (float) (x2 - x1) / (y2 - y1);
            interceptY = this.y1; 
            interceptX = reverseSlop * (this.y1 - y2) + x2;
            interceptFound = isInterceptOnLine(x1, x2, interceptX) && isInterceptOnLine(y1, y2, interceptY) && isInterceptOnBarrier(this.x1, this.x2, interceptX);
          }

        if (interceptFound) {
            return new HotSpot(screen, Math.round(interceptX), Math.round(interceptY));
        }

        return null;
    }

    /**
     * An inclusive range test that works whichever endpoint is larger.
     */
    private boolean isInterceptOnLine(int v1, int v2, float val) {
        return ((v1 <= val) && (v2 >= val)) || ((v2 <= val) && (v1 >= val));
    }
    
    /**
     * Also inclusive, but false when b1 equals b2, because neither strict comparison holds.
     */
    private boolean isInterceptOnBarrier(int b1, int b2, float val) {
        return (b2 > b1) && ((val >= b1) && (val <= b2)) || (b1 > b2) && ((val <= b1) && (val >= b2));
    }

    private boolean isHorizontal() {
        return (y1 == y2);
    }
    
    private boolean isVertical() {
        return (x1 == x2);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Barrier barrier = (Barrier) o;

        return ( direction == barrier.direction &&
                x1 == barrier.x1 &&
                x2 == barrier.x2 &&
                y1 == barrier.y1 &&
                y2 == barrier.y2 &&
                screen.equals(barrier.screen));
    }

    @Override
    public int hashCode() {
        int result = screen.hashCode();
        result = 31 * result + direction;
        result = 31 * result + x1;
        result = 31 * result + y1;
        result = 31 * result + x2;
        result = 31 * result + y2;
        return result;
    }

    public String toString() {
        return "Barrier{" +
                "direction=" + direction +
                ", x1=" + x1 +
                ", y1=" + y1 +
                ", x2=" + x2 +
                ", y2=" + y2 +
                '}';
    }
}
