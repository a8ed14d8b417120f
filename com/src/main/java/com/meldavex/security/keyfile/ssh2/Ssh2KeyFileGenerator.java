package com.meldavex.security.keyfile.ssh2;

import com.meldavex.security.SecurityCleaner;
import com.meldavex.security.SecurityFactory;
import com.meldavex.security.keyfile.FileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/** This class can be used to generate a pair of SSH2 key files.
 */
public class Ssh2KeyFileGenerator
{
	// ================================ STATIC METHODS ================================
	
	/** This methods generates a public and private key pair and writes out
	 * the public key to a file named by privateKeyFileName + ".pub"
	 * 
	 * @param algorithm  The algorithm used to generate the keys.
	 * @param keySize  The size of key you would like to use.
	 * @param privateKeyFileName  The name of the private key file.
	 * 
	 * @throws NoSuchAlgorithmException  The requested algorithm is invalid.
	 * @throws IOException  The key files were not able to write out.
	 */
	public static void generate(String algorithm, int keySize, String privateKeyFileName) throws IOException, NoSuchAlgorithmException
	{
		File privateKeyFile = new File(privateKeyFileName);
		// Each erase flag is true only between opening its file and the flushes succeeding. Any
		// failure in that window deletes the partly written key file.
		boolean erasePrivateKeyFile = false;
		File publicKeyFile = new File(privateKeyFileName+".pub");
		boolean erasePublicKeyFile = false;
		FileOutputStream privateOut = null;
		FileOutputStream publicOut = null;
		try
		{
			privateOut = new FileOutputStream(privateKeyFile);
			erasePrivateKeyFile = true;
			publicOut = new FileOutputStream(publicKeyFile);
			erasePublicKeyFile = true;
			generate(algorithm,keySize,publicOut,privateOut);
			privateOut.flush();
			publicOut.flush();
			// Cleared only after both streams flush. Later close failures are ignored and leave
			// both files in place.
			erasePrivateKeyFile = false;
			erasePublicKeyFile = false;
		}
		finally
		{
			if (privateOut != null)
			{
				try { privateOut.close(); }
				catch(IOException ioe) { }
			}
			// The stream is closed before its file is deleted.
			if (erasePrivateKeyFile)
				privateKeyFile.delete();
			if (publicOut != null)
			{
				try { publicOut.close(); }
				catch(IOException ioe) { }
			}
			if (erasePublicKeyFile)
				publicKeyFile.delete();
		}
	}


	/** This methods generates a public and private key pair and writes out
	 * both key files to the given output streams.
	 * 
	 * @param algorithm  The algorithm used to generate the keys.
	 * @param keySize  The size of key you would like to use.
	 * @param publicKeyOut  The stream that the public key file will be writen to.
	 * @param privateKeyOut  The stream that the private key file will be writen to.
	 * 
	 * @throws NoSuchAlgorithmException  The requested algorithm is invalid.
	 * @throws IOException  The key files were not able to write out.
	 */
	public static void generate(String algorithm, int keySize, OutputStream publicKeyOut, OutputStream privateKeyOut) throws NoSuchAlgorithmException, IOException
	{
		KeyPairGenerator kpairgen = null;
		KeyPair kpair = null;
		try
		{
            kpairgen = SecurityFactory.getInstance().getKeyPairGenerator(algorithm);
			kpairgen.initialize(keySize);
			kpair = kpairgen.generateKeyPair();
			
			// For keySize 2048 and algorithm "rsa", the comment starts "2048-bit RSA ", followed
			// by the current date and time in the default locale's short format.
			DateFormat dft = new SimpleDateFormat();
        	String today = dft.format(new Date());
        	String comment = Integer.toString(keySize) + "-bit " + algorithm.toUpperCase() + " " + today;
        	FileHeader header = new FileHeader(new FileHeader.Entry("Comment",comment));
			
			// Both files share one header. The public file is written first, so if it fails,
			// nothing has been written to the private stream.
			Ssh2PublicKeyFile.create(header,kpair.getPublic()).write(publicKeyOut);
			Ssh2PrivateKeyFile.create(header,kpair.getPrivate()).write(privateKeyOut);
		}
		finally
		{
			// The generator and the pair are cleared whether or not generation and writing
			// succeed.
			SecurityCleaner.getInstance().clear(kpairgen);
			SecurityCleaner.getInstance().clear(kpair);
		}
	}
}
