/*
 * Holds a decoded 8-bit ImageText request: the target drawable, the graphics context, the x/y
 * origin and a raw buffer with one byte per character. The constructor fixes the opcode to
 * IMAGE_TEXT_8 and stores everything as given. getString exposes buf as an XString8,
 * createRealRequest hands this record to an ImageText8Request for the given Client, and
 * traceRequestData dumps the fields. The annotations describe how fields are laid out, grouped for
 * caching and compressed, and equals and hashCode cover every instance field.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.FIELDSET;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.SUPERCACHE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.font.XString8;
import com.meldavex.rx.xserver.dix.request.ImageText8Request;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

@SUPERCACHE({@FIELDSET({"opcode", "length", "stringLength", "drawable", "gc", "buf"}), @FIELDSET({"opcode", "length", "drawable", "gc"})})
public class RawImageText8Request extends RawRequest
{
    // This is the character count, which is also the byte count here, and getDetail reports it in
    // the detail slot.
    @DETAIL
    public final int stringLength;
    @NotNull
    public final RawDRAWABLE drawable;
    @NotNull
    public final RawGCONTEXT gc;
    // These are signed 16-bit coordinates held in an int.
    @INT16
    @AUTO_CACHE
    public final int x;
    @INT16
    @AUTO_CACHE
    public final int y;
    // The buffer length is taken directly from stringLength, one byte per character, so
    // stringLength 7 means a 7-byte buffer. The compressor named in compressOptions is looked up
    // on the cache object.
    @BYTE_ARRAY(value = "that.stringLength", compressOptions = "cache.imageText8TextCompressor")
    public final byte[] buf;

    public RawImageText8Request(int clientIndex, long sequenceNumber, int stringLength, @NotNull RawDRAWABLE drawable, @NotNull RawGCONTEXT gc, int x, int y, byte[] buf) {
        super(clientIndex, sequenceNumber, OpCode.IMAGE_TEXT_8);
        this.stringLength = stringLength;
        this.drawable = drawable;
        this.gc = gc;
        this.x = x;
        this.y = y;
        this.buf = buf;
    }

    @Override
    public int getDetail() {
        return this.stringLength;
    }

    public XString8 getString() {
        // Each call builds a new XString8 over the same buf array.
        return new XString8(this.buf);
    }

    @Override
    @NotNull
    public ImageText8Request createRealRequest(Client client) {
        return new ImageText8Request(client, this);
    }

    @Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // Both the declared length and the raw bytes are printed, so a mismatch between them is
        // visible in the trace.
        protocolDebugBuilder.decimal("length of string", this.stringLength);
        this.drawable.debugString(protocolDebugBuilder);
        this.gc.debugString(protocolDebugBuilder);
        protocolDebugBuilder.decimal("x", this.x);
        protocolDebugBuilder.decimal("y", this.y);
        protocolDebugBuilder.array("detail", this.buf);
    }

    @Override
    public boolean equals(Object o) {
        boolean result;
        // Identity gives true, and null or another class gives false. Otherwise the superclass
        // must match before the fields are compared.
        done: {
            if (this != o) {
                if (o != null && this.getClass() == o.getClass()) {
                    if (!super.equals(o)) {
                        result = false;
                        break done;
                    }

                    RawImageText8Request that = (RawImageText8Request)o;
                    // The int fields are compared first, then drawable and gc, then buf by content
                    // through Arrays.equals.
                    if (this.stringLength == that.stringLength && this.x == that.x && this.y == that.y && this.drawable.equals(that.drawable) && this.gc.equals(that.gc) && Arrays.equals(this.buf, that.buf)) {
                        result = true;
                        break done;
                    }
                    result = false;
                    break done;
                }

                result = false;
            } else {
                result = true;
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + this.stringLength;
        result = 31 * result + this.drawable.hashCode();
        result = 31 * result + this.gc.hashCode();
        result = 31 * result + this.x;
        result = 31 * result + this.y;
        // A null buf hashes as 0. Arrays.equals also treats two null arrays as equal, so records
        // that are equal still hash alike.
        result = 31 * result + (this.buf != null ? Arrays.hashCode(this.buf) : 0);
        return result;
    }
}
