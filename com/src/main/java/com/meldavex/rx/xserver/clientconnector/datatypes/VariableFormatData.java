/*
 * Static helpers compare and hash a value that may be a byte[], short[] or int[], choosing the
 * branch by the runtime array type. equals treats null as equal to any empty array of a supported
 * type and needs both sides to share an element type. isNullOrEmpty backs the null cases, and
 * hashCode throws for anything outside the three array types.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

/**
 * Compares and hashes data held as byte, short or int arrays.
 */
public class VariableFormatData
{
    /**
     * Private constructor, so no instances exist and every method is reached statically.
     */
    private VariableFormatData()
    {

    }

    /**
     * Example: null equals new short[0]; new byte[0] and new short[0] are not equal, because mixed
     * element types fall through to false. Any other object type is never equal, even to itself.
     */
    public static boolean equals(final @Nullable Object maybeData1, final @Nullable Object maybeData2)
	{
        if (maybeData1 == null)
        {
            return isNullOrEmpty(maybeData2);
        }
        if (maybeData2 == null)
        {
            return isNullOrEmpty(maybeData1);
        }
        if (maybeData1 instanceof byte[] && maybeData2 instanceof byte[])
        {
            final byte[] data1 = (byte[]) maybeData1;
            final byte[] data2 = (byte[]) maybeData2;
            return Arrays.equals(data1, data2);
        }
        else if (maybeData1 instanceof short[] && maybeData2 instanceof short[])
        {
            final short[] data1 = (short[]) maybeData1;
            final short[] data2 = (short[]) maybeData2;
            return Arrays.equals(data1, data2);
        }
        else if (maybeData1 instanceof int[] && maybeData2 instanceof int[])
        {
            final int[] data1 = (int[]) maybeData1;
            final int[] data2 = (int[]) maybeData2;
            return Arrays.equals(data1, data2);
        }

        return false;
    }

    /**
     * @param maybeData Might be null
     */
    protected static boolean isNullOrEmpty(final @Nullable Object maybeData)
	{
        if (maybeData == null)
        {
            return true;
        }

        if (maybeData instanceof byte[])
        {
            final byte[] bytes = (byte[]) maybeData;
            return bytes.length == 0;
        }
        if (maybeData instanceof short[])
        {
            final short[] shorts = (short[]) maybeData;
            return shorts.length == 0;
        }
        if (maybeData instanceof int[])
        {
            final int[] ints = (int[]) maybeData;
            return ints.length == 0;
        }
        return false;
    }

    /**
     * Null hashes to 0, and each array type uses its matching Arrays.hashCode overload.
     */
    public static int hashCode(final @Nullable Object maybeData)
    {
        if (maybeData == null)
        {
            return 0;
        }
        if (maybeData instanceof byte[])
        {
            final byte[] bytes = (byte[]) maybeData;
            return Arrays.hashCode(bytes);
        }
        if (maybeData instanceof short[])
        {
            final short[] shorts = (short[]) maybeData;
            return Arrays.hashCode(shorts);
        }
        if (maybeData instanceof int[])
        {
            final int[] ints = (int[]) maybeData;
            return Arrays.hashCode(ints);
        }
        // A non-array object ends here with an exception instead of a hash value.
        throw new RuntimeException("unexpected format of variable format data, object=" + maybeData);
    }
}
