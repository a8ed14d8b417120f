/*
 * Every ConfirmationCallback is answered with its own default option while autoConfirm is set. All
 * other callbacks, and confirmations when autoConfirm is false, are collected in order and
 * forwarded in one batch to the delegate handler.
 */
package com.meldavex.rx.service.command;

import java.io.IOException;
import java.util.ArrayList;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.ConfirmationCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.jetbrains.annotations.NotNull;

/**
 *  CallbackHandler which handles ConfirmationCallbacks by auto-confirming or by
 *  passing to an alternate CallbackHandler.
 */
public class ConfirmationCallbackHandler implements CallbackHandler {
    private final boolean autoConfirm;
    private final CallbackHandler handler;

    public ConfirmationCallbackHandler(boolean autoConfirm, CallbackHandler handler) {
        this.autoConfirm = autoConfirm;
        this.handler = handler;
    }

    @Override
    public void handle(@NotNull Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        ArrayList<Callback> unhandledList = new ArrayList<>();
        for (Callback c : callbacks) {
            if (c instanceof ConfirmationCallback && autoConfirm) {
                // Selecting the default makes AbstractCommand.confirm(message) return true and
                // confirm(message, false) return false without any prompt.
                int defaultOption = ((ConfirmationCallback)c).getDefaultOption();
                ((ConfirmationCallback)c).setSelectedIndex(defaultOption);
            } 
            else {
                unhandledList.add(c);
            }
        }

        // If nothing is left over, the delegate is never called. With a null delegate, the
        // exception names the first leftover callback, and any confirmations already answered keep
        // their selection.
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
