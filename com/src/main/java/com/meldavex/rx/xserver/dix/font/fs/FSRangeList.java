package com.meldavex.rx.xserver.dix.font.fs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Ordered list of character ranges; addRange keeps it sorted by code and merges ranges that
 * overlap or touch.
 */
public class FSRangeList implements Serializable {
    public static final int RANGE_ALLOC_GRANULARITY = 16;

    /**
     * Joins the two bytes into one code, e.g. high 0x12 and low 0x34 give 0x1234.
     */
    public static int mincharp(@NotNull FSRange p) {
        return (p.minCharLow & 0xff) + ((p.minCharHigh & 0xff) << 8);
    }

    public static int maxcharp(FSRange p) {
        return (p.maxCharLow & 0xff) + ((p.maxCharHigh & 0xff) << 8);
    }

    // todo handle errors better
    public static @Nullable FSRangeList parseRanges(String rangeString) {
        FSRangeList result = new FSRangeList();
        if (rangeString.length() >= 1 && rangeString.charAt(0) == '[') {
            RangeString rs = new RangeString(rangeString);
            rs.setOffset(1);
            // Ends at ']' or at the end of the text, so a missing ']' is accepted.
            for (; rs.getOffset() < rs.length() && rs.charAt() != ']'; ) {
                int n = rs.strtol();
                if (rs.isParseError()) {
                    break;
                }

                FSRange thisRange = new FSRange();
                // A lone number is a one-code range; n 0x1234 gives high byte 0x12 and low byte
                // 0x34.
                thisRange.maxCharLow = (byte) (n & 0xff);
                thisRange.minCharLow = thisRange.maxCharLow;
                thisRange.maxCharHigh = (byte) (n >> 8);
                thisRange.minCharHigh = thisRange.maxCharHigh;

                if (rs.charAt() == ']' || rs.charAt() == ' ') {
                    while (rs.charAt() == ' ') {
                        rs.setOffset(rs.getOffset() + 1);
                    }
                    // charsetSubset is true here, so a reversed pair such as 126_32 is swapped and
                    // no split by high byte happens.
                    result.addRange(thisRange, true);
                } else if (rs.charAt() == '_') {
                    rs.setOffset(rs.getOffset() + 1);
                    n = rs.strtol();
                    if (rs.isParseError()) {
                        break;
                    }

                    thisRange.maxCharLow = (byte) (n & 0xff);
                    thisRange.maxCharHigh = (byte) (n >> 8);

                    // If anything other than ']' or ' ' follows the upper bound, the range is
                    // dropped and parsing resumes at that character.
                    if (rs.charAt() == ']' || rs.charAt() == ' ') {
                        while (rs.charAt() == ' ') {
                            rs.setOffset(rs.getOffset() + 1);
                        }
                        result.addRange(thisRange, true);
                    }
                } else {
                    break;
                }
            }
        } else {
            return null;
        }

        return result;
    }

    /**
     * getList returns this live list; edits made there bypass the ordering that the binary search
     * in addRange relies on.
     */
    private @NotNull final List<FSRange> list = new ArrayList<>();


    public @NotNull List<FSRange> getList() {
        return list;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }

        FSRangeList that = (FSRangeList) obj;

