package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.FIELDSET;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.SUPERCACHE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.PolyText8Request;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Raw PolyText8 request: drawable, GC, origin and the packed text items. The 16-byte fixed part is
 * 4 length units, so buf holds (length - 4) * 4 bytes. A length of 7 gives 12 bytes of items.
 */
@SUPERCACHE({
        @FIELDSET( {"opcode", "length", "drawable", "gc", "buf"} ),
        @FIELDSET( {"opcode", "length", "drawable", "gc"}	)
})
public class RawPolyText8Request extends RawRequest {
    @NotNull
    public final RawDRAWABLE drawable;
    @NotNull
    public final RawGCONTEXT gc;
    @INT16
    @AUTO_CACHE
    public final int x;
    @INT16
    @AUTO_CACHE
    public final int y;
    /**
     *         CARD8   length
     *         INT8    delta
     *         STRING8 string
     *
     *       where
     *
     *         EndOfList   0
     *         FontShift   255
     *         Length      0 through 254
     *
     *       If length is not 255, the text item represents a text element.  If length is 255, the text item represents a font shift, and the next four bytes are a font ID (most significant byte first) to insert in the GC immediately before subsequent characters are drawn.  Length is the length of the string and does not include the delta byte or a FontShift byte.
     */
    @BYTE_ARRAY(
            value = "(that.length - 4) << 2",
            compressOptions = "cache.polyText8TextCompressor, cache.polyText8FontCache, cache.polyText8DeltaCache")
    @NotNull
    public final byte[] buf;

    public RawPolyText8Request(int clientIndex,long sequenceNumber,
    		@NotNull
			final RawDRAWABLE drawable,
    		@NotNull
			final RawGCONTEXT gc,
    		final int x,
    		final int y,
    		@NotNull
			final byte[] buf
    		){
        super(clientIndex,sequenceNumber,OpCode.POLY_TEXT_8);
        this.drawable = drawable;
        this.gc = gc;
        this.x = x;
        this.y = y;
        this.buf = buf;
        
        // Walks the items. A length byte of 255 skips a 4-byte font ID, and any other value skips
        // the delta byte plus that many string bytes. The walk stops once fewer than two bytes
        // remain, because no item fits in one byte.
        int index;
        index = 0;
        while( index < buf.length-1 ){
        	final int len = buf[index++]&0xFF;
        	if( len == 255 )
        		index += 4;
        	else
        		index += len+1;
        }
        // A single leftover byte is forced to 0 so it reads as EndOfList. This writes into the
        // caller's array. For 8 bytes {5, 0, five chars, b} the walk ends at 7 and buf[7] becomes
        // 0. If the walk ends at or past the end, nothing is written.
        if( index < buf.length )
        	buf[index] = 0;
    }

	// Returns a copy, so changes to the result do not reach this request.
	public byte[] getTextItems() {
		return Arrays.copyOf(buf, buf.length);
	}

	@NotNull
	@Override
	public PolyText8Request createRealRequest(final Client client) {
		return new PolyText8Request(client, this);
	}

    @Override
    public void traceRequestData( final ProtocolDebugBuilder protocolDebugBuilder ) {
        drawable.debugString(protocolDebugBuilder);
        gc.debugString(protocolDebugBuilder);
        protocolDebugBuilder.decimal("x", x);
        protocolDebugBuilder.decimal("y", y);
        protocolDebugBuilder.array("detail", buf);
    }
	@Override
	public boolean equals(@Nullable final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (! super.equals(o)) return false;
		final RawPolyText8Request that = (RawPolyText8Request) o;
		// Text items compare by content, which matches the Arrays.hashCode used in hashCode.
		return x == that.x &&
				y == that.y &&
				drawable.equals(that.drawable) &&
				gc.equals(that.gc) &&				
				Arrays.equals(buf, that.buf);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + drawable.hashCode();
		result = 31 * result + gc.hashCode();
		result = 31 * result + x;
		result = 31 * result + y;
		result = 31 * result + Arrays.hashCode(buf);
		return result;
	}
}
