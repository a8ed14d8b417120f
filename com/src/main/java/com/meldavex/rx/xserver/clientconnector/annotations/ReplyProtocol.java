package com.meldavex.rx.xserver.clientconnector.annotations;

import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;

/**
 * marker interface : identifies that class as a reply data type.
 */
public @interface ReplyProtocol {
	/**
	 * jbridge: opcode for the request associated with this reply.
	 */
	@NotNull
	OpCode value();

	/**
	 * the minor opcode class for opcodes that identify this as a reply.
	 */
	@NotNull String minorOpCodeClass() default "";

	/**
	 * the literal associated with the minorOpCodeClass above
	 */
	@NotNull String minorOpcode() default "";

	/**
	 * Identifies if this data type contains the server index field.
	 */
	boolean hasServerIndex() default true;

	/**
	 * if true, then the resulting java response wrapper will be backed by a ByteBuffer.
	 */
	boolean bufferBackedEnvelope() default false;
}
