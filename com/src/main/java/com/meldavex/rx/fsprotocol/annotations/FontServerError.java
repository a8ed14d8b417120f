package com.meldavex.rx.fsprotocol.annotations;

import com.meldavex.rx.fsprotocol.raw.error.FSErrorCode;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

/**
 * Marks a class as an error that can be sent from the server.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface FontServerError {
	/**
	 * Error code the annotated type stands for; read only by the annotation processor at compile
	 * time.
	 */
	@NotNull FSErrorCode errorCode();
}
