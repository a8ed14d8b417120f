/*
 * Copies an AWT DataBuffer of byte, unsigned-short or int type to an object stream and back, using
 * the XID only to label error messages. serialize writes straight from a live buffer. unserialize
 * reads the same layout into this object's fields, and fillDataBuffer then checks those fields
 * against a target buffer and copies the samples into its banks, so unserialize must run before
 * fillDataBuffer. The layout is data type, bank count, size and one offset per bank, then each
 * bank's element count followed by its elements. The static isEqual and hashCode compare two
 * buffers by header and content.
 */
package com.meldavex.rx.xserver.ddx.javami.pixmap;

import com.meldavex.rx.xserver.dix.structures.XID;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferUShort;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

public class SerializedDataBuffer {
    /**
     * Used only in exception messages; this class never writes it to or reads it from the stream.
     */
    private final XID id;
    /**
     * Starts at -1, which matches no DataBuffer type constant, so fillDataBuffer on an object that
     * was never unserialized fails the type check.
     */
    private int dataType;
    private int numBanks;
    private int size;
    private @Nullable int[] offsets;
    /**
     * unserialize fills only the array that matches dataType and leaves the other two as they
     * were.
     */
    private @Nullable byte[][] byteBankData;
    private @Nullable short[][] shortBankData;
    private @Nullable int[][] intBankData;

    public SerializedDataBuffer(XID id) {
        this.id = id;
        dataType = -1;
        numBanks = 0;
        size = 0;
        offsets = null;
        byteBankData = null;
        shortBankData = null;
        intBankData = null;
    }

    /**
     * Writes the header first and then the per-bank data, and unserialize reads in exactly this
     * order, so any change here needs the same change there. A buffer of any type other than byte,
     * unsigned short or int throws only after its header is already on the stream.
     */
    public void serialize(ObjectOutputStream out, DataBuffer buffer) throws IOException {
        out.writeInt(buffer.getDataType());
        out.writeInt(buffer.getNumBanks());
        out.writeInt(buffer.getSize());
        // Offsets are written for numBanks entries, while the banks below are written for however
        // many getBankData returns; the reader expects both counts to equal numBanks.
        for (int i = 0; i < buffer.getNumBanks(); ++i) {
            out.writeInt(buffer.getOffsets()[i]);
        }

        switch (buffer.getDataType()) {
        case DataBuffer.TYPE_BYTE: {
            DataBufferByte byteBuffer = (DataBufferByte)buffer;
            byte[][] byteData = byteBuffer.getBankData();
            for (byte[] bytes : byteData) {
                // Each bank is prefixed by its own length, so banks of different lengths
                // round-trip; a bank of length 2 goes out as the int 2 followed by 2 bytes.
                out.writeInt(bytes.length);
                out.write(bytes);
            }
            break;
        }
        case DataBuffer.TYPE_USHORT: {
            DataBufferUShort shortBuffer = (DataBufferUShort)buffer;
            short[][] shortData = shortBuffer.getBankData();
            for (short[] shorts : shortData) {
                out.writeInt(shorts.length);
                // writeShort emits 2 bytes per sample, so a bank of n samples costs 4 + 2n bytes
                // including its length prefix.
                for (short aShort : shorts) {
                    out.writeShort(aShort);
                }
            }
            break;
        }
        case DataBuffer.TYPE_INT: {
            DataBufferInt intBuffer = (DataBufferInt)buffer;
            int[][] intData = intBuffer.getBankData();
            for (int[] ints : intData) {
                out.writeInt(ints.length);
                for (int anInt : ints) {
                    out.writeInt(anInt);
                }
            }
            break;
        }
        default:
            throw new IllegalStateException("unexpected data buffer type " + buffer.getDataType() + " when serializing " + id);
        }
    }

