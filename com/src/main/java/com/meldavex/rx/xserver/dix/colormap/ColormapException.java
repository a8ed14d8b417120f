/*
 * Carries one X protocol error from colormap operations: an ErrorCode, the pixel involved and a
 * message. Operations create it empty with Success and call setFirstError as problems appear, so
 * only the first one sticks. They then check isError and throw it, and generateErrorFor later
 * turns it into an ErrorException.
 */
package com.meldavex.rx.xserver.dix.colormap;

import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import org.jetbrains.annotations.NotNull;

public class ColormapException extends Exception {
    @NotNull
    private ErrorCode errorCode;
    /**
     * Stored as a long; generateErrorFor narrows it to int.
     */
    private long pixelInError;
    @NotNull
    private String message;

    /**
     * Success marks the "no error yet" state, which lets setFirstError record the first real
     * error.
     */
    public ColormapException() {
        this("", ErrorCode.Success, 0);
    }

    public ColormapException(String message, ErrorCode error) {
        this(message, error, 0);
    }

    public ColormapException(@NotNull String message, @NotNull ErrorCode error, long pixelInError) {
        super();
        errorCode = error;
        this.pixelInError = pixelInError;
        this.message = message;
    }

    @NotNull
    public ErrorCode getErrorCode() {
        return errorCode;
    }

    @Override
    @NotNull
    public String getMessage() {
        return message;
    }

    public long getPixelInError() {
        return pixelInError;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ColormapException that = (ColormapException) o;

        return pixelInError == that.pixelInError && errorCode == that.errorCode && message.equals(that.message);

    }

    @Override
    public int hashCode() {
        int result = errorCode.hashCode();
        // Folds the long's high and low halves together before mixing, so both halves affect the
        // hash.
        result = 31 * result + (int) (pixelInError ^ (pixelInError >>> 32));
        result = 31 * result + message.hashCode();
        return result;
    }

    public boolean isError() {
        return errorCode != ErrorCode.Success;
    }

    /**
     Records the error only if no error has been recorded yet

     @param errval    Error code
     @param pixel     Pixel that the error occurred on
     */
    public void setFirstError(@NotNull ErrorCode errval, long pixel) {
        // Later calls are ignored once a code is set. Only BadValue, BadAccess and BadAlloc get a
        // message; any other code, including Success, throws IllegalStateException. The BadValue
        // message omits the pixel.
        if (errorCode == ErrorCode.Success) {
            errorCode = errval;
            pixelInError = pixel;
            switch (errval) {
                case BadValue:
                    message = "Invalid pixel value";
                    break;
                case BadAccess:
                    message = "Pixel not allocated (" + pixelInError + ")";
                    break;
                case BadAlloc:
                    message = "Pixel cannot be allocated (" + pixelInError + ")";
                    break;
                default:
                    throw new IllegalStateException("ColormapException does not contain an expected ErrorCode value");
            }
        }
    }

    /**
     Throws the proper error for the contained error code

     @throws ErrorException always
     */
    public void generateErrorFor() throws ErrorException {
        // Codes that require a bad-value field pass the pixel narrowed to int; the others throw
        // without it.
        if (getErrorCode().isBadValueRequired()) {
            throw new ErrorException(getMessage(), getErrorCode(), (int) getPixelInError());
        }
        else {
            throw new ErrorException(getMessage(), getErrorCode());
        }
    }
}
