package com.meldavex.security.keyfile.ssh2;

import com.meldavex.security.UnexpectedSecurityException;
import com.meldavex.security.keyfile.FileHeader;
import com.meldavex.security.keyfile.InvalidKeyEncodingException;
import com.meldavex.security.keyfile.InvalidKeyFileException;
import com.meldavex.security.keyfile.PrivateKeyFile;
import com.meldavex.security.keyfile.PrivateKeyInfo;

import java.security.PrivateKey;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;

import org.bouncycastle.asn1.ASN1Sequence;

/** This class represents SSH2 private key files.
 */
public abstract class Ssh2PrivateKeyFile extends Ssh2File implements PrivateKeyFile
{
	// ================================ STATIC METHODS ================================
	
	/**
	 * Creates a new Ssh2PrivateKeyFile from an existing "private key info" sequence
	 * 
	 * @param header  The header for the private key file
	 * @param seq  The encoded private key info sequence
	 * @return A private key file
	 * @throws InvalidKeyEncodingException
	 * @throws InvalidKeyFileException
	 */
	static public Ssh2PrivateKeyFile create(FileHeader header, ASN1Sequence seq) throws InvalidKeyFileException, InvalidKeyEncodingException
	{
        try
        {
    		// Only RSA CRT and DSA key specs are accepted. Any other decoded spec raises
    		// UnexpectedSecurityException.
    		KeySpec keySpec = PrivateKeyInfo.decode(seq);
    		if (keySpec instanceof RSAPrivateCrtKeySpec)
    		{
    			return new Ssh2RSAPrivateKeyFile(header,(RSAPrivateCrtKeySpec)keySpec);
    		}
            else if (keySpec instanceof DSAPrivateKeySpec)
            {
                return new Ssh2DSAPrivateKeyFile(header,(DSAPrivateKeySpec)keySpec);
            }
    		throw new UnexpectedSecurityException("Unexpected key spec: "+keySpec);
        }
        catch(IllegalArgumentException ie)
        {
        	throw new InvalidKeyFileException(ie);
        }
        catch(ClassCastException ce)
        {
        	throw new InvalidKeyFileException(ce);
        }
	}
	
	
	/**
     * Creates a new Ssh2PrivateKeyFile from a private key
     * 
     * @param header  The file header
     * @param key  The private key
     * @return A private key file
     */
    static public Ssh2PrivateKeyFile create(FileHeader header, PrivateKey key)
    {
        if ("RSA".equals(key.getAlgorithm()))
        {
            // The file stores every CRT parameter, so an RSA key without CRT values is rejected
            // rather than written partially.
            if (key instanceof RSAPrivateCrtKey)
            {
                return Ssh2RSAPrivateKeyFile.create(header,(RSAPrivateCrtKey)key);
            }
            throw new UnexpectedSecurityException("RSA private key is not an RSA private CRT key.");
        }
        else if ("DSA".equals(key.getAlgorithm()))
        {
            // A key that reports "DSA" but does not implement DSAPrivateKey throws
            // ClassCastException here.
            return Ssh2DSAPrivateKeyFile.create(header,(DSAPrivateKey)key);
        }
        throw new UnexpectedSecurityException("Unknown key algorithm: "+key.getAlgorithm());
    }

	
	// ================================ NON-PUBLIC CONSTRUCTORS ================================
	
	Ssh2PrivateKeyFile(FileHeader header)
	{
		// Every private key subclass writes these same markers, whatever its key type.
		super("---- BEGIN SSH2 ENCRYPTED PRIVATE KEY ----",header,"---- END SSH2 ENCRYPTED PRIVATE KEY ----");
	}
}
