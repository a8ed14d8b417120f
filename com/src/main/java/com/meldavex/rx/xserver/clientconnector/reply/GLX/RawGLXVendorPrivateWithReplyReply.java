/*
 * Carries a GLX vendor-private reply as an uninterpreted byte payload tagged with client index and
 * sequence. The minor opcode is a constant, and debug output reports only the payload length, not
 * its contents.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@ReplyProtocol(value = OpCode.GLX,
			   minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
			   minorOpcode = "GLX_VendorPrivateWithReply")
public class RawGLXVendorPrivateWithReplyReply extends RawGLXReply
	{
	/**
	 * Raw reply payload; always at least 24 bytes long.
	 */
	@BYTE_ARRAY ("24 + 4 * that.length")
	public final byte[] data;

	public RawGLXVendorPrivateWithReplyReply (final int clientIndex, final long sequence, @NotNull final byte[] data)
		{
		super(clientIndex, sequence);

		// Java assertions run only with -ea, so a 20-byte array is rejected when assertions are
		// enabled but accepted otherwise.
		assert (data.length >= 24);

		// The array is kept by reference, not copied.
		this.data = data;
		}

	@Override
	public GLXOpCode getMinorOpCode ()
		{
		return (GLXOpCode.GLX_VendorPrivateWithReply);
		}

	@Override
	protected void debugReplyData (@NotNull final ProtocolDebugBuilder t)
		{
		t.decimal("data length", this.data.length);
		}
	}
