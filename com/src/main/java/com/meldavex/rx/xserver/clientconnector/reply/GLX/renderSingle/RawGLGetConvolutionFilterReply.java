/*
 * Holds the GLX reply for X_GLsop_GetConvolutionFilter: a width, a height and the filter bytes.
 * The annotations declare a PAD32(2) gap, the two INT32 dimensions, another PAD32(2) gap, and a
 * padded CARD8 array. One constructor takes every value, and the other sets zero dimensions and
 * four zero bytes.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetConvolutionFilter")
public class RawGLGetConvolutionFilterReply extends RawGLXReply {

    /* Pad to 32b boundary */
    @PAD32(2)
    private static final int pad0 = 0;
	
	/* Width of pixel data */
    @INT32 public final int width;
	/* Height of pixel data */
    @INT32 public final int height;
    
    /* Pad to 32b boundary */
    @PAD32(2)
    private static final int pad1 = 0;

    /**
     * The size expression shifts that.length left by two, which multiplies it by four, so a value
     * of 6 gives 24 CARD8 elements. pad = true requests padding after them.
     */
    @OBJECT_ARRAY(value = "that.length<<2", rawType = WireTypeEnum.CARD8, pad = true)
    public final byte[] filter;


	/**
	 * The dimensions and the array are stored as given. Nothing here checks filter.length against
	 * width and height, and the array is kept by reference.
	 */
	public RawGLGetConvolutionFilterReply(final int clientIndex, final long sequence, final int width, final int height, final byte[] filter) {
		super(clientIndex, sequence);
		this.width = width;
		this.height = height;
		this.filter = filter;
	}
	
	/**
	 * Sets both dimensions to 0 and the filter to four zero bytes, so debug output, equals and
	 * hashCode all work on a non-null array.
	 */
	public RawGLGetConvolutionFilterReply(final int clientIndex, final long sequenceNumber) {
		super(clientIndex, sequenceNumber);
		width = 0;
		height = 0;
		filter = new byte[4];
	}

	@Override
	public GLXOpCode getMinorOpCode() {
		return GLXOpCode.X_GLsop_GetConvolutionFilter;
	}

    @SuppressWarnings({"ImplicitArrayToString"})
    @Override
    protected void debugReplyData(@NotNull final ProtocolDebugBuilder t) {
        t.decimal("width", width);
        t.decimal("height", height);
        t.array("filter", filter);
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RawGLGetConvolutionFilterReply that = (RawGLGetConvolutionFilterReply) o;

        // height is checked before width. The order changes only which mismatch returns first, not
        // the result.
        if (height != that.height) return false;
        if (width != that.width) return false;
        return Arrays.equals(filter, that.filter);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds in width before height, and the order matters here, unlike in equals. For example,
        // base hash 1, width 3 and height 2 give 34, then 1056, then 32736 plus
        // Arrays.hashCode(filter).
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + Arrays.hashCode(filter);
        return result;
    }

}
