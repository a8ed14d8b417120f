package com.meldavex.rx.xserver.clientconnector.annotations;

import com.meldavex.rx.xserver.clientconnector.event.RawEvent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

/**
 * jbridge: describe that object as an event.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface EventEnvelope {
	/**
	 * jbridge: the event envelope class for this object
	 */
	@NotNull Class<? extends RawEvent> value();
}
