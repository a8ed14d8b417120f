package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.packedpixel;

import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.ITiledPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.TiledFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.IGenericTiledCalculator;
import com.meldavex.rx.xserver.ddx.javami.surface.BitSurfaceBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.storageaccessor.ints.ByteToIntAccessorMSB;
import com.meldavex.rx.xserver.ddx.javami.surface.storageaccessor.ints.IntToIntAccessor;
import com.meldavex.rx.xserver.dix.structures.Mask;

import org.jetbrains.annotations.NotNull;

/**
 * Applies a raster op to pixels packed MSB-first into 32-bit chunks. Depth-1 buffers with matching
 * storage get whole-byte or whole-int fast paths; any rest goes bit by bit through the general
 * loop.
 */
public class PackedTiledFunc extends TiledFunc implements ITiledPixelIterator {

    private int bitsPerPixel = 0;

    /**
     * Chunks are 32 bits, so a bit index splits into a chunk index (index >> 5) and a bit offset
     * (index % 32).
     */
    private static final int CHUNK_BITS_LOG2 = 5;
    private static final int CHUNK_BITS = 1 << CHUNK_BITS_LOG2;


    /**
     * Picked once per setBuffers call. None means only the general chunk loop in iterate is used.
     */
    private enum TransferType {
        ByteToByteDepth1,
        IntToIntDepth1,
        ByteToIntDepth1,
        None
    }

    private TransferType transferType;
    private byte []dstBytes;
    private byte []srcBytes;

    private int []dstInt;
    private int []srcInt;


    public PackedTiledFunc(@NotNull IGenericTiledCalculator baseROP) {
        super(baseROP);
    }


    @Override
    public void setBuffers(@NotNull ISurfaceBuffer dstBuffer, @NotNull ISurfaceBuffer srcBuffer) {
        super.setBuffers(dstBuffer,srcBuffer);
        assert this.dstBuffer != null;
        bitsPerPixel = this.dstBuffer.getDepth();
        // Reset on every call so a fast path chosen for earlier buffers is never reused.
        transferType = TransferType.None;
        // Fast paths need depth 1 on both sides and matching storage and accessor types. There,
        // one pixel is one bit, so pixel counts equal bit counts.
        if(bitsPerPixel == 1 && srcBuffer.getDepth() == 1
                && dstBuffer instanceof BitSurfaceBuffer && srcBuffer instanceof BitSurfaceBuffer) {
            if(dstBuffer.getRawStorage() instanceof byte[] && srcBuffer.getRawStorage() instanceof byte[]) {
                if((dstBuffer.getAccessor() instanceof ByteToIntAccessorMSB) && (srcBuffer.getAccessor() instanceof ByteToIntAccessorMSB)) {
                    transferType = TransferType.ByteToByteDepth1;
                    dstBytes = (byte[])dstBuffer.getRawStorage();
                    srcBytes = (byte[])srcBuffer.getRawStorage();
                }
            } else if(dstBuffer.getRawStorage() instanceof int[] && srcBuffer.getRawStorage() instanceof int[]) {
                if((dstBuffer.getAccessor() instanceof IntToIntAccessor) && (srcBuffer.getAccessor() instanceof IntToIntAccessor)) {
                    transferType = TransferType.IntToIntDepth1;
                    dstInt = (int[])dstBuffer.getRawStorage();
                    srcInt = (int[])srcBuffer.getRawStorage();
                }
            } else if(dstBuffer.getRawStorage() instanceof int[] && srcBuffer.getRawStorage() instanceof byte[]) {
                if((dstBuffer.getAccessor() instanceof IntToIntAccessor) && (srcBuffer.getAccessor() instanceof ByteToIntAccessorMSB)) {
                    transferType = TransferType.ByteToIntDepth1;
                    dstInt = (int[])dstBuffer.getRawStorage();
                    srcBytes = (byte[])srcBuffer.getRawStorage();
                }
            }
        }
    }

