package com.meldavex.rx.xserver.clientconnector.annotations;

import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.NoExtensionEventCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;

/**
 * marker interface : identifies that class as an event data class and provides
 * the event code to be sent in the packet header.
 */
public @interface EventProtocol {
	/**
	 * the event code for this protocol.
	 */
	@NotNull
	EventCode value();

	/**
	 * Each header flag defaults to true, so an event leaves a field out by setting it false.
	 */
	boolean hasSequenceNumber() default true;

	boolean hasClientIndex() default true;

	boolean hasServerIndex() default true;

	boolean hasSendEvent() default true;

	/**
	 * if true, then the resulting java event envelope will be backed by a ByteBuffer.
	 */
	boolean bufferBackedEnvelope() default false;

	/**
	 * identifies if this event should include a length field.
	 */
	boolean emitImplicitLengthField() default true;

	/**
	 * If this is non-zero, then this is the fixed size of this event.
	 */
	int fixedSize() default 0;

	/**
	 * the extension opcode for XGE events.
	 */
	@NotNull OpCode xgeExtension() default OpCode.RESERVED;

	/**
	 * the enum class of the event code for XGE events.
	 */
	@NotNull Class<? extends Enum> xgeEventClass() default NoExtensionEventCode.class;

	/**
	 * Literal in xgeEventClass naming the XGE event code; blank by default, like the other XGE
	 * defaults.
	 */
	@NotNull String xgeEventCode() default "";
}
