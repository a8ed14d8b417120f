/*
 * Checked exception carrying only a message, thrown when rule validation fails.
 */
package com.meldavex.rx.migrate.rules;

public class ValidationException extends Exception {
    public ValidationException(String message) {
        super(message);
    }
}