    /**
     * Get the bit pattern for a max of 32 bits from the source, starting at the given bit position.
     * The returned value is right justified.
     *
     * @param srcBitIndex start bit index.
     * @param partialChunkBits The maximum number of bits desired.
     * @return A max of 32 bits from the source.
     */
    protected int getSrcChunkBits(int srcBitIndex, int partialChunkBits) {
        assert srcBuffer != null;
        // Example: srcBitIndex 70 gives chunk 2, start bit 6, and 26 usable bits left in that
        // chunk.
        int chunkIndex        = srcBitIndex >> CHUNK_BITS_LOG2;
        int startBitInFirstChunk = srcBitIndex % CHUNK_BITS;
        int nBitsInFirstChunk = CHUNK_BITS - startBitInFirstChunk;

        // Grab the first chunk.
        int result = srcBuffer.get(chunkIndex);
        // Moves the wanted bits to the top so the second chunk's bits can be placed right after
        // them.
        result <<= startBitInFirstChunk; // Justify to the left side of a chunk.

        if (nBitsInFirstChunk < partialChunkBits) {
            // Grab bits from the next chunk if necessary.

            int nextChunk = srcBuffer.get(chunkIndex + 1);
            // The final result needs to be shifted over such that the bits are 'padded' by the source bits
            // that are not used.  We then combine the two values.
            nextChunk >>>= nBitsInFirstChunk;
            // Covers the low startBitInFirstChunk bits, where the shifted bits of the next chunk
            // now sit.
            int pixelMask = Mask.nBits(CHUNK_BITS - nBitsInFirstChunk);
            result = combineMaskedValue(result, nextChunk, pixelMask);
        }

        // At 32 bits the value is already right justified, so no shift or mask is applied.
        if (partialChunkBits < CHUNK_BITS) {
            // Mask off any extra bits.
            result >>>= CHUNK_BITS - partialChunkBits; // shift over to extract the bits.
            result &= Mask.nBits(partialChunkBits);
        }

        return result;
    }



    /**
     * Fast paths do what they can first. The general loop then handles whatever is left, one
     * destination chunk at a time.
     */
    @Override
    public void iterate(int dstIndex, int srcIndex, int width) {

        assert dstBuffer != null;
        assert baseROP   != null;

        // The fast paths return how many pixels they did: 0 when indices are not aligned, else a
        // multiple of 8 or 32.
        int widthDone = 0;
        switch(transferType){
            case ByteToByteDepth1:
                widthDone = byteToByteOptimizedIterate(dstIndex, srcIndex, width);
                break;
            case ByteToIntDepth1:
                widthDone = byteToIntOptimizedIterate(dstIndex, srcIndex, width);
                break;
            case IntToIntDepth1:
                widthDone = intToIntOptimizedIterate(dstIndex, srcIndex, width);
                break;
        }

        dstIndex += widthDone;
        srcIndex += widthDone;
        width    -= widthDone;

        // The general loop uses the destination depth for the source as well.
        int dstBitIndex = dstIndex * bitsPerPixel;
        int srcBitIndex = srcIndex * bitsPerPixel;

        for (int widthBits = width * bitsPerPixel; widthBits > 0; ) {
            // Bits left in the current destination chunk. Example: dstBitIndex 40 gives 24.
            int nBitsInFirstChunk = CHUNK_BITS - (dstBitIndex % CHUNK_BITS);
            int bitsToUpdate = Math.min(widthBits, nBitsInFirstChunk);
            // Built as a long because 1 << 32 in an int is 1, not 2^32. Example: 10 bits at offset
            // 8 give 0x3FF << 14.
            int updateMask = (int)(((1L << bitsToUpdate) - 1L) << (nBitsInFirstChunk - bitsToUpdate));

            // The source bits are right justified, then shifted to line up under updateMask.
            final int srcChunk = getSrcChunkBits(srcBitIndex, bitsToUpdate) << (nBitsInFirstChunk - bitsToUpdate);

            // Update the destination buffer.
            int dstChunk = dstBuffer.get((dstBitIndex >> CHUNK_BITS_LOG2));
            dstBuffer.put((dstBitIndex >> CHUNK_BITS_LOG2),
                    combineMaskedValue(dstChunk, baseROP.calcDest(dstChunk, srcChunk), updateMask));

            // Source and destination advance by the same amount to stay in step. Only the last
            // pass can overrun widthBits, and then the loop ends.
            srcBitIndex += nBitsInFirstChunk;
            dstBitIndex += nBitsInFirstChunk;
            widthBits   -= nBitsInFirstChunk;
        }

        // Runs even when a fast path covered the whole width.
        cleanup();
    }


