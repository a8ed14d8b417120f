package com.meldavex.rx.xserver.clientconnector.annotations;

import com.meldavex.rx.xserver.protocol.OpCode;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

/**
 * jbridge: describe the request protocol for the object.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface RequestProtocol {
	/**
	 * jbridge: opcode for the request
	 */
	@NotNull
	OpCode opcode();

	/**
	 * Indicates if the associated opcode is synchronous.
	 */
	boolean synchronous();

	/**
	 * the minor opcode for this request.
	 */
	@NotNull String minorOpcode() default "";

	/**
	 * if true, then the resulting java request wrapper will be backed by a ByteBuffer.
	 */
	boolean bufferBackedEnvelope() default false;

	/**
	 * Identifies if this request has a client index.
	 */
	boolean hasClientIndex() default true;

	/**
	 * Identifies if this request has a sequence number.
	 */
	boolean hasSequenceNumber() default true;
}
