package com.meldavex.rx.fsprotocol.annotations;

import com.meldavex.rx.fsprotocol.raw.reply.RawFontServerReply;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

/**
 * This class will get flagged when spinning through the
 * annotation processing. Do not add any code to this class. It is
 * depending upon getting the class element so it can generate the reply vector<br/>
 * <br/>
 *
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface FontServerReplyEnvelope {
	/**
	 * Raw reply base type; the processor collects annotated types across rounds and builds the
	 * reply vector at the end.
	 */
	@NotNull Class<? extends RawFontServerReply> value();
}
