/*
 * Holds one default five-short table: a count of 1, two zeros, then two values of 0xFFFF stored as
 * -1.
 */
package com.meldavex.rx.xserver.dix.window;

import org.jetbrains.annotations.NotNull;

public class XDCCC_RGB_Table
{
    /**
     * One count short plus four value shorts.
     */
    public static final int SIZE = 1 + 1 + 1 + 1 + 1;

    private final short size;
    private final short v0;
    private final short v1;
    private final short v2;
    private final short v3;

    /**
     * Create the default table.
     */
    public XDCCC_RGB_Table()
    {
        size = (short)1;
        v0 = 0;
        v1 = 0;
        v2 = -1; // max == 65535 == unsigned short
        v3 = -1;
    }

    @NotNull
    public short[] getData()
    {
        // A new array is built on each call, in field order.
        final short[] result = new short[SIZE];

        int index = 0;

        result[index++] = size;
        result[index++] = v0;
        result[index++] = v1;
        result[index++] = v2;
        result[index] = v3;

        return result;
    }
}
