/*
 * Models a closed range of short coordinates that keeps both its direction (start to stop) and its
 * sorted bounds (low to high), so code can test overlap on the bounds and still know the
 * direction. Each constructor fills in whichever pair it was not given. xor splits two segments
 * into the pieces only one of them covers.
 */
package com.meldavex.rx.xserver.dix.region;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
* Represents a 1-dimensional range of coordinates, called a segment: start to stop or from low to high (depending on direction).
*
*/
    public class Segment {
        public final short start;
        public final short stop;

        public final short low;
        public final short high;
        public final boolean ascending;

        /**
         * Direction comes from the order of the ends, and equal ends count as ascending; for
         * example, start 7 and stop 3 give ascending false, low 3 and high 7.
         */
        protected Segment(short start, short stop) {
            this.start = start;
            this.stop = stop;
            this.ascending = start <= stop;
            this.low = ascending ? start : stop;
            this.high = ascending ? stop : start;
        }

        /**
         * The bounds are used as given, and the direction flag decides which of them becomes start
         * and which becomes stop.
         */
        protected Segment(short pLow, short pHigh, boolean pAscending) {
            ascending = pAscending;
            low = pLow;
            high = pHigh;
            start = ascending ? low : high;
            stop = ascending ? high : low;
        }

        /** A shared point constitutes a length 0 segment and does not constitute an overlap. */
        public boolean overlaps(@NotNull Segment other) {
            // The comparisons are strict, so [0,5] and [5,8] do not overlap.
            return ((other.high > low) && (other.low < high));
        }

        /** Returns the parts covered by exactly one of the two segments. */
        @NotNull
        public List<Segment> xor(Segment addSeg) {
            final List<Segment> result = new ArrayList<Segment>(2);
            // A lower piece takes its direction from whichever segment reaches further down; for
            // example, this [0,10] with addSeg [4,12] gives [0,4].
            if (addSeg.low < low) {
                result.add(new Segment(addSeg.low, low, addSeg.ascending));
            } else if (addSeg.low > low) {
                result.add(new Segment(low, addSeg.low, ascending));
            } // else equal
            // An upper piece always takes this segment's direction; the example above adds
            // [10,12]. Identical bounds produce an empty list.
            if (addSeg.high < high) {
                result.add(new Segment(addSeg.high, high, ascending));
            } else if (addSeg.high > high) {
                result.add(new Segment(high, addSeg.high, ascending));
            } // else equal
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            final Segment that = (Segment)obj;

            if (ascending != that.ascending) return false;
            if (high != that.high) return false;
            if (low != that.low) return false;
            if (start != that.start) return false;
            if (stop != that.stop) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // All five fields are hashed, matching the fields that equals compares.
            int result = (int)start;
            result = 31 * result + (int)stop;
            result = 31 * result + (int)low;
            result = 31 * result + (int)high;
            result = 31 * result + (ascending ? 1 : 0);
            return result;
        }
    }
