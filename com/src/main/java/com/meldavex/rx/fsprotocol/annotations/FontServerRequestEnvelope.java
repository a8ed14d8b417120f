package com.meldavex.rx.fsprotocol.annotations;

import com.meldavex.rx.fsprotocol.raw.request.RawFontServerRequest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

/**
 * This class will get flagged when spinning through the
 * annotation processing. Do not add any code to this class. It is
 * depending upon getting the class element so it can generate the
 * request vector.<br/>
 * <br/>
 *
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface FontServerRequestEnvelope {
	/**
	 * Raw request base type; the processor collects annotated types across rounds and builds the
	 * request vector in the final round.
	 */
	@NotNull Class<? extends RawFontServerRequest> value();
}
