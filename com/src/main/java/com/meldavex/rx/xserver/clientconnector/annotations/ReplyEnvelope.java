package com.meldavex.rx.xserver.clientconnector.annotations;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

/**
 * jbridge: describe that object as a response to a request
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface ReplyEnvelope {
	/**
	 * jbridge: describe that object as a response to a request
	 */
	 @NotNull Class<? extends RawReply>value();
}
