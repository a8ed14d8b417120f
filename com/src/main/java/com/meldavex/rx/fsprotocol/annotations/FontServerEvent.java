package com.meldavex.rx.fsprotocol.annotations;

import com.meldavex.rx.fsprotocol.raw.event.FSEventCode;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

/**
 * Marks a class as an event that can be sent from the server.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface FontServerEvent {
	/**
	 * Event code the annotated type stands for; read only by the annotation processor at compile
	 * time.
	 */
	@NotNull FSEventCode eventCode();
}
