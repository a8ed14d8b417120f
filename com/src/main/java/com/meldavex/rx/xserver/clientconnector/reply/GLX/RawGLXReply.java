/*
 * Base for GLX extension replies: it fixes the major opcode to GLX for every subclass and leaves
 * the minor opcode, narrowed to GLXOpCode, to each reply type.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.Nullable;

public abstract class RawGLXReply extends RawReply
	{

	protected RawGLXReply (final int clientIndex, final long sequence)
		{
		super(clientIndex, sequence);
		}

	@Override
	@Nullable
	public abstract GLXOpCode getMinorOpCode ();

	@Override
	public final OpCode getMajorOpCode ()
		{
		return (OpCode.GLX);
		}
	}