        return list.equals(that.list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    /*
     *  Adds newrange to the ordered range list, merging it with any ranges
     *  that overlap it or are adjacent to it.
     *
     *  When charsetSubset is false, a range whose min and max high order
     *  bytes differ is also split into one range per high order byte value,
     *  and each sub-range is added on its own.
     */
    public void addRange(FSRange newrange, boolean charsetSubset) {
        int ptrmin = 0, ptrmax = 0;
        int ptrindex = 0;
        FSRange ptr = null;


        /*
         * If the high order bytes of the max and min chars differ and we're
         * dealing with two byte fonts, the add_range() routine gets into
         * trouble where it assumes that there are no two ranges that overlap in
         * the low order byte but differ in the high order byte.  To deal with
         * this we just break apart ranges that have an mxmnDiff into separate
         * ranges and send them off to be added individually.
         */
        if (!charsetSubset && (newrange.minCharHigh != newrange.maxCharHigh)) {
            for (int n = newrange.minCharHigh & 0xff; n <= (newrange.maxCharHigh & 0xff); n++) {
                FSRange temprange = new FSRange();

                temprange.minCharLow = newrange.minCharLow;
                temprange.maxCharLow = newrange.maxCharLow;
                temprange.minCharHigh = (byte) n;
                temprange.maxCharHigh = (byte) n;
                addRange(temprange, charsetSubset);
            }
            return;
        }

        /*
         * The rest of addRange assumes that the ranges are ordered solely by
         * the 16 bit max and min values, built from the high and low order
         * bytes.  For one byte fonts the high order byte value is zero.  For a
         * charset subset a reversed range is swapped into order.
         */
        int keymin = mincharp(newrange);
        int keymax = maxcharp(newrange);
        if (charsetSubset && keymin > keymax) {
            int temp = keymin;
            keymin = keymax;
            keymax = temp;
        }


        /*
         * This loop is a binary search on the list of ranges.  It is a modified
         * binary search.
         */
        int first = 0;
        int last = list.size() - 1;
        ptr = null;
        // On an empty list the loop never runs, which leaves ptrindex and ptrmin at 0, so the new
        // range goes in at index 0.
        while (last >= first) {
            int middle = (first + last) / 2;
            ptrindex = middle;
            ptr = list.get(ptrindex);

            ptrmin = mincharp(ptr);
            ptrmax = maxcharp(ptr);

            // Adjacent codes count as touching: against 10-20, keymax 8 searches left but keymax 9
            // merges. A ptrmin of 0 is excluded because nothing lies below it.
            if ((ptrmin > 0) && (keymax < (ptrmin - 1))) {
                last = middle - 1;
            } else if (keymin > (ptrmax + 1)) {
                first = middle + 1;
            } else if (charsetSubset || (newrange.minCharHigh == ptr.minCharHigh)
                    ) {
                break;
            } else {
                last = first - 1;   /* forces while condition false */
                break;
            }
        }


        /*
         * If (last < first) we did not have any ranges to fold this new range
         * into so we just add the new range.  ptrindex currently points to the
         * place we should add the range in our list so we increment it if the
         * current (final) item in the list is less than this one (so the new
         * item appears at the very end of the list).
         */
        if (last < first) {
            if ((ptrindex < list.size()) && (keymin > ptrmin)) {
                ++ptrindex;
            }
            FSRange temprange = new FSRange();

            // Built from the keys, so a swapped range is stored low to high.
            temprange.minCharLow = (byte) (keymin & 0xff);
            temprange.minCharHigh = (byte) (keymin >> 8);
            temprange.maxCharLow = (byte) (keymax & 0xff);
            temprange.maxCharHigh = (byte) (keymax >> 8);

            list.add(ptrindex, temprange);
            return;
        }

        /*
         * We must have found some ranges to combine the new range with.  ptr
         * here points to any one of these and ptrindex is this ranges index in
         * the list.  ptrmin and ptrmax reflect the max and min for the found
         * ranges.
         */
        if (keymin < ptrmin) {
            ptr.minCharLow = (byte) (keymin & 0xff);
            ptr.minCharHigh = (byte) (keymin >> 8);
        }
        if (keymax > ptrmax) {
            ptr.maxCharLow = (byte) (keymax & 0xff);
            ptr.maxCharHigh = (byte) (keymax >> 8);
        }
        ptrmin = mincharp(ptr);
        ptrmax = maxcharp(ptr);


        /*
         * Look for ranges preceding the range we found above that overlap or
         * are adjacent and combine, extending ptrmin.  At the end of the loop
         * ptr1index is one before the first range to combine.
         */
        int ptr1index = ptrindex;
        // Starts at ptr itself, which always passes the test, so ptr1index ends at ptrindex - 1 or
        // lower.
        for (; ptr1index >= 0; ptr1index--) {
            final FSRange ptr1 = list.get(ptr1index);
            if ((ptrmin > (maxcharp(ptr1) + 1))
                    || (!charsetSubset && (ptr.minCharHigh != ptr1.minCharHigh))
                    ) {
                break;
            }
            if (ptrmin >= mincharp(ptr1)) {
                ptrmin = mincharp(ptr1);
            }
        }


        /*
         * Look for ranges following the range we found above that overlap or
         * are adjacent and combine, extending ptrmax.  At the end of the loop
         * ptr2index is one past the last range to combine.
         */
        int ptr2index = ptrindex;
        for (; ptr2index < list.size(); ptr2index++) {
            final FSRange ptr2 = list.get(ptr2index);
            // A range starting at code 0 never ends the scan through the gap test.
            if (((ptr2.minCharLow != 0) || (ptr2.minCharHigh != 0)) &&
                    (ptrmax < (mincharp(ptr2) - 1))
                    || (!charsetSubset && (ptr.minCharHigh != ptr2.minCharHigh))
                    ) {
                break;
            }
            if (ptrmax <= maxcharp(ptr2)) {
                ptrmax = maxcharp(ptr2);
            }
        }


        /*
         * Now delete all but one of the ranges that overlap.  After the
         * adjustment ptr1index is the first of the ranges that are being
         * combined and ptr2index the last.
         */
        ++ptr1index;
        --ptr2index;

        if (ptr1index != ptr2index) {
            // Removing at ptr1index repeatedly leaves one range there.
            for (int n = ptr1index; n < ptr2index; n++) {
                list.remove(ptr1index);
            }
        }


        /*
         * Finally make ptr1 a big old range that holds everything that we just
         * did all that work on.
         */
        final FSRange ptr1 = list.get(ptr1index);
        ptr1.minCharLow = (byte) (ptrmin & 0xff);
        ptr1.minCharHigh = (byte) (ptrmin >> 8);
        ptr1.maxCharLow = (byte) (ptrmax & 0xff);
        ptr1.maxCharHigh = (byte) (ptrmax >> 8);
    }

    public int size() {
        return list.size();
    }

    /**
     * Cursor over the range text with a strtol-like number reader. Once parseError is set it is
     * never cleared.
     */
    private static class RangeString {

        private final String s;
        private int offset;
        private boolean parseError;

        RangeString(String s) {
            this.s = s;
            offset = 0;
            parseError = false;
        }

        char charAt(int off) {
            return s.charAt(off);
        }

        /**
         * Returns char 0 past the end, which matches none of ']', ' ' or '_', so callers need no
         * bounds check.
         */
        char charAt() {
            if (offset < s.length()) {
                return s.charAt(offset);
            } else {
                return 0;
            }
        }


        public int length() {
            return s.length();
        }

        public int getOffset() {
            return offset;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        /**
         * Skips spaces and tabs, then reads an optional sign and decimal digits. If no sign or
         * digit follows, it sets parseError and returns 0, leaving offset at the character that
         * stopped it.
         */
        int strtol() {
            int result = 0;
            while (offset < s.length() && (s.charAt(offset) == ' ' || s.charAt(offset) == '\t')) {
                offset++;
            }
            int end = offset;

            if (end + 1 < s.length() && (s.charAt(offset) == '+' || s.charAt(offset) == '-')
                    && Character.isDigit(s.charAt(end + 1))) {
                end++;
            }

            while (end < s.length() && Character.isDigit(s.charAt(end))) {
                end++;
            }

            String number = s.substring(offset, end);
            if (end <= offset) {
                parseError = true;
            } else {
                result = Integer.parseInt(number);
            }

            offset = end;
            return result;
        }

        public boolean isParseError() {
            return parseError;
        }
    }

}
