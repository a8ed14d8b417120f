/*
 * Holds a raster's buffer header and sample banks as a Serializable value tagged with an XID, so a
 * raster can pass through Java object serialization and later be copied back into a raster of the
 * same layout. The constructor captures the header and the bank arrays of the one supported type,
 * the private writeObject and readObject define the stream format, and fillRaster checks a target
 * raster's buffer and copies the samples into it. Exactly one of the three bank-array fields is
 * non-null at a time, the one matching dataType, and equals and hashCode rely on this. The static
 * isEqual and hashCode compare bare rasters by band count, buffer header and samples.
 */
package com.meldavex.rx.xserver.ddx.javami.pixmap;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;
import com.meldavex.rx.xserver.dix.structures.XID;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferUShort;
import java.awt.image.Raster;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

@EqualsAndHashCodeDetectorPragma(skipEquals = true, skipHashCode = true)
public class SerializedRaster implements Serializable {
    /**
     * Not final because readObject assigns it; it is written to the stream and takes part in
     * equals and hashCode.
     */
    private XID id;

    private int dataType;
    private int numBanks;
    private int size;
    /**
     * Written and read as exactly numBanks ints with no length prefix, so its length must equal
     * numBanks.
     */
    private int[] offsets;
    private @Nullable byte[][] byteBankData;
    private @Nullable short[][] shortBankData;
    private @Nullable int[][] intBankData;

    /**
     * Applies the same checks as SerializedDataBuffer.isEqual to the two data buffers, after first
     * comparing band counts. Raster bounds and any sample-model detail beyond band count are not
     * compared. Types other than byte, unsigned short and int give false.
     */
    public static boolean isEqual(@Nullable Raster raster1, @Nullable Raster raster2) {
        if (raster1 == null) {
            return raster2 == null;
        } else if (raster2 == null) {
            return false;
        }

        if (raster1.getNumBands() != raster2.getNumBands()) {
            return false;
        }

        DataBuffer buf1 = raster1.getDataBuffer();
        DataBuffer buf2 = raster2.getDataBuffer();

        if (buf1.getNumBanks() != buf2.getNumBanks()
            || !Arrays.equals(buf1.getOffsets(), buf2.getOffsets())
            || buf1.getSize() != buf2.getSize()
            || buf1.getDataType() != buf2.getDataType())
        {
            return false;
        }

        switch (buf1.getDataType()) {
            case DataBuffer.TYPE_BYTE: {
                DataBufferByte dbb1 = (DataBufferByte)buf1;
                DataBufferByte dbb2 = (DataBufferByte)buf2;
                for (int i = 0; i < dbb1.getBankData().length; ++i) {
                    if (!Arrays.equals(dbb1.getBankData()[i], dbb2.getBankData()[i])) {
                        return false;
                    }
                }
                break;
            }
            case DataBuffer.TYPE_USHORT: {
                DataBufferUShort dbs1 = (DataBufferUShort)buf1;
                DataBufferUShort dbs2 = (DataBufferUShort)buf2;
                for (int i = 0; i < dbs1.getBankData().length; ++i) {
                    if (!Arrays.equals(dbs1.getBankData()[i], dbs2.getBankData()[i])) {
                        return false;
                    }
                }
                break;
            }
            case DataBuffer.TYPE_INT: {
                DataBufferInt dbi1 = (DataBufferInt)buf1;
                DataBufferInt dbi2 = (DataBufferInt)buf2;
                for (int i = 0; i < dbi1.getBankData().length; ++i) {
                    if (!Arrays.equals(dbi1.getBankData()[i], dbi2.getBankData()[i])) {
                        return false;
                    }
                }
                break;
            }
            default:
                return false;
        }

        return true;
    }

