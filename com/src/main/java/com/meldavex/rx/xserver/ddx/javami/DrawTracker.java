/*
 * Collects the area touched by drawing into one Region, with support for nesting. Each isStart
 * call raises a depth counter and each stop call lowers it. The append methods record anything
 * only while the depth is above zero. Only the stop that brings the depth back to zero returns the
 * merged result from the appender; inner stops return null, and a stop without a matching start
 * throws.
 */
package com.meldavex.rx.xserver.ddx.javami;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionAppender;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

//#####################################################################################################################
//  utility class to record the extent of drawing updates, and return a Region when done
//#####################################################################################################################
public class DrawTracker implements Serializable {
    //=========================================================================================
    @NotNull
    protected final RegionAppender appender = RegionFactory.getInstance().createRegionAppender();
    /**
     * Counts isStart calls not yet matched by stop; zero means appends are ignored.
     */
    protected int callDepth = 0;

    //=========================================================================================
    public boolean isTracking() { return callDepth > 0; }
    /**
     * The depth always increments, so each call must be paired with exactly one stop; only the
     * outermost call returns true, so two nested calls return true then false and leave the depth
     * at 2.
     */
    public boolean isStart() {
        // call depth starts at zero, so if currently 0, then we are the start
        boolean start = (callDepth==0);
        ++callDepth;
        return start;
    }

    //==================================================================
    public void appendRectangle(XRectangle r) {
        // Outside a start/stop pair the rectangle is discarded, not buffered for later.
        if(isTracking()) {
            append(RegionFactory.getInstance().createRegion(new Box(r)));
        }
    }

    //==================================================================
    public void appendArea(short x1, short y1, short x2, short y2) {
        if(isTracking()) {
            append(RegionFactory.getInstance().createRegion(new Box(x1, y1, x2, y2)));
        }
    }

    //==================================================================
    public void appendBox(Box b) {
        if(isTracking()) {
            append(RegionFactory.getInstance().createRegion(b));
        }
    }

    //==================================================================
    public final void appendRegion(final Region pRgn) {
        if(isTracking()) {
            append(pRgn);
        }
    }

    //==================================================================
    private void append(Region pRgn) {
        appender.append(pRgn);
    }

    //==================================================================
    @Nullable
    public Region stop() {
        // The decrement happens before the checks so they see the depth after this call; starting
        // from depth 2, the first stop returns null and the second returns the collected region.
        --callDepth;  // pop off this call

        // Only return a value of non-null at the top of the stack
        Region rval;
        if (callDepth > 0) {
            rval = null;
        } else if (callDepth == 0) {
            rval = appender.getFinalResult();
        } else {
            // Reached only when stop is called while the depth was already zero.
            throw new IllegalStateException("Mismatched call to DrawTracker.stop()");
        }

        return rval;
    }

    /**
     * Both equals and hashCode use the depth and the appender, so two trackers are equal only at
     * the same nesting depth with equal appenders.
     */
    @Override
    public boolean equals(@Nullable final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        DrawTracker that = (DrawTracker) obj;
        return callDepth == that.callDepth && appender.equals(that.appender);
    }

    @Override
    public int hashCode() {
        int result = appender.hashCode();
        result = 31 * result + callDepth;
        return result;
    }
}
//#####################################################################################################################
