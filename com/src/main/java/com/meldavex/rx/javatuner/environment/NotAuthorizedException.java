/*
 * Checked exception carrying only a message, thrown on refused file access.
 */
package com.meldavex.rx.javatuner.environment;

public class NotAuthorizedException extends Exception {
	public NotAuthorizedException(String message) {
		super(message);
	}
}