    /**
     * Mixes band count and buffer header but not samples, so it agrees with isEqual. Example: 3
     * bands over one bank with offsets {0}, size 4 and TYPE_BYTE gives 3, then 31*3+1=94, then
     * 31*94+31=2945, then 31*2945+4=91299, then 31*91299+0=2830269. A null raster gives 0.
     */
    public static int hashCode(@Nullable Raster raster) {
        int result = 0;
        if (raster != null) {
            result = raster.getNumBands();
            DataBuffer dataBuffer = raster.getDataBuffer();
            result = 31 * result + dataBuffer.getNumBanks();
            result = 31 * result + Arrays.hashCode(dataBuffer.getOffsets());
            result = 31 * result + dataBuffer.getSize();
            result = 31 * result + dataBuffer.getDataType();
        }
        return result;
    }

    /**
     * Stores the arrays returned by the buffer's getters instead of reading them element by
     * element; the samples reach the stream only when writeObject runs. A buffer of any type other
     * than byte, unsigned short or int makes construction throw.
     */
    public SerializedRaster(XID id, Raster raster) {
        this.id = id;
        DataBuffer buffer = raster.getDataBuffer();
        dataType = buffer.getDataType();
        numBanks = buffer.getNumBanks();
        size = buffer.getSize();
        offsets = buffer.getOffsets();

        switch (dataType) {
        case DataBuffer.TYPE_BYTE: {
            DataBufferByte byteBuffer = (DataBufferByte)buffer;
            byteBankData = byteBuffer.getBankData();
            shortBankData = null;
            intBankData = null;
            break;
        }
        case DataBuffer.TYPE_USHORT: {
            DataBufferUShort shortBuffer = (DataBufferUShort)buffer;
            byteBankData = null;
            shortBankData = shortBuffer.getBankData();
            intBankData = null;
            break;
        }
        case DataBuffer.TYPE_INT: {
            DataBufferInt intBuffer = (DataBufferInt)buffer;
            byteBankData = null;
            shortBankData = null;
            intBankData = intBuffer.getBankData();
            break;
        }
        default:
            // throwBadDataType always throws, so no object with an unsupported type is ever built.
            throwBadDataType();
        }
    }

    /**
     * Shared by construction, writing and reading; the message names the id so the failing object
     * can be identified.
     */
    private void throwBadDataType() {
        throw new IllegalStateException("unexpected data buffer type " + dataType + " when serializing or deserializing " + id);
    }

