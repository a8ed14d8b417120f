package com.meldavex.rx.launcher;

/**
 * Thrown when an application can not go on. The code is the exit code that the
 * launcher passes to System.exit.
 *
 */
public class FatalApplicationException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int code;

    public FatalApplicationException(int code, String message) {
        super(message);
        this.code = code;
    }

    public FatalApplicationException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
