/*
 * Base repository change error that returns ERROR_RepositoryChange; the concurrent and
 * impermissible variants extend it and replace this key.
 */
package com.meldavex.rx.messages.domain;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

public class RepositoryChangeError extends RXError {

    @NotNull
    private static final String KEY = "ERROR_RepositoryChange";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
