package com.meldavex.rx.xserver.clientconnector.annotations;

import com.meldavex.rx.xserver.clientconnector.error.RawError;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

/**
 * jbridge: describe that object as an error
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface ErrorEnvelope {
	/**
	 * jbridge: the error envelope class for this object
	 */
	 @NotNull Class<? extends RawError> value();
}
