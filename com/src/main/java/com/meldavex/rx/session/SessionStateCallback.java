/*
 * Lets a component report that a transient lifecycle step has finished, with or without an error.
 */
package com.meldavex.rx.session;

public interface SessionStateCallback {

    void done();
    void done(final Throwable exception);

}
