package com.meldavex.rx.identifiable.repository.clients;

import java.io.Closeable;
import java.util.concurrent.Future;

/**
 * Controls the publication of the bean provided by a {@link BeanSource} to the repository.
 */
public interface Publication extends Closeable {

    /**
     * Adds the bean to the repository.
     * <p>
     * The call may return before the record has actually been sent to the remote repository.  Use the
     * {@link #synchronize()} method to ensure that all pending updates have been processed.
     *
     * @return a future that completes when the pending publication has been processed
     * @throws IllegalStateException if the publication has been closed or the bean is already in the repository
     */
    Future<Void> add() throws IllegalStateException;

    /**
     * Updates an already-added object in the repository.
     * <p>
     * The call may return before the record has actually been sent to the remote repository.  Use the
     * {@link #synchronize()} method to ensure that all pending updates have been processed.
     *
     * @return a future that completes when the pending publication has been processed
     * @throws IllegalStateException if the publication has been closed or the bean is not in the repository
     */
    Future<Void> update() throws IllegalStateException;

    /**
     * Removes the bean from the repository.
     * <p>
     * The call may return before the record has actually been sent to the remote repository.  Use the
     * {@link #synchronize()} method to ensure that all pending updates have been processed.
     *
     * @return a future that completes when the pending publication has been processed
     * @throws IllegalStateException if the publication has been closed or the bean is not in the repository
     */
    Future<Void> remove() throws IllegalStateException;

    /**
     * Waits until all pending updates have been processed.
     */
    void synchronize();

    /**
     * Removes the bean from the repository if it was published and releases the publication.  An exception
     * is never thrown.
     */
    @Override
    void close();
}
