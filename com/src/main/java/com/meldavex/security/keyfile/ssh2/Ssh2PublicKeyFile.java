package com.meldavex.security.keyfile.ssh2;

import com.meldavex.security.UnexpectedSecurityException;
import com.meldavex.security.keyfile.FileHeader;
import com.meldavex.security.keyfile.InvalidKeyEncodingException;
import com.meldavex.security.keyfile.PublicKeyFile;
import com.meldavex.security.keyfile.openssh.SshEncodedPublicKeySpec;

import java.security.PublicKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.KeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

/** This class represents SSH2 public key files.
 */
public abstract class Ssh2PublicKeyFile extends Ssh2File implements PublicKeyFile
{
	// ================================ STATIC FIELDS ================================

	public static final String BEGIN_SSH2_PUBLIC_KEY = "---- BEGIN SSH2 PUBLIC KEY ----";
	public static final String END_SSH2_PUBLIC_KEY = "---- END SSH2 PUBLIC KEY ----";
    /**
     * Header key for the user comment. The writer emits it as Comment: "text".
     */
    public static final String COMMENT = "Comment";

	
	// ================================ STATIC METHODS ================================
	
	/** Creates an Ssh2PublicKeyFile from an existing RSA, DSA or EC public key file.
	 * 
	 * @param header  The file header.
	 * @param contents  An encoded public key.
	 * @return An Ssh2PublicKeyFile.
	 * 
	 * @throws InvalidKeyEncodingException  The key encoding is invalid.
	 */
	static public Ssh2PublicKeyFile create(FileHeader header, byte[] contents) throws InvalidKeyEncodingException
	{
		// The key type comes from the SSH encoding itself, not from the header.
		KeySpec keySpec = SshEncodedPublicKeySpec.create(contents).getPublicKeySpec();
		
		if (keySpec instanceof RSAPublicKeySpec)
		{
			return new Ssh2RSAPublicKeyFile(header,(RSAPublicKeySpec)keySpec);
		}
		if (keySpec instanceof DSAPublicKeySpec)
		{
			return new Ssh2DSAPublicKeyFile(header,(DSAPublicKeySpec)keySpec);
		}
        if (keySpec instanceof ECPublicKeySpec)
        {
            return new Ssh2ECDSAPublicKeyFile(header,(ECPublicKeySpec)keySpec);
        }
		
		// Any key type other than RSA, DSA or EC is reported as a bad encoding, which is a checked
		// exception.
		throw new InvalidKeyEncodingException("Unrecognized key specification: "+keySpec);
	}
	
    /** Creates an Ssh2PublicKeyFile from an existing public key.
     * 
     * @param comment  The user provided comment.
     * @param key  The existing public key.
     * @return An Ssh2PublicKeyFile.
     */
	static public Ssh2PublicKeyFile create(String comment, PublicKey key)
	{
        FileHeader.Entry e = new FileHeader.Entry(COMMENT,comment);
        // The header holds exactly one entry, the comment.
        FileHeader header = new FileHeader(Arrays.asList(new Object[]{e}));
        return create(header,key);
	}

	/** Creates an Ssh2PublicKeyFile from an existing public key.
	 * 
	 * @param header  The file header.
	 * @param key  The existing public key.
	 * @return An Ssh2PublicKeyFile.
	 */
	static public Ssh2PublicKeyFile create(FileHeader header, PublicKey key)
	{
        // Dispatches on the exact, case-sensitive JCA algorithm name, with "EC" mapped to the
        // ECDSA file. Each cast assumes the key implements the matching interface; otherwise it
        // throws ClassCastException.
        if ("RSA".equals(key.getAlgorithm()))
        {
            return Ssh2RSAPublicKeyFile.create(header,(RSAPublicKey)key);
        }
        else if ("DSA".equals(key.getAlgorithm()))
        {
            return Ssh2DSAPublicKeyFile.create(header,(DSAPublicKey)key);
        }
        else if ("EC".equals(key.getAlgorithm()))
        {
            return Ssh2ECDSAPublicKeyFile.create(header,(ECPublicKey)key);
        }
        // Unlike the byte-array overload, an unknown algorithm here is unchecked.
        throw new UnexpectedSecurityException("Unknown key algorithm: "+key.getAlgorithm());
	}

	
	// ================================ NON-PUBLIC CONSTRUCTORS ================================
	
	protected Ssh2PublicKeyFile(FileHeader header)
	{
		super(BEGIN_SSH2_PUBLIC_KEY,header,END_SSH2_PUBLIC_KEY);
	}
}
