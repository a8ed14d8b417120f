/*
 * Unchecked exception that carries the cause of a failed property assignment.
 */
package com.meldavex.rx.migrate.rules;

public class AssignmentException extends RuntimeException {
	public AssignmentException(Throwable cause) {
		super(cause);
	}
}
