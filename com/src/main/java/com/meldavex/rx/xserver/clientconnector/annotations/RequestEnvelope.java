package com.meldavex.rx.xserver.clientconnector.annotations;

import com.meldavex.rx.xserver.clientconnector.request.RawRequest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

/**
 * jbridge: describe that object as a request to be sent to the server
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface RequestEnvelope {
	/**
	 * jbridge: the request envelope class for this object
	 */
	 @NotNull Class<? extends RawRequest> value();
}
