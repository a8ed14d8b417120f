/*
 * Builds concrete RSA, DSS or ECDSA signature objects, either from an SSH wire encoding (decode)
 * or from a type name plus raw signature bytes (create). Both paths pick the subclass by matching
 * the type string against fixed name lists. DSS data can go through createDSS, which reads a DER
 * sequence of two integers and sizes each to exactly 20 bytes. Bad input surfaces as
 * InvalidSignatureEncodingException.
 */
package com.meldavex.ssh.security;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.Message;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

/**
 * An SshSignature is the specific calculated signature based on
 * a data exchange with a specific signing algorithm.  This signature
 * subclass is tied to a specific signature algorithm.
 */
public abstract class SshSignature
{
	private final String type;
	
	protected SshSignature(String type)
	{
	    this.type = type;
	}
	
	public final String getType()
	{
		return type;
	}
	
	public abstract byte[] getEncoded();
	
	public static SshSignature decode(byte[] encoded) throws InvalidSignatureEncodingException
	{
		try
		{
			SshBuffer buffer = new SshBuffer(encoded);

			// The encoding is read in order: the type name first, then one signature blob, which
			// each branch below reads.
			String type = Message.convertToString(buffer.getString());

			if (type.equals(RSA2048_SHA256))
			{
				byte[] signatureBlob = buffer.getString();
				// The name read as RSA2048_SHA256 is stored under the different name
				// x509v3-rsa2048-sha256.
				return new RSASignature("x509v3-rsa2048-sha256", signatureBlob);
			}
			else if (type.equals("ssh-rsa") ||
					type.equals("ssh-rsa-sha2-256@meldavex.com") ||
					type.equals("x509v3-sign-rsa") ||
					type.equals("rsa-sha2-512") ||
					type.equals("rsa-sha2-256"))
			{
				byte[] signatureBlob = buffer.getString();
				return new RSASignature(type, signatureBlob);
			}
			else if (type.equals("ssh-dss") ||
					type.equals("x509v3-sign-dss"))
			{
				byte[] signatureBlob = buffer.getString();
				// try to detect a dss_signature_blob encoded in a DER encoded ASN.1 sequence
				if(signatureBlob.length > 40)
				{
					ByteArrayInputStream in = new ByteArrayInputStream(signatureBlob);
					ASN1InputStream derIn = new ASN1InputStream(in);
					return createDSS(type, derIn);
				}
				else if(signatureBlob.length == 40)
				{
					// have the traditional ssh dss signature, which is 2 integers of 20 bytes encoded in 40 bytes
					byte[] r = new byte[20];
					System.arraycopy(signatureBlob, 0, r, 0, 20);
					byte[] s = new byte[20];
					System.arraycopy(signatureBlob, 20, s, 0, 20);
					
					
					return new DSSSignature(type, r, s);
				}
				else
				{
					// Blobs shorter than 40 bytes, including empty ones, fail here.
					throw new InvalidSignatureEncodingException("Invalid length for dss_signature_blob: " + signatureBlob.length);
				}
			
			}
			else if(type.equals("ecdsa-sha2-nistp521") ||
					type.equals("ecdsa-sha2-nistp384") ||
					type.equals("ecdsa-sha2-nistp256"))
			{
				byte[] signatureBlob = buffer.getString();
				// The ECDSA blob is not parsed here; it is wrapped in its own buffer and passed
				// on.
				return new ECDSASignature(type, new SshBuffer(signatureBlob));
			}
			else
			{
				// This subclass lets callers tell an unknown type from a malformed encoding while
				// still catching both as InvalidSignatureEncodingException.
				throw new UnsupportedSignatureEncodingException("Invalid signature type: " + type);
			}

		}
		catch (BufferUnderflowException e)
		{
			// Reading past the end of a truncated encoding is reported as an invalid encoding.
			throw new InvalidSignatureEncodingException("Invalid SSH signature encoding", e);
		}

	}
	
