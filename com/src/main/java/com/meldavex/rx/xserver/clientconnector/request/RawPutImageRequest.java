/*
 * Holds one decoded PutImage request: the format, the target drawable and graphics context, the
 * image size, the destination, the left pad, the depth and the pixel bytes. The bytes live in one
 * of two places. With the first constructor they sit in a heap array, buf, which slice wraps. With
 * the second they sit only in a pooled ByteBuffer. isDirectByteBuffer records which case applies,
 * and bufLength, traceRequestData and releaseBuffer branch on it. createRealRequest hands this raw
 * request to the dispatch-side PutImageRequest. The static debug helpers print the bytes as hex
 * rows and, when possible, render them as a picture through the debug builder.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.compressor.jdxpc.AutoCacheType;
import com.meldavex.rx.nio.buffer.DirectByteBufferPool;
import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBuffer;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBufferXYPixmap;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBufferZPixmap;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.PutImageRequest;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.imageformats.IImageFormats;
import com.meldavex.rx.xserver.protocol.protocolDebug.ImageBufferDebugger;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawPutImageRequest extends RawRequest {
	/*
	 * CARD8 opcode
	 * CARD8 format
	 * rLENGTH length
	 * DRAWABLE drawable
	 * GCONTEXT gc
	 * CARD16 width
	 * CARD16 height
	 * INT16 dstX
	 * INT16 dstY
	 * CARD8 leftPad
	 * CARD8 depth
	 * CARD16 ##unused##
	 * BYTELIST data
	 */
    private static final int TRACE_WIDTH = 8;
    /**
     * The format byte travels in the header's detail slot, so getDetail returns it; the picture
     * helper compares it with the ordinal of Imaging.ZPixmap.
     */
    @DETAIL
    public final byte formatValue;
    @NotNull
    public final RawDRAWABLE did;
    @NotNull
    public final RawGCONTEXT gcid;
    @CARD16
    @AUTO_CACHE
    public final int w;
    @CARD16
    @AUTO_CACHE
    public final int h;
    @INT16
    @AUTO_CACHE(cacheType = AutoCacheType.DifferentialShortCache)
    public final int x;
    @INT16
    @AUTO_CACHE(cacheType = AutoCacheType.DifferentialShortCache)
    public final int y;
    @CARD8
    @AUTO_CACHE
    public final int lPad;
    @CARD8
    @AUTO_CACHE(cacheName = "depthCache")
    public final int depth;
    /**
     * Stands for the unused CARD16 after depth in the wire layout; being static and 0, it adds no
     * per-request state.
     */
    @PAD16
    private static final int pad16 = 0;

    /**
     * The byte count is the length field, counted in 4-byte units, less the 6-word (24-byte) fixed
     * header; a length of 10 gives (10 - 6) << 2 = 16 bytes. This is null when the request was
     * built around a pooled buffer.
     */
    @Nullable
    @OBJECT_ARRAY( value = "(that.length - 6) << 2", pad = false, rawType = WireTypeEnum.INT8, compressOptions = "cache.commonCache" )
    public byte[] buf;

    /**
     * View of the image bytes under either constructor; it is left out of equals and hashCode, so
     * equality rests on buf.
     */
    @OmitFromEqualsAndHashCode
    public final ByteBuffer slice;

    /**
     * Number of image bytes in slice for the ByteBuffer constructor; it stays 0 for the array
     * constructor, where buf.length is used instead.
     */
    private int bufferSize = 0;

    /**
     * True only after the ByteBuffer constructor; it picks bufferSize over buf.length and makes
     * releaseBuffer return slice to the pool.
     */
    private final boolean isDirectByteBuffer;

    public RawPutImageRequest(
            final int clientIndex,
            final long sequenceNumber,
            final byte formatValue,
            @NotNull
            final RawDRAWABLE did,
            @NotNull
            final RawGCONTEXT gcid,
            final int w,
            final int h,
            final int x,
            final int y,
            final int lPad,
            final int depth,
            @Nullable
            final byte[] buf
    ) {
        super(clientIndex, sequenceNumber, OpCode.PUT_IMAGE);
        this.formatValue = formatValue;
        this.did = did;
        this.gcid = gcid;
        this.w = w;
        this.h = h;
        this.x = x;
        this.y = y;
        this.lPad = lPad;
        this.depth = depth;
        this.buf = buf;
        // ByteBuffer.wrap does not copy, so a write through buf or slice is seen by the other.
        this.slice = ByteBuffer.wrap(buf);
        this.isDirectByteBuffer = false;
    }

    /**
     * This constructor allows you to provide a ByteBuffer that is already the correct size and contains the image
     * data. Use this constructor when you already have an image to use.
     */
    public RawPutImageRequest(
            final int clientIndex,
            final long sequenceNumber,
            final byte formatValue,
            @NotNull
            final RawDRAWABLE did,
            @NotNull
            final RawGCONTEXT gcid,
            final int w,
            final int h,
            final int x,
            final int y,
            final int lPad,
            final int depth,
            final int bufferSize,
            final ByteBuffer buffer
    ) {
        super(clientIndex, sequenceNumber, OpCode.PUT_IMAGE);
        this.formatValue = formatValue;
        this.did = did;
        this.gcid = gcid;
        this.w = w;
        this.h = h;
        this.x = x;
        this.y = y;
        this.lPad = lPad;
        this.depth = depth;
        // No heap array exists in this case; readers must go through slice and take bufferSize as
        // its length.
        this.buf = null;
        this.bufferSize = bufferSize;
        this.slice = buffer;
        // Marks slice as pool-owned, so releaseBuffer checks it back in.
        this.isDirectByteBuffer = true;
    }

    @Override
    public int getDetail(){
        return formatValue;
    }

    public boolean isDirectByteBuffer() {
        return isDirectByteBuffer;
    }

    @NotNull
    @Override
    public PutImageRequest createRealRequest(final Client client) {
        return new PutImageRequest(client, this);
    }

    /**
     * Always writes the byte count. In verbose mode it also writes each byte as two hex digits,
     * eight per row, and labels only the first row "data". For 20 bytes this gives rows of 8, 8
     * and 4 bytes, with the last partial row flushed after the loop.
     */
    public static void debugImageData(
            final ProtocolDebugBuilder protocolDebugBuilder,
            final byte[] buf
    ) {
        protocolDebugBuilder.description("data", "[" + buf.length + "]");
        if (protocolDebugBuilder.isVerbose()) {
            int bCount = 0;
            // A capacity of 24 fits a full row: eight 2-digit values plus seven spaces make 23
            // characters.
            StringBuilder lineTextBuff = new StringBuilder(24);
            String nextDesc = "data";
            for (final byte b : buf) {
                if (bCount > 0) lineTextBuff.append(' ');
                lineTextBuff.append(ProtocolDebugBuilder.hexValue(b & Mask.BYTE_MASK, 2));
                ++bCount;
                if (bCount % TRACE_WIDTH == 0) {
                    protocolDebugBuilder.description(nextDesc, lineTextBuff.toString());
                    nextDesc = "";
                    lineTextBuff = new StringBuilder(24);
                    bCount = 0;
                }
            }
            if (bCount > 0) {
                protocolDebugBuilder.description(nextDesc, lineTextBuff.toString());
            }
        }
    }

    /**
     * Draws a picture only when the debug context has an image-format table. ZPixmap data goes to
     * ImageBufferZPixmap and any other format to ImageBufferXYPixmap, whose constructor takes
     * depth after width and height instead of before. Any RuntimeException becomes a note, so the
     * rest of the trace still prints.
     */
    public static void debugImagePicture(
            @NotNull
            final ProtocolDebugBuilder protocolDebugBuilder,
            final int formatValue,
            final int depth,
            final int width,
            final int height,
            final byte[] buf) {
        final IImageFormats imageFormats = protocolDebugBuilder.getContext().imageFormats;
        if (imageFormats == null) {
            protocolDebugBuilder.description("Note", "No IImageFormats object is available, image cannot be shown");
            return;
        }
        try {
            final ImageBuffer imageBuffer;
            if (formatValue == Imaging.ZPixmap.ordinal()) {
                imageBuffer = new ImageBufferZPixmap(imageFormats, depth, width, height, buf);
            }
            else {
                imageBuffer = new ImageBufferXYPixmap(imageFormats, width, height, depth, buf);
            }
            new ImageBufferDebugger(imageBuffer).debug(protocolDebugBuilder);
        } catch (RuntimeException ex) { protocolDebugBuilder.description("Note", "Image data could not be shown, protocol errors may exist"); }
    }

    @Override
    public void traceRequestData(final ProtocolDebugBuilder protocolDebugBuilder) {
        // Header fields are always traced; the image bytes only in verbose mode.
        protocolDebugBuilder.enumeration("format", formatValue, Imaging.class);
        this.did.debugString(protocolDebugBuilder);
        this.gcid.debugString(protocolDebugBuilder);
        protocolDebugBuilder.decimal("width", w);
        protocolDebugBuilder.decimal("height", h);
        protocolDebugBuilder.decimal("x", x);
        protocolDebugBuilder.decimal("y", y);
        protocolDebugBuilder.decimal("leftPad", lPad);
        protocolDebugBuilder.decimal("depth", depth);
        if (protocolDebugBuilder.isVerbose()) {
            byte[] imageData = buf;
            // For a pooled buffer the bytes are copied out of slice from position 0, which leaves
            // slice's position at bufferSize.
            if (imageData == null) {
                imageData = new byte[bufferSize];
                slice.position(0);
                slice.get(imageData);
            }
            debugImageData(protocolDebugBuilder, imageData);
            // A picture is drawn only when lPad is 0; padded data gets a note, but its hex dump
            // above is still written.
            if (lPad != 0) protocolDebugBuilder.description("Note", "Debug output of padded image data is not supported");
            else
                debugImagePicture(protocolDebugBuilder, formatValue, depth, w, h, imageData);
        }
    }

    /**
     * Only a pooled slice is checked back in to DirectByteBufferPool; for an array-backed request
     * this does nothing. Once checked in, slice belongs to the pool again.
     */
    public void releaseBuffer() {
        if (isDirectByteBuffer) {
            DirectByteBufferPool.getInstance().checkIn(slice);
        }
    }

    public ByteBuffer getSlice() {
        return slice;
    }

    @NotNull
    public byte[] getBuf() {
        return buf;
    }

    /**
     * Gives the image byte count for either kind of storage: bufferSize for a pooled buffer,
     * otherwise the array length.
     */
    public int bufLength() {
        return isDirectByteBuffer ? bufferSize : buf.length;
    }

    /**
     * Compares every header field and the contents of buf after the base-class check; slice,
     * bufferSize and the storage flag are not compared.
     */
    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (! super.equals(o)) return false;
        final RawPutImageRequest that = (RawPutImageRequest) o;
        return depth == that.depth &&
                formatValue == that.formatValue &&
                h == that.h &&
                lPad == that.lPad &&
                w == that.w &&
                x == that.x &&
                y == that.y &&
                did.equals(that.did) &&
                gcid.equals(that.gcid) &&
                Arrays.equals(buf, that.buf);
    }

    /**
     * Mixes the same fields as equals with the usual multiplier of 31, which keeps it consistent
     * with equals.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (int) formatValue;
        result = 31 * result + did.hashCode();
        result = 31 * result + gcid.hashCode();
        result = 31 * result + w;
        result = 31 * result + h;
        result = 31 * result + x;
        result = 31 * result + y;
        result = 31 * result + lPad;
        result = 31 * result + depth;
        result = 31 * result + Arrays.hashCode(buf);
        return result;
    }
}
