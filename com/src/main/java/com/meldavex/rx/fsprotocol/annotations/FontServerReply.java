package com.meldavex.rx.fsprotocol.annotations;

import com.meldavex.rx.fsprotocol.raw.request.FSOpCode;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

/**
 * Marks a class as the reply for a given opcode
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface FontServerReply {
	/**
	 * Opcode the annotated reply type answers; read only by the annotation processor at compile
	 * time.
	 */
	@NotNull FSOpCode opcode();
}
