package com.meldavex.rx.xserver.ddx.javami;

import com.meldavex.rx.util.Time;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Mechanism to prevent sending motion events to the X client when the Swing-reported motion events are caused by motion events that the X client
 * previously sent to Swing (leading to recursive / echo motion events).
 * 
 */
public class PointerMotionSynchronizer {
    private static final ITimeGenerator DEFAULT_TIME_GENERATOR = new DefaultTimeGenerator();
    private static final Logger logger = LogManager.getLogger();

    /** Maximum age of a motion event that may be eligible for ignoring a received Swing motion event. */
    private static final int IGNORE_MOTION_MAX_AGE = 1000; // milliseconds

    /**
     * Used both to stamp added points and to age them. Only differences between its readings
     * matter, so it must count in milliseconds and must not jump backwards.
     */
    private final ITimeGenerator timeGenerator;
    /**
     * List of pending motion events to (potentially) ignore, in the order in which they were added.
     */
    @NotNull
    private final List<PointerMotionPoint> ignoreMotionEvents = new LinkedList<PointerMotionPoint>();

    public PointerMotionSynchronizer() {
        this(DEFAULT_TIME_GENERATOR);
    }

    public PointerMotionSynchronizer(ITimeGenerator timeGenerator) {
        this.timeGenerator = timeGenerator;
    }
    
    /**
     * Add an X-client motion event, so that a corresponding echo of that event can be ignored when received from Swing. 
     * 
     * @param absX absolute X coordinate
     * @param absY absolute Y coordinate
     */
    public synchronized void addMotion(int absX, int absY) {
        logger.trace("addMotion({},{})", absX, absY);
        // Points are appended in arrival order. Duplicates are kept as separate entries, each with
        // its own stamp.
        ignoreMotionEvents.add(new PointerMotionPoint(absX, absY, timeGenerator.timerInMillis()));
    }

    /**
     * Returns true if the received motion should be ignored because it is an echo of a motion synthesized by the X client.
     * 
     * In the event of a match, this method removes all points that preceded the matching point. Expired points are removed as well.
     * 
     * @param absX absolute X coordinate
     * @param absY absolute Y coordinate
     * @return true if the given motion should be ignored
     */
    public synchronized boolean isIgnoreThisMotion(int absX, int absY) {
        boolean result = false;
        ListIterator<PointerMotionPoint> iter = ignoreMotionEvents.listIterator();
        PointerMotionPoint motionPoint;
        // One reading serves the whole scan, so every point is aged against the same instant.
        final long now = timeGenerator.timerInMillis();
        while (iter.hasNext()) {
            motionPoint = iter.next();
            // The test is strictly older than IGNORE_MOTION_MAX_AGE. A point exactly 1000 ms old
            // can still match.
            if (now - motionPoint.time > IGNORE_MOTION_MAX_AGE) {
                // The stored point has gone stale. Delete it and continue iterating down the list of remaining points.
                iter.remove();
                // After the removal, nextIndex is the removed point's old position, so a value
                // above 1 means two or more kept points lay ahead of it.
                if (iter.nextIndex() > 1 && logger.isDebugEnabled()) {
                    // If any previous entries exist, their appearance in the list indicates their delay in being removed.
                    logger.debug(String.format("isIgnoreThisMotion(%d,%d): entry has expired, age = %d ms", 
                            motionPoint.absX, motionPoint.absY, now - motionPoint.time));
                } else if (logger.isTraceEnabled()) {
                    logger.trace(String.format("isIgnoreThisMotion(%d,%d): entry has expired, age = %d ms", 
                            motionPoint.absX, motionPoint.absY, now - motionPoint.time));
                }
            } else if (motionPoint.absX == absX && motionPoint.absY == absY) {
                // A match, so delete all entries preceding the matching entry; the matching entry itself is kept.
                result = true;
                // Steps back over the matched point so that only earlier entries are removed. For
                // example, matching B in [A,B,C] leaves [B,C]. The matched point stays, so
                // repeated echoes of the same position keep matching until it expires.
                iter.previous();
                while (iter.hasPrevious()) {
                    motionPoint = iter.previous();
                    logger.trace("isIgnoreThisMotion({},{}): deleting entry prior to match", motionPoint.absX, motionPoint.absY);
                    iter.remove();
                }
                // Done iterating entries because we found a matching point and removed the entries that precede it.
                break;
            }
        } // iterate entries
        logger.trace("isIgnoreThisMotion({},{}) = {}", absX, absY, result ? "true" : "false");
        return result;
    }

    public static interface ITimeGenerator {
        /**
         * Returns the current time, in milliseconds since some arbitrary starting point.
         * 
         * @return current time, in milliseconds
         */
        long timerInMillis();
    }
    
    /**
     * Time source for PointerMotionSynchronizer that is based on Time.milliTime().
     * 
     */
    public static class DefaultTimeGenerator implements ITimeGenerator {
        @Override
        public long timerInMillis() {
            return Time.milliTime();
        }
    }
    
    /** Stores an absolute point, and the time-stamp at the time the point was stored. */
    private static class PointerMotionPoint {
        protected final int absX;
        protected final int absY;
        protected final long time;

        protected PointerMotionPoint(int x, int y, long time) {
            this.absX = x;
            this.absY = y;
            this.time = time;
        }
    }
}
