/*
 * Signals an unrecognised signature type name, as thrown by SshSignature.decode. Because it
 * extends InvalidSignatureEncodingException, handlers for bad encodings also catch it.
 */
package com.meldavex.ssh.security;

/**
 * <code>UnsupportedSignatureEncodingException</code> is thrown when
 * a signature type is not supported.
 */
public class UnsupportedSignatureEncodingException 
	extends InvalidSignatureEncodingException 
{

	public UnsupportedSignatureEncodingException()
	{
		super();
	}

	public UnsupportedSignatureEncodingException(String message)
	{
		super(message);
	}

	public UnsupportedSignatureEncodingException(Throwable cause)
	{
		super(cause);
	}

	public UnsupportedSignatureEncodingException(String message,
			Throwable cause)
	{
		super(message, cause);
	}
}
