/*
 * Serves as the base for every RandR reply. It fixes the major opcode to RANDR and requires each
 * subclass to name its minor opcode. It also exposes a shared UTF-8 charset for RandR name
 * strings.
 */
package com.meldavex.rx.xserver.clientconnector.reply.randr;

import com.meldavex.rx.util.CharsetFactory;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.charset.Charset;

import org.jetbrains.annotations.Nullable;

public abstract class RawRandRReply extends RawReply {

	public static final Charset RANDR_NAME_CHARSET = CharsetFactory.getCharset("UTF-8");

	protected RawRandRReply(int clientIndex, long sequence) {
		super(clientIndex, sequence);
	}

	/**
	 * Made final so no subclass can report a different major opcode.
	 */
	@Override
	public final OpCode getMajorOpCode() {
		return OpCode.RANDR;
	}

	/**
	 * Redeclared abstract so each subclass must supply its RandROpCode. The subclasses in this
	 * package each return a non-null constant.
	 */
	@Override
	public abstract @Nullable RandROpCode getMinorOpCode();
}