    /**
     * Compares the id, the header and every sample. The three null-ness checks come before the
     * loops, so whenever this object's array is non-null the other's is too, and the loops never
     * index a null outer array.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SerializedRaster that = (SerializedRaster)o;

        if (dataType != that.dataType) return false;
        if (numBanks != that.numBanks) return false;
        if (size != that.size) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (!Arrays.equals(offsets, that.offsets)) return false;
        if ((byteBankData == null) != (that.byteBankData == null)) return false;
        if ((shortBankData == null) != (that.shortBankData == null)) return false;
        if ((intBankData == null) != (that.intBankData == null)) return false;

        if (byteBankData != null) {
            if (byteBankData.length != that.byteBankData.length) {
                return false;
            }
            for (int i = 0; i < byteBankData.length; ++i) {
                if (!Arrays.equals(byteBankData[i], that.byteBankData[i])) {
                    return false;
                }
            }
        }
        if (shortBankData != null) {
            if (shortBankData.length != that.shortBankData.length) {
                return false;
            }
            for (int i = 0; i < shortBankData.length; ++i) {
                if (!Arrays.equals(shortBankData[i], that.shortBankData[i])) {
                    return false;
                }
            }
        }
        if (intBankData != null) {
            if (intBankData.length != that.intBankData.length) {
                return false;
            }
            for (int i = 0; i < intBankData.length; ++i) {
                if (!Arrays.equals(intBankData[i], that.intBankData[i])) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Unlike the static hashCode, this one folds in every bank's contents, so its cost grows
        // with the sample count. It stays consistent with equals because it reads only values that
        // equals compares.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + dataType;
        result = 31 * result + numBanks;
        result = 31 * result + size;
        result = 31 * result + (offsets != null ? Arrays.hashCode(offsets) : 0);
        result = 31 * result + (byteBankData != null ? byteBankData.length : 0);
        result = 31 * result + (shortBankData != null ? shortBankData.length : 0);
        result = 31 * result + (intBankData != null ? intBankData.length : 0);
        if (byteBankData != null) {
            for (byte[] aByteBankData : byteBankData) {
                result = 31 * result + Arrays.hashCode(aByteBankData);
            }
        }
        if (shortBankData != null) {
            for (short[] aShortBankData : shortBankData) {
                result = 31 * result + Arrays.hashCode(aShortBankData);
            }
        }
        if (intBankData != null) {
            for (int[] anIntBankData : intBankData) {
                result = 31 * result + Arrays.hashCode(anIntBankData);
            }
        }
        return result;
    }

    /**
     * Checks type, bank count, size and each offset before any sample is copied, then copies bank
     * by bank. A bank-length mismatch throws after the earlier banks have already been
     * overwritten.
     */
    public void fillRaster(Raster raster) {
        DataBuffer buffer = raster.getDataBuffer();

        if (dataType != buffer.getDataType()) {
            throw new IllegalStateException("expected data type=" + buffer.getDataType() + ", got data type=" + dataType + " while deserializing " + id);
        }
        if (numBanks != buffer.getNumBanks()) {
            throw new IllegalStateException("expected num banks=" + buffer.getNumBanks() + ", got num banks=" + numBanks + " while deserializing " + id);
        }
        if (size != buffer.getSize()) {
            throw new IllegalStateException("expected size=" + buffer.getSize() + ", got size=" + size + " while deserializing " + id);
        }
        for (int i = 0; i < numBanks; ++i) {
            if (offsets[i] != buffer.getOffsets()[i]) {
                throw new IllegalStateException("expected offset[" + i + "]=" + buffer.getOffsets()[i] + ", got offset=" + offsets[i] + " while deserializing " + id);
            }
        }

        switch (dataType) {
            case DataBuffer.TYPE_BYTE: {
                byte[][] rasterBytes = ((DataBufferByte)buffer).getBankData();
                for (int i = 0; i < numBanks; ++i) {
                    int len = rasterBytes[i].length;
                    assert byteBankData != null;
                    if (len != byteBankData[i].length) {
                        throw new IllegalStateException("expected length of bank " + i + " = " + len + ", got length=" + byteBankData[i].length + " while deserializing " + id);
                    }
                    // The lengths are equal here, so the whole target bank is overwritten with the
                    // stored samples.
                    System.arraycopy(byteBankData[i], 0, rasterBytes[i], 0, byteBankData[i].length);
                }
                break;
            }
            case DataBuffer.TYPE_USHORT: {
                short[][] rasterShorts = ((DataBufferUShort)buffer).getBankData();
                for (int i = 0; i < numBanks; ++i) {
                    int len = rasterShorts[i].length;
                    assert shortBankData != null;
                    if (len != shortBankData[i].length) {
                        throw new IllegalStateException("expected length of bank " + i + " = " + len + ", got length=" + shortBankData[i].length + " while deserializing " + id);
                    }
                    System.arraycopy(shortBankData[i], 0, rasterShorts[i], 0, shortBankData[i].length);
                }
                break;
            }
            case DataBuffer.TYPE_INT: {
                int[][] rasterInts = ((DataBufferInt)buffer).getBankData();
                for (int i = 0; i < numBanks; ++i) {
                    int len = rasterInts[i].length;
                    assert intBankData != null;
                    if (len != intBankData[i].length) {
                        throw new IllegalStateException("expected length of bank " + i + " = " + len + ", got length=" + intBankData[i].length + " while deserializing " + id);
                    }
                    System.arraycopy(intBankData[i], 0, rasterInts[i], 0, intBankData[i].length);
                }
                break;
            }
            default: {
                throw new IllegalStateException("unexpected data buffer type " + dataType + " when deserializing " + id);
            }
        }
    }