    /**
     * Reads the layout written by serialize into the fields, replacing any earlier type, counts
     * and offsets. Nothing here checks the values against a real buffer; fillDataBuffer does that.
     */
    public void unserialize(ObjectInputStream in) throws IOException {
        dataType = in.readInt();
        numBanks = in.readInt();
        size = in.readInt();

        // A negative bank count read from the stream makes this allocation throw
        // NegativeArraySizeException.
        offsets = new int[numBanks];
        for (int i = 0; i < numBanks; ++i) {
            offsets[i] = in.readInt();
        }

        switch (dataType) {
        case DataBuffer.TYPE_BYTE: {
            byteBankData = new byte[numBanks][];
            for (int i = 0; i < numBanks; ++i) {
                // The stored per-bank length sizes the array here; fillDataBuffer later rejects it
                // if it differs from the target bank's length.
                int len = in.readInt();
                byteBankData[i] = new byte[len];
                for (int j = 0; j < len; ++j) {
                    byteBankData[i][j] = in.readByte();
                }
            }
            break;
        }
        case DataBuffer.TYPE_USHORT: {
            shortBankData = new short[numBanks][];
            for (int i = 0; i < numBanks; ++i) {
                int len = in.readInt();
                shortBankData[i] = new short[len];
                for (int j = 0; j < len; ++j) {
                    shortBankData[i][j] = in.readShort();
                }
            }
            break;
        }
        case DataBuffer.TYPE_INT: {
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
        default:
            throw new IllegalStateException("unexpected data buffer type " + dataType + " when deserializing " + id);
        }
    }

    /**
     * A mismatch in type, bank count, size or any offset throws before any sample is copied. A
     * bank-length mismatch throws inside the copy loop, so banks before it have already been
     * overwritten.
     */
    public void fillDataBuffer(DataBuffer buffer) {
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
            // Only the first numBanks offsets are compared.
            if (offsets[i] != buffer.getOffsets()[i]) {
                throw new IllegalStateException("expected offset[" + i + "]=" + buffer.getOffsets()[i] + ", got offset=" + offsets[i] + " while deserializing " + id);
            }
        }

        switch (dataType) {
            case DataBuffer.TYPE_BYTE: {
                byte[][] rasterBytes = ((DataBufferByte)buffer).getBankData();
                for (int i = 0; i < numBanks; ++i) {
                    int len = rasterBytes[i].length;
                    if (len != byteBankData[i].length) {
                        throw new IllegalStateException("expected length of bank " + i + " = " + len + ", got length=" + byteBankData[i].length + " while deserializing " + id);
                    }
                    // The lengths were just found equal, so this copy overwrites the whole target
                    // bank.
                    System.arraycopy(byteBankData[i], 0, rasterBytes[i], 0, byteBankData[i].length);
                }
                break;
            }
            case DataBuffer.TYPE_USHORT: {
                short[][] rasterShorts = ((DataBufferUShort)buffer).getBankData();
                for (int i = 0; i < numBanks; ++i) {
                    int len = rasterShorts[i].length;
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
     * Two nulls are equal, and a null never equals a non-null. The header fields are compared
     * first, so the casts below run only when both buffers have the same data type. Any type other
     * than byte, unsigned short or int gives false, even for the same buffer.
     */
    public static boolean isEqual(@Nullable DataBuffer buf1, @Nullable DataBuffer buf2) {
        if (buf1 == null) {
            return buf2 == null;
        } else if (buf2 == null) {
            return false;
        }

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
     * Mixes only the header fields and not the samples, so buffers that are equal under isEqual
     * always hash alike. Example: one bank, offsets {0}, size 4, TYPE_BYTE (0) gives 1, then
     * 31*1+31=62 (Arrays.hashCode({0}) is 31), then 31*62+4=1926, then 31*1926+0=59706. A null
     * buffer hashes to 0.
     */
    public static int hashCode(@Nullable DataBuffer dataBuffer) {
        int result = 0;
        if (dataBuffer != null) {
            result = dataBuffer.getNumBanks();
            result = 31 * result + Arrays.hashCode(dataBuffer.getOffsets());
            result = 31 * result + dataBuffer.getSize();
            result = 31 * result + dataBuffer.getDataType();
        }
        return result;
    }
}
