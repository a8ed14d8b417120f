/*
 * IOException subtype carrying only a message; catching IOException also catches it.
 */
package com.meldavex.rx.service.command;

import java.io.IOException;

public class PromptInterruptedException extends IOException {
    public PromptInterruptedException(final String message) {
        super(message);
    }
}
