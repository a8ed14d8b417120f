package com.meldavex.security.keyfile.ssh2;

import com.meldavex.security.SecurityFactory;
import com.meldavex.security.keyfile.FileHeader;
import com.meldavex.security.keyfile.PrivateKeyInfo;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;

/** This class represents SSH2 RSA private key files.
 */
public final class Ssh2RSAPrivateKeyFile extends Ssh2PrivateKeyFile
{
	// ================================ STATIC METHODS ================================
    
    static public Ssh2RSAPrivateKeyFile create(FileHeader fh, RSAPrivateCrtKey key)
    {
        // Copies all eight CRT values into a spec, so the file keeps no reference to the key
        // object.
        RSAPrivateCrtKeySpec spec = new RSAPrivateCrtKeySpec(key.getModulus(),
                                                             key.getPublicExponent(),
                                                             key.getPrivateExponent(),
                                                             key.getPrimeP(),
                                                             key.getPrimeQ(),
                                                             key.getPrimeExponentP(),
                                                             key.getPrimeExponentQ(),
                                                             key.getCrtCoefficient());
        return new Ssh2RSAPrivateKeyFile(fh,spec);
    }
	
	/**
	 * The spec is stored as given, without any check of its values.
	 */
	static public Ssh2RSAPrivateKeyFile create(FileHeader fh, RSAPrivateCrtKeySpec keySpec)
	{
		return new Ssh2RSAPrivateKeyFile(fh,keySpec);
	}
	
	
	// ================================ NON-PUBLIC FIELDS ================================
	
	private final RSAPrivateCrtKeySpec spec;

	
	// ================================ NON-PUBLIC CONSTRUCTORS ================================
	
	Ssh2RSAPrivateKeyFile(FileHeader header, RSAPrivateCrtKeySpec spec)
	{
		super(header);
		this.spec = spec;
	}

	
	// ================================ PUBLIC METHODS ================================
	
	/** Returns a byte[] containing the file content.
	 * 
	 * @return A byte[] of DER encoded private key info.
     * @throws IOException 
	 */
	@Override
	public byte[] getContent() throws IOException
	{
		// Ssh2FileWriter wipes the array it gets from getContent. This must return a new array on
		// every call, or the wipe would destroy later output.
		return PrivateKeyInfo.encode(spec).getEncoded("DER");
	}
	
	/** Returns this key as a KeySpec.
	 * 
	 * @return A KeySpec describing this key.
	 */
	@Override
	public KeySpec getPrivateKeySpec()
	{
		// Returns the stored spec itself, not a copy.
		return spec;
	}
	
	/** Returns a PrivateKey representing this key.
	 * 
	 * @return A PrivateKey object that represents this key.
	 * 
	 * @throws NoSuchAlgorithmException  No RSA key factory is available.
	 * @throws InvalidKeySpecException  This key cannot be converted using this KeyFactory.
	 */
	@Override
	public PrivateKey getPrivateKey() throws NoSuchAlgorithmException, InvalidKeySpecException
	{
		// Looks up a fresh RSA KeyFactory on each call. Throws NoSuchAlgorithmException if no
		// provider offers RSA.
		KeyFactory fact = SecurityFactory.getInstance().getKeyFactory("RSA");
		return fact.generatePrivate(spec);
	}
}
