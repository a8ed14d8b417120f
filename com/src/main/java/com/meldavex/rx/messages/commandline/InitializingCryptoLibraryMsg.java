/*
 * Progress message with no parameters; it overrides only the resource key lookup, returning one
 * fixed constant for every instance.
 */
package com.meldavex.rx.messages.commandline;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

/**
 * Progress text while the crypto library initializes.
 */
public class InitializingCryptoLibraryMsg extends RXMsg {
    @NotNull
    private static final String KEY = "MSG_InitializingCryptoLibrary";

    @Override
    protected String getResourceKey() {
        return KEY;
    }
}
