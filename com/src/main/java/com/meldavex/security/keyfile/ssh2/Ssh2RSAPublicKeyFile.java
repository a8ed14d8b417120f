package com.meldavex.security.keyfile.ssh2;

import com.meldavex.security.SecurityFactory;
import com.meldavex.security.keyfile.FileHeader;
import com.meldavex.security.keyfile.openssh.SshEncodedPublicKeySpec;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

/** This class represents SSH2 RSA public key files.
 */
public final class Ssh2RSAPublicKeyFile extends Ssh2PublicKeyFile
{
	// ================================ STATIC METHODS ================================
	
    static public Ssh2RSAPublicKeyFile create(String comment, RSAPublicKey key)
    {
        // Builds a header whose only entry is the comment.
        FileHeader.Entry e = new FileHeader.Entry(COMMENT,comment);
        FileHeader header = new FileHeader(Arrays.asList(new Object[]{e}));
        return create(header,key);
    }

    
    /**
     * Same as above, but starts from a key spec instead of a key.
     */
    static public Ssh2RSAPublicKeyFile create(String comment, RSAPublicKeySpec keySpec)
    {
        FileHeader.Entry e = new FileHeader.Entry(COMMENT,comment);
        FileHeader header = new FileHeader(Arrays.asList(new Object[]{e}));
        return create(header,keySpec);
    }

    
    static public Ssh2RSAPublicKeyFile create(FileHeader fh, RSAPublicKey key)
    {
        // Only the modulus and public exponent are kept.
        RSAPublicKeySpec spec = new RSAPublicKeySpec(key.getModulus(),key.getPublicExponent());
        return new Ssh2RSAPublicKeyFile(fh,spec);
    }
	
	static public Ssh2RSAPublicKeyFile create(FileHeader fh, RSAPublicKeySpec keySpec)
	{
		return new Ssh2RSAPublicKeyFile(fh,keySpec);
	}
	
	
	// ================================ NON-PUBLIC FIELDS ================================
	
	private final RSAPublicKeySpec spec;

	
	// ================================ NON-PUBLIC CONSTRUCTORS ================================
	
	Ssh2RSAPublicKeyFile(FileHeader header, RSAPublicKeySpec spec)
	{
		super(header);
		this.spec = spec;
	}

	
	// ================================ PUBLIC METHODS ================================
	
	/** Returns a byte[] containing the file content.
	 * 
	 * @return A byte[] of the SSH encoded public key.
	 */
	@Override
	public byte[] getContent()
	{
		// Builds the SSH encoding from the spec on each call. Ssh2FileWriter wipes the returned
		// array, so it must not be shared between calls.
		return SshEncodedPublicKeySpec.create(spec).encode();
	}
	
	/** Returns this key as a KeySpec.
	 * 
	 * @return A KeySpec describing this key.
	 */
	@Override
	public KeySpec getPublicKeySpec()
	{
		return spec;
	}
	
	/** Returns a PublicKey representing this key.
	 * 
	 * @return A PublicKey object that represents this key.
	 * 
	 * @throws InvalidKeySpecException  This key cannot be converted using this KeyFactory.
	 * @throws NoSuchAlgorithmException  No RSA key factory is available.
	 */
	@Override
	public PublicKey getPublicKey() throws NoSuchAlgorithmException, InvalidKeySpecException
	{
		KeyFactory fact = SecurityFactory.getInstance().getKeyFactory("RSA");
		// Throws NoSuchAlgorithmException if no RSA KeyFactory is available, and
		// InvalidKeySpecException if the spec's values are rejected.
		return fact.generatePublic(getPublicKeySpec());
	}
}
