/*
 * Holds the GLX reply for X_GLsop_GetCompressedTexImage: a byte count followed by the compressed
 * texture bytes. The annotations declare a PAD32(2) gap, the INT32 size, a PAD32(3) gap, and a
 * padded CARD8 array.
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

@ReplyProtocol(value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetCompressedTexImage")
public class RawGLGetCompressedTexImageReply extends RawGLXReply {

	/* Pad to 32b boundary */
	@PAD32(2)
    private static final int pad0 = 0;
	
	/* Number of bytes in returned pixel data */
    @INT32 public final int size;
    
    /* Pad to 32b boundary */
	@PAD32(3)
    private static final int pad1 = 0;

	/**
	 * The size expression shifts that.length left by two, which multiplies it by four, so a value
	 * of 5 gives 20 CARD8 elements. pad = true requests padding after them.
	 */
	@OBJECT_ARRAY(value = "that.length<<2", rawType = WireTypeEnum.CARD8, pad = true)
	public final byte[] texture;

	/**
	 * size is stored separately from texture.length and is never checked against it, so the two
	 * values can differ. The array is kept by reference.
	 */
	public RawGLGetCompressedTexImageReply(final int clientIndex, final long sequence, final int size, final byte[] texture) {
		super(clientIndex, sequence);
		this.size = size;
		this.texture = texture;
	}

	@Override
	public GLXOpCode getMinorOpCode() {
		return GLXOpCode.X_GLsop_GetCompressedTexImage;
	}

    @SuppressWarnings({"ImplicitArrayToString"})
    @Override
    protected void debugReplyData(@NotNull final ProtocolDebugBuilder t) {
        // Prints the stored size field, not the array's length.
        t.decimal("size", size);
        t.array("texture", texture);
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RawGLGetCompressedTexImageReply that = (RawGLGetCompressedTexImageReply) o;

        // The int is compared first, so a size mismatch returns before the arrays are compared by
        // content.
        if (size != that.size) return false;
        return Arrays.equals(texture, that.texture);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + size;
        // The hash starts from base hash h, then becomes 31*h + size, then 31 times that plus the
        // array hash. For example, h = 0 and size = 16 give 16, then 496 plus
        // Arrays.hashCode(texture).
        result = 31 * result + Arrays.hashCode(texture);
        return result;
    }

}
