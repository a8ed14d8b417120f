package com.meldavex.rx.identifiable.status;

/**
 * Enumeration to represent data units and their conversion from bits.
 *
 */
public enum DataUnit {
    /**
     * One bit of data
     */
    BITS(null),
    /**
     * One kilobyte, or 2^13 bits of data
     */
    KBYTES(BITS),
    /**
     * 1024 KBytes or 2^23 bits of data
     */
    MBYTES(KBYTES),
    /**
     * 1024 MBytes or 2^33 bits of data
     */
    GBYTES(MBYTES);
    /**
     * The next smallest unit, or <code>null</code> for the smallest unit.
     */
    private DataUnit previous;

    private DataUnit(DataUnit previous) {
        this.previous = previous;
    }

    /**
     * @return The unit that is immediately smaller than this one (or this one
     *         if this is already the smallest unit.)
     */
    public DataUnit getPrevious() {
        // Never returns null: the smallest unit BITS returns itself.
        return (previous == null ? BITS : previous);
    }

    /**
     * Shifts right, so results are truncated. For example, 16383 bits is 1 KBYTE, since 16383 >>
     * 13 is 1.
     */
    public long convertBitsToUnit(long bits) {

        switch (this) {
            case BITS:
                return bits;
            case KBYTES:
                return bits >> 13;
            case MBYTES:
                return bits >> 23;
            case GBYTES:
                return bits >> 33;
            default:
                throw new IllegalArgumentException("Unexpected Unit");
        }
    }

    /**
     * Picks the largest unit in which the value is at least 1. For example, 10,000,000 bits: >> 13
     * gives 1220 (KBYTES), >> 10 gives 1 (MBYTES), >> 10 gives 0, so MBYTES. Zero and negative
     * input give BITS.
     */
    public static DataUnit getBestDisplayUnitForBits(long data) {
        if (data <= 0) {
            return BITS;
        }

        DataUnit bestUnit = BITS;
        long bits=data;
        // The shifts are cumulative: 13, then 13+10=23, then 33, matching convertBitsToUnit.
        if ((bits >>= 13) != 0) {
            bestUnit = KBYTES;
        }
        if ((bits >>= 10) != 0) {
            bestUnit = MBYTES;
        }
        if ((bits >>= 10) != 0) {
            bestUnit = GBYTES;
        }

        return bestUnit;
    }

}
