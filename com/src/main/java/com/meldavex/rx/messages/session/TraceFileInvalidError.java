/*
 * Marks a trace file as not valid, supplying the key ERROR_TraceFileInvalid and the file name as
 * the one message parameter.
 */
package com.meldavex.rx.messages.session;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The trace file is not valid.
 */
public class TraceFileInvalidError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_TraceFileInvalid";

    @NotNull private final String file;

    public TraceFileInvalidError(@NotNull final String file) {
        this.file = file;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[]{file};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final TraceFileInvalidError that = (TraceFileInvalidError) o;

        // Compares the file text exactly; equality also needs super.equals to agree.
        return file.equals(that.file);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A base hash of 1 and a file hash of 2 give 33.
        result = 31 * result + file.hashCode();
        return result;
    }
}
