/*
 * Checked exception that always carries both a message and the underlying cause.
 */
package com.meldavex.rx.identifiable.collection;

/**
 * Raised by an identifiable collection when its backing store fails.
 */
public class CollectionException extends Exception {

    public CollectionException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
