/*
 * Carries an RXError as a JAAS LoginException, so login modules can report a typed, localizable
 * failure through the standard login API. The message is the error rendered in English, the
 * localized message is the error's own default rendering, and equality depends on the error alone.
 */
package com.meldavex.rx.service.domain.authentication.jaas;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.messages.RXError;

import java.util.Locale;

import javax.security.auth.login.LoginException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("WeakerAccess")
public class RXLoginException extends LoginException {

    @NotNull
    private final RXError error;
    /**
     * Kept in its own field because the no-argument super constructor leaves the inherited cause
     * unset, and getCause reads this field instead.
     */
    @OmitFromEqualsAndHashCode
    private final Throwable cause;

    public RXLoginException(RXError message) {
        this(message, null);
    }

    public RXLoginException(@NotNull RXError message, @Nullable Throwable cause) {
        super();
        this.error = message;
        this.cause = cause;
    }

    @Override
    public String getMessage() {
        return error.getMessage(Locale.ENGLISH);
    }

    @Override
    public String getLocalizedMessage() {
        return error.getMessage();
    }


    @Override
    public synchronized Throwable getCause() {
        return this.cause;
    }

    @NotNull
    public RXError getError() {
        return error;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        // Requires an exact class match, so a subclass instance never equals a plain
        // RXLoginException that holds the same error.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RXLoginException that = (RXLoginException) o;

        return this.error.equals(that.error);

    }

    @Override
    public int hashCode() {
        return error.hashCode();
    }
}
