/*
 * Handles callbacks by printing the message of each TextOutputCallback as one line on the given
 * stream; every other callback type is ignored, so this code never throws
 * UnsupportedCallbackException.
 */
package com.meldavex.rx.service.command;

import java.io.IOException;
import java.io.PrintStream;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.jetbrains.annotations.NotNull;

public class PrintStreamCallbackHandler implements CallbackHandler {
    private final PrintStream stream;

    public PrintStreamCallbackHandler(final PrintStream stream) {
        this.stream = stream;
    }

    @Override
    public void handle(@NotNull final Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        // An empty array prints nothing.
        if (callbacks.length > 0) {
            for (Callback callback : callbacks) {
                if (callback instanceof TextOutputCallback) {
                    handleTextOutputCallback((TextOutputCallback)callback);
                }
            }
        }
    }

    private void handleTextOutputCallback(final TextOutputCallback callback) {
        // The callback's message type is not checked, so information, warnings and errors print
        // alike.
        stream.println(callback.getMessage());
    }
}
