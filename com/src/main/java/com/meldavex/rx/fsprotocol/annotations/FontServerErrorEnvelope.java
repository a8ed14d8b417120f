package com.meldavex.rx.fsprotocol.annotations;

import com.meldavex.rx.fsprotocol.raw.error.RawFontServerError;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

/**
 * This class will get flagged when spinning through the
 * annotation processing. Do not add any code to this class. It is
 * depending upon getting the class element so it can generate an
 * error vector indicating all of the possible errors.<br/>
 * <br/>
 *
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface FontServerErrorEnvelope {
	/**
	 * Raw error base type; the processor collects annotated types across rounds and builds the
	 * error vector in the final round.
	 */
	@NotNull Class<? extends RawFontServerError> value();
}
