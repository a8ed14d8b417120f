/*
 * Holds the GLX reply for X_GLsop_GetColorTable: a width followed by a byte table. The annotations
 * declare a PAD32(2) gap before the width, a PAD32(3) gap after it, and a padded CARD8 array. One
 * constructor takes every value, and the other sets zero width and a four-byte table.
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

@ReplyProtocol(value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetColorTable")
public class RawGLGetColorTableReply extends RawGLXReply  {

	/* Pad to 32b boundary */
	@PAD32(2)
    private static final int pad0 = 0;
	
	/* Width of color lookup table */
    @INT32 public final int width;
    
    /* Pad to 32b boundary */
	@PAD32(3)
    private static final int pad1 = 0;
    
    /**
     * The size expression shifts that.length left by two, which multiplies it by four, so a value
     * of 3 gives 12 CARD8 elements. pad = true requests padding after them.
     */
    @OBJECT_ARRAY(value = "that.length<<2", rawType = WireTypeEnum.CARD8, pad = true)
    public final byte[] table;

	/**
	 * Both values are stored as given, with the array kept by reference. Nothing here ties the
	 * table length to width.
	 */
	public RawGLGetColorTableReply(int clientIndex, long sequence, int width, byte[] table) {
		super(clientIndex, sequence);
		this.width = width;
		this.table = table;
	}
    
    /**
     * Sets width 0 and a table of four zero bytes, so debug output, equals and hashCode all work
     * on a non-null array.
     */
    public RawGLGetColorTableReply(int clientIndex, long sequenceNumber) {
		super(clientIndex, sequenceNumber);
		width = 0;
		table = new byte[4];
	}

	@Override
	public GLXOpCode getMinorOpCode() {
		return GLXOpCode.X_GLsop_GetColorTable;
	}

    @SuppressWarnings({"ImplicitArrayToString"})
    @Override
    protected void debugReplyData(@NotNull final ProtocolDebugBuilder t) {
        t.decimal("width", width);
        t.array("table", table);
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RawGLGetColorTableReply that = (RawGLGetColorTableReply) o;

        // The int is compared before the array, so a width mismatch returns before any element
        // comparison.
        if (width != that.width) return false;
        return Arrays.equals(table, that.table);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The hash starts from the base hash h, then becomes 31*h + width, then 31 times that plus
        // Arrays.hashCode(table). For example, h = 1 and width = 2 give 33 before the table step.
        result = 31 * result + width;
        result = 31 * result + Arrays.hashCode(table);
        return result;
    }

}
