/*
 * Fills NameCallbacks and PasswordCallbacks from a preset name and password. Every other callback,
 * and any of those two kinds whose preset value is null, is collected in order and forwarded in
 * one batch to the delegate handler. For example, with a name set and a null password, the
 * delegate is asked only for the password.
 */
package com.meldavex.rx.service.command;

import java.io.IOException;
import java.util.ArrayList;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.jetbrains.annotations.NotNull;

/**
 *  CallbackHandler to handle the NameCallback and PasswordCallback with preset credentials,
 *  passing other callbacks to an alternate CallbackHandler.
 */
public class DomainCredentials implements CallbackHandler {
    private final String name;
    private final String password;
    private final CallbackHandler handler;

    public DomainCredentials(String name, String password, CallbackHandler handler) {
        this.name = name;
        this.password = password;
        this.handler = handler;
    }
    @Override
    public void handle(@NotNull Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        ArrayList<Callback> unhandledList = new ArrayList<>();
        for (Callback c : callbacks) {
            if (c instanceof NameCallback && name != null) {
                ((NameCallback)c).setName(name);
            }
            else if (c instanceof PasswordCallback && password != null) {
                ((PasswordCallback)c).setPassword(password.toCharArray());
            }
            else {
                unhandledList.add(c);
            }
        }

        // If nothing is left over, the delegate is never called. With a null delegate, the
        // exception names the first leftover callback, after any preset values have already been
        // set.
        if (!unhandledList.isEmpty()) {
            // Pass off the unhandled callbacks
            if (handler == null) {
                throw new UnsupportedCallbackException(unhandledList.get(0));
            }

            Callback [] unhandled = unhandledList.toArray(new Callback[unhandledList.size()]);
            handler.handle(unhandled);
        }
    }
}
