/*
 * Checked exception whose four constructors each pass their message and cause straight to
 * Exception unchanged.
 */
package com.meldavex.ssh.security;

public class InvalidSignatureEncodingException extends Exception
{
    public InvalidSignatureEncodingException() {
    }
 
    public InvalidSignatureEncodingException(String message) {
        super(message);
    }
 
    public InvalidSignatureEncodingException(Throwable cause) {
        super(cause);
    }
 
    public InvalidSignatureEncodingException(String message, Throwable cause) {
        super(message, cause);
    }
}