    /**
     * Does nothing; all writes in this class happen in iterate.
     */
    @Override
    public void updatePixel(int dstIndex, int srcIndex) {
    }


    private int byteToByteOptimizedIterate(int dstIndex, int srcIndex, int width) {
        // Both pixel indices must start on a byte boundary, since each byte holds 8 one-bit
        // pixels.
        if(((dstIndex & 0x07) == 0) && ((srcIndex & 0x07) == 0)){
            assert baseROP != null;

            int result = width;
            dstIndex >>>= 3;
            srcIndex >>>= 3;

            // Only whole bytes are done here; the leftover tail (under 8 pixels) is returned to
            // iterate.
            while(width >= Byte.SIZE) {
                // calcDest gets sign-extended bytes; the cast keeps the low 8 bits.
                dstBytes[dstIndex] = (byte)baseROP.calcDest(dstBytes[dstIndex], srcBytes[srcIndex]);
                dstIndex++;
                srcIndex++;

                width -= Byte.SIZE;
            }
            result -= width;
            return result;
        } else {
            return 0;
        }
    }


    private int intToIntOptimizedIterate(int dstIndex, int srcIndex, int width) {
        // Both indices must be multiples of 32 so each int holds exactly the pixels being
        // processed.
        if(((dstIndex & (CHUNK_BITS - 1)) == 0) && ((srcIndex & (CHUNK_BITS - 1)) == 0)){
            assert baseROP != null;

            int result = width;
            dstIndex >>>= CHUNK_BITS_LOG2;
            srcIndex >>>= CHUNK_BITS_LOG2;

            while(width >= Integer.SIZE) {
                dstInt[dstIndex] = baseROP.calcDest(dstInt[dstIndex],srcInt[srcIndex]);
                dstIndex++;
                srcIndex++;

                width -= Integer.SIZE;
            }
            result -= width;
            return result;
        } else {
            return 0;
        }
    }


    private int byteToIntOptimizedIterate(int dstIndex, int srcIndex, int width) {
        if(((dstIndex & (CHUNK_BITS - 1)) == 0) && ((srcIndex & (CHUNK_BITS - 1)) == 0)){
            assert baseROP != null;

            int result = width;
            dstIndex >>>= CHUNK_BITS_LOG2;
            srcIndex >>>= CHUNK_BITS_LOG2;
            // Four source bytes make up each 32-pixel chunk.
            int srcOffset = srcIndex << 2;

            while(width >= Integer.SIZE) {
                // Bytes are joined with the first byte as the most significant, matching the
                // MSB-first bit order. Each mask drops the sign extension of its byte.
                int srcValue = ( ((srcBytes[srcOffset++] << 24) & 0xff000000 ) |
                                 ((srcBytes[srcOffset++] << 16) & 0x00ff0000 ) |
                                 ((srcBytes[srcOffset++] << 8)  & 0x0000ff00 ) |
                                 ((srcBytes[srcOffset++])       & 0x000000ff ) );
                dstInt[dstIndex] = baseROP.calcDest(dstInt[dstIndex], srcValue);
                dstIndex++;
                width -= Integer.SIZE;
            }
            result -= width;
            return result;
        } else {
            return 0;
        }
    }


    /**
     * Updates the given old value with some new bits.
     *
     * @param oldValue The old value to be modified.
     * @param newValue The value supplying the new bits.
     * @param mask Mask determining what new bits are allowed into the result.
     * @return oldValue updated with the bits from newValue governed by the given mask.
     */
    protected static int combineMaskedValue(int oldValue, int newValue, int mask) {
        // Keep only the masked bits of the new value.
        newValue &= mask;
        // Clear the destination masked bits.
        oldValue &= ~mask;
        // OR in the new bits.
        oldValue |= newValue;
        // Example: old 0xFF00, new 0x0F0F, mask 0x00FF gives 0xFF0F.
        return oldValue;
    }


}
