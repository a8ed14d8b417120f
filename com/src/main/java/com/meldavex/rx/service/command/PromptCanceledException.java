/*
 * IOException subtype carrying only a message, adding no fields or behaviour.
 */
package com.meldavex.rx.service.command;

import java.io.IOException;

public class PromptCanceledException extends IOException {
    public PromptCanceledException(final String message) {
        super(message);
    }
}
