/*
 * Packs a four-short header (pad, visual ID, type, length) and three default RGB tables into one
 * 19-short array, rebuilt on each getData call.
 */
package com.meldavex.rx.xserver.dix.window;

import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.XID;

import org.jetbrains.annotations.NotNull;

public class XDCCC_RGB_Correction
{
    /**
     * 4 header shorts + 3 tables of 5 = 19.
     */
    public static final int SIZE = XDCCC_RGB_Table.SIZE * 3 + 1 + 1 + 1 + 1;

    private final short pad;
    private final short visualID;
    private final short type;
    private final short len;

    @NotNull private final XDCCC_RGB_Table t0;
    @NotNull private final XDCCC_RGB_Table t1;
    @NotNull private final XDCCC_RGB_Table t2;

    public XDCCC_RGB_Correction(@NotNull final XID visualID)
    {
        pad = 0;
        // Only the low 16 bits of the XID survive the narrowing cast, so larger IDs are truncated.
        this.visualID = (short)(visualID.value() & Mask.SHORT_MASK);
        type = (short)0;
        // Length 3 counts the three tables.
        len = (short)3;
        t0 = new XDCCC_RGB_Table();
        t1 = new XDCCC_RGB_Table();
        t2 = new XDCCC_RGB_Table();
    }

    @NotNull
    public short[] getData()
    {
        final short[] result = new short[SIZE];

        int index = 0;

        result[index++] = pad;
        result[index++] = visualID;
        result[index++] = type;
        result[index++] = len;

        // Tables start at indices 4, 9 and 14; the last fills indices 14 to 18.
        System.arraycopy(t0.getData(), 0, result, index, XDCCC_RGB_Table.SIZE);
        index += XDCCC_RGB_Table.SIZE;

        System.arraycopy(t1.getData(), 0, result, index, XDCCC_RGB_Table.SIZE);
        index += XDCCC_RGB_Table.SIZE;

        System.arraycopy(t2.getData(), 0, result, index, XDCCC_RGB_Table.SIZE);

        return result;
    }
}
