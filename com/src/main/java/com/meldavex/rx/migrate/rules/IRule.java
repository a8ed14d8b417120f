/*
 * Contract for a migration rule: convert, validate and set steps, plus execute.
 */
package com.meldavex.rx.migrate.rules;

public interface IRule<E> {
	void convert();
	void validate() throws ValidationException;
	void set() throws AssignmentException;
	E execute() throws ValidationException, AssignmentException;
}
