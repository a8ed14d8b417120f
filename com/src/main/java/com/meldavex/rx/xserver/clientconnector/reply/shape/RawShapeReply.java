/*
 * Base class for SHAPE extension replies: it fixes the major opcode to SHAPE, and each subclass
 * names its request through getMinorOpCode.
 */
package com.meldavex.rx.xserver.clientconnector.reply.shape;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.Nullable;

public abstract class RawShapeReply extends RawReply {

	protected RawShapeReply(int clientIndex, long sequence) {
		super(clientIndex, sequence);
	}

	/**
	 * This method is final, so no subclass can report any major opcode other than SHAPE.
	 */
	@Override
	public final OpCode getMajorOpCode() {
		return OpCode.SHAPE;
	}

	/**
	 * This narrows the return type to ShapeOpCode; the four subclasses here each return a fixed
	 * value.
	 */
	@Override
	@Nullable
	abstract public ShapeOpCode getMinorOpCode();
}
