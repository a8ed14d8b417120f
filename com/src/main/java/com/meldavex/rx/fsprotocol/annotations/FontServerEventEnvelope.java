package com.meldavex.rx.fsprotocol.annotations;

import com.meldavex.rx.fsprotocol.raw.event.RawFontServerEvent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

/**
 * This class will get flagged when spinning through the
 * annotation processing. Do not add any code to this class. It is
 * depending upon getting the class element so it can generate the event vector<br/>
 * <br/>
 *
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface FontServerEventEnvelope {
	/**
	 * Raw event base type; the processor collects annotated types across rounds and builds the
	 * event vector at the end.
	 */
	@NotNull Class<? extends RawFontServerEvent> value();
}