	/**
	 * Takes the bare signature without the SSH type prefix. DSS input must always be DER here,
	 * since the 40-byte raw form is not accepted. An unknown type throws the base exception, not
	 * the unsupported subclass.
	 */
	public static SshSignature create(String type, byte[] signature) throws InvalidSignatureEncodingException
	{
		if(type.equals("rsa-sha2-512") ||
				type.equals("rsa-sha2-256") ||
				type.equals("ssh-rsa") ||
				type.equals("ssh-rsa-sha2-256@meldavex.com")||
				type.equals("x509v3-sign-rsa")||
				type.equals("x509v3-rsa2048-sha256")||
				type.equals("x509v3-ssh-rsa"))
		{
			return new RSASignature(type, signature);
		}
		else if(type.equals("ssh-dss") ||
				type.equals("x509v3-sign-dss")||
				type.equals("x509v3-ssh-dss"))
		{
			ByteArrayInputStream in = new ByteArrayInputStream(signature);
			ASN1InputStream derIn = new ASN1InputStream(in);
			return createDSS(type, derIn);
		}
		else if(type.equals("ecdsa-sha2-nistp521") ||
				type.equals("ecdsa-sha2-nistp384") ||
				type.equals("ecdsa-sha2-nistp256"))
		{
			// ECDSA input here is parsed as a DER sequence, not as an SSH buffer as in decode.
			return new ECDSASignature(type, DERSequence.getInstance(signature));
		}
		
		throw new InvalidSignatureEncodingException("Invalid signature type: " + type);
	}
	
    private static DSSSignature createDSS(String type, ASN1InputStream in) throws InvalidSignatureEncodingException
    {
    	// the der encoded bytes that contain 2 ASN1 Integers that we need to read
    	try
    	{
	    	// Only the first object in the stream is read, and anything that is not a sequence
	    	// fails the cast.
	    	ASN1Sequence sequence = (ASN1Sequence)in.readObject();
	    	Enumeration<?> e = sequence.getObjects();
	    	
	    	byte[] r = ((ASN1Integer)e.nextElement()).getValue().toByteArray();
	    
	    	// Sizes r to 20 bytes. A 21-byte value that starts with a zero drops that byte. A
	    	// shorter value is left-padded with zeros, so 18 bytes land at offsets 2 to 19. Any
	    	// other length is rejected.
	    	if(r.length == 21 && r[0] == 0)
	    	{
	    		byte[] temp = new byte[20];
	    		System.arraycopy(r, 1, temp, 0, 20);
	    		r = temp;
	    	}
	    	else if(r.length < 20)
	    	{
	    		byte[] temp = new byte[20];
	    		System.arraycopy(r, 0, temp, 20 - r.length, r.length);
	    		r = temp;
	    	}
	    	else if(r.length != 20)
	    	{
	    		throw new InvalidSignatureEncodingException("Invalid length for DSA signature r: " + r.length);
	    	}
	    	
	    	// Gets the same 20-byte sizing as r.
	    	byte[] s = ((ASN1Integer)e.nextElement()).getValue().toByteArray();
	    	
	    	if(s.length == 21 && s[0] == 0)
	    	{
	    		byte[] temp = new byte[20];
	    		System.arraycopy(s, 1, temp, 0, 20);
	    		s = temp;
	    	}
	    	else if(s.length < 20)
	    	{
	    		byte[] temp = new byte[20];
	    		System.arraycopy(s, 0, temp, 20 - s.length, s.length);
	    		s = temp;
	    	}
	    	else if(s.length != 20)
	    	{
	    		throw new InvalidSignatureEncodingException("Invalid length for DSA signature s: " + s.length);
	    	}
	    	
	    	return new DSSSignature(type, r, s);
    	}
    	catch(NoSuchElementException e)
    	{
    		// A sequence with fewer than two elements ends up here.
    		throw new InvalidSignatureEncodingException(e);
    	}
    	catch(ClassCastException e)
    	{
    		// Raised when an element is not an ASN1Integer.
    		throw new InvalidSignatureEncodingException(e);
    	}
    	catch(IOException e)
    	{
    		throw new InvalidSignatureEncodingException(e);
    	}
    }
    
    public abstract byte[] getSignature() throws IOException;

	/**
	 * The wire name that decode checks first.
	 */
	protected static final String RSA2048_SHA256		= "rsa2048-sha256";
}
