/*
 * Answers JAAS callbacks with a username and password given at construction, so a login context
 * can run without prompting anyone. Callbacks are handled in array order. Name and password
 * callbacks receive the stored values, text output callbacks are written to the log at the
 * matching level, and any other callback stops handling with an exception.
 */
package com.meldavex.rx.service.domain.authentication.jaas;

import com.meldavex.rx.security.SensitiveCharSequence;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class RxInternalCallbackHandler implements CallbackHandler {
    private static final Logger logger = LogManager.getLogger();
    private final String username;
    /**
     * Held as a CharSequence and converted with SensitiveCharSequence.getChars into the char array
     * that each password callback needs. The handler keeps it for its whole lifetime, and nothing
     * here clears it.
     */
    private final CharSequence password;

    public RxInternalCallbackHandler(String username, CharSequence password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public void handle(@NotNull Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        for (Callback callback : callbacks) {
            if (callback instanceof TextOutputCallback) {
                TextOutputCallback toc = (TextOutputCallback) callback;

                switch (toc.getMessageType()) {
                    case TextOutputCallback.INFORMATION:
                        logger.info(toc.getMessage());
                        break;
                    case TextOutputCallback.WARNING:
                        logger.warn("WARNING: " + toc.getMessage());
                        break;
                    case TextOutputCallback.ERROR:
                        logger.error("ERROR: " + toc.getMessage());
                        break;
                    default:
                        // An unknown message type ends handling; the login modules here report
                        // this IOException as an internal error.
                        throw new IOException("Unsupported message type: " + toc.getMessageType());
                }

            } else if (callback instanceof NameCallback) {
                NameCallback nc = (NameCallback) callback;
                nc.setName(username);
            } else if (callback instanceof PasswordCallback) {
                PasswordCallback pc = (PasswordCallback) callback;
                pc.setPassword(SensitiveCharSequence.getChars(password));
            } else {
                // An unrecognized callback aborts the loop, so any callbacks after it in the array
                // are left unanswered.
                throw new UnsupportedCallbackException(callback, "Unrecognized Callback");
            }
        }
    }

}