    /**
     * Reads in the exact order writeObject writes: id, type, bank count, size, offsets, then
     * banks. Every field is assigned here from the stream.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        id = (XID)in.readObject();
        dataType = in.readInt();
        numBanks = in.readInt();
        size = in.readInt();

        // Offsets come before banks on the stream, and both loops take their count from numBanks,
        // so the header must be read first.
        readOffsets(in);
        readBankData(in);
    }

    private void readOffsets(ObjectInputStream in) throws IOException {
        offsets = new int[numBanks];
        for (int i = 0; i < numBanks; ++i) {
            offsets[i] = in.readInt();
        }
    }

    /**
     * Allocates only the array for dataType and nulls the other two, which restores the
     * one-non-null rule that equals depends on. Each bank's length comes from the stream, and a
     * negative length makes allocation throw NegativeArraySizeException. An unknown type throws
     * IllegalStateException rather than an IOException.
     */
    private void readBankData(ObjectInputStream in) throws IOException {
        switch (dataType) {
            case DataBuffer.TYPE_BYTE: {
                byteBankData = new byte[numBanks][];
                for (int i = 0; i < numBanks; ++i) {
                    // For a byte bank the stream holds a 4-byte length n and then n single bytes,
                    // matching the out.write call in writeObject.
                    int len = in.readInt();
                    byteBankData[i] = new byte[len];
                    for (int j = 0; j < len; ++j) {
                        byteBankData[i][j] = in.readByte();
                    }
                }
                shortBankData = null;
                intBankData = null;
                break;
            }
            case DataBuffer.TYPE_USHORT: {
                byteBankData = null;
                shortBankData = new short[numBanks][];
                for (int i = 0; i < numBanks; ++i) {
                    int len = in.readInt();
                    shortBankData[i] = new short[len];
                    for (int j = 0; j < len; ++j) {
                        shortBankData[i][j] = in.readShort();
                    }
                }
                intBankData = null;
                break;
            }
            case DataBuffer.TYPE_INT: {
                byteBankData = null;
                shortBankData = null;
                intBankData = new int[numBanks][];
                for (int i = 0; i < numBanks; ++i) {
                    int len = in.readInt();
                    intBankData[i] = new int[len];
                    for (int j = 0; j < len; ++j) {
                        intBankData[i][j] = in.readInt();
                    }
                }
                break;
            }
            default: {
                throwBadDataType();
            }
        }
    }

    /**
     * Writes the id as an object, then the same header and bank layout that
     * SerializedDataBuffer.serialize uses, with each bank prefixed by its length.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(id);
        out.writeInt(dataType);
        out.writeInt(numBanks);
        out.writeInt(size);

        // Offsets go out with no count in front; readOffsets uses numBanks to know how many to
        // read.
        for (int i = 0; i < numBanks; ++i) {
            out.writeInt(offsets[i]);
        }

        switch (dataType) {
            case DataBuffer.TYPE_BYTE: {
                assert byteBankData != null;
                for (byte[] bytes : byteBankData) {
                    out.writeInt(bytes.length);
                    out.write(bytes);
                }
                break;
            }
            case DataBuffer.TYPE_USHORT: {
                assert shortBankData != null;
                for (short[] shorts : shortBankData) {
                    out.writeInt(shorts.length);
                    for (short aShort : shorts) {
                        out.writeShort(aShort);
                    }
                }
                break;
            }
            case DataBuffer.TYPE_INT: {
                assert intBankData != null;
                for (int[] ints : intBankData) {
                    out.writeInt(ints.length);
                    for (int anInt : ints) {
                        out.writeInt(anInt);
                    }
                }
                break;
            }
            default:
                // Objects made by the constructor or by readObject never reach this, because both
                // reject other types first.
                throwBadDataType();
        }
    }
}
