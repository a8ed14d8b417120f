/*
 * Serves JAAS callbacks on a java.io.Console. Messages are printed, names and passwords are read,
 * and a yes/no question is asked again until it gets a usable answer. Callbacks are handled in
 * array order, and each read blocks until the console returns a line. A callback of any other type
 * is skipped without an exception.
 */
package com.meldavex.rx.service.command;

import java.io.Console;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.ConfirmationCallback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.jetbrains.annotations.NotNull;

/**
 *  Callback handler for use in the service console...
 */
public class ConsoleCallbackHandler implements CallbackHandler {
    private final Console console;

    public ConsoleCallbackHandler(Console console) {
        this.console = console;
    }

    @Override
    public void handle(@NotNull Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        // An empty array returns at once even when console is null. A null console with any
        // callback throws, naming the first callback.
        if (callbacks.length > 0)  {
            if (console == null) {
                // If there is no console, then we can't do much...
                throw new UnsupportedCallbackException(callbacks[0], "No console");
            }
            for (Callback c : callbacks) {
                if (c instanceof TextOutputCallback) {
                    handleTextOutputCallback((TextOutputCallback)c);
                }
                else if (c instanceof NameCallback) {
                    handleNameCallback((NameCallback)c);
                }
                else if (c instanceof PasswordCallback) {
                    handlePasswordCallback((PasswordCallback)c);
                }
                else if (c instanceof ConfirmationCallback) {
                    handleConfirmationCallback((ConfirmationCallback)c);
                }
            }
        }
    }

    private void handleTextOutputCallback(TextOutputCallback callback) {
        // Only the message text is printed, so INFORMATION, WARNING and ERROR look alike on the
        // console.
        console.writer().println(callback.getMessage());
    }

    private void handleNameCallback(NameCallback callback) throws IOException {
        // The prompt gets a trailing space. A null from readLine, which the Console API returns at
        // end of input, becomes an IOException so the caller never gets a null name.
        String response = console.readLine(callback.getPrompt() + " ");
        if (response == null) {
            throw new IOException("Error reading response");
        }
        callback.setName(response);
    }

    private void handlePasswordCallback(PasswordCallback callback) throws IOException {
        // The password is read without echo. The finally block fills the local array with NULs
        // after setPassword, even if setPassword throws.
        char [] response = console.readPassword(callback.getPrompt() + " ");
        if (response == null) {
            throw new IOException("Error reading response");
        }
        else {
            try {
                callback.setPassword(response);
            }
            finally {
                Arrays.fill(response, '\0');
            }
        }
    }

    private void handleConfirmationCallback(ConfirmationCallback callback) throws IOException {
        // Loops until an accepted answer. The capital letter in the hint marks the default; for
        // example, a YES default shows " [Y/n]: ". Input is lowercased with Locale.US, so "Y" and
        // "YES" match, but spaces are not trimmed, so " y" or "maybe" asks again. An empty reply
        // is accepted only when the default is YES or NO; any other default counts as having none.
        while (true) {
            String options;
            boolean hasDefault;
            if (callback.getDefaultOption() == ConfirmationCallback.YES) {
                options = " [Y/n]: ";
                hasDefault = true;
            }
            else if (callback.getDefaultOption() == ConfirmationCallback.NO) {
                options = " [y/N]: ";
                hasDefault = true;
            }
            else {
                options = " [y/n]: ";
                hasDefault = false;
            }

            String response = console.readLine(callback.getPrompt() + options);
            if (response == null) {
                throw new IOException("Error reading response");
            }

            response = response.toLowerCase(Locale.US);
            if (response.equals("") && hasDefault) {
                callback.setSelectedIndex(callback.getDefaultOption());
                return;
            }
            else if (response.equals("y") || response.equals("yes")) {
                callback.setSelectedIndex(ConfirmationCallback.YES);
                return;
            }
            else if (response.equals("n") || response.equals("no")) {
                callback.setSelectedIndex(ConfirmationCallback.NO);
                return;
            }
        }
    }
}
