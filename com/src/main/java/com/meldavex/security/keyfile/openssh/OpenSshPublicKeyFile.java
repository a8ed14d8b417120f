package com.meldavex.security.keyfile.openssh;

import com.meldavex.security.UnexpectedSecurityException;
import com.meldavex.security.keyfile.InvalidKeyEncodingException;
import com.meldavex.security.keyfile.InvalidKeyFileException;
import com.meldavex.security.keyfile.PublicKeyFile;
import com.meldavex.security.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.PublicKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.KeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * Abstract implementation of an OpenSSH public key file.
 *
 * Manages the reading of the singular line used to hold an OpenSSH public key,
 * as well as specifying the required function implementations for a PublicKeyFile.
 *
 * In OpenSSH, the public key is encoded in a single line as follows:
 *	  <type> <key material> <optional comment>
 *
 * The following types are supported:
 *	  ssh-rsa
 *	  ssh-dss
 *	  ecdsa-sha2-nistp<size>
 */
public abstract class OpenSshPublicKeyFile
	implements PublicKeyFile
{
	private final String type;
	private final String comment;

	/**
	 * Reads an OpenSSH public key file from an input stream.
	 *
	 * @param input An InputStream to a file containing an OpenSSH public key file.
	 * @return The loaded OpenSSH public key file.
	 */
	public static OpenSshPublicKeyFile read(final InputStream input)
		throws IOException, InvalidKeyFileException, InvalidKeyEncodingException
	{
		// Only the first line is read, and anything after it is ignored. Bytes are decoded with
		// the platform default charset.
		final BufferedReader reader = new BufferedReader(new InputStreamReader(input));
		String line = reader.readLine();
		//attempt to parse the file
		String[] values = new String[0];

		// Empty input gives a null first line, which leaves values empty so the length check below
		// rejects it.
		if (line != null)
			values = line.split(" ", 3);//maxnum to stop at 3, everything after is one significant val

		// A type and a Base64 body are required, and the comment is optional. Fields are split on
		// single spaces, and the limit of 3 keeps spaces inside the comment. Example: "ssh-rsa
		// AAAA... my key" gives the comment "my key".
		if (values.length < 2)
			throw new InvalidKeyFileException("Invalid OpenSSH public key file");

		final String type = values[0];

		byte[] b64keyRaw = values[1].getBytes("UTF-8");
		byte[] decodedKey;

		try
		{
			// A malformed Base64 body surfaces from the decoder as IndexOutOfBoundsException and
			// is reported as an invalid file.
			decodedKey = Base64.fromBase64(b64keyRaw);
		}
		catch (IndexOutOfBoundsException e)
		{
			//malformed public key
			throw new InvalidKeyFileException("Invalid OpenSSH public key file", e);
		}

		// The key itself comes from the decoded body. The text type in values[0] is only used to
		// pick a branch and check that the body's key kind matches it.
		final KeySpec spec = SshEncodedPublicKeySpec.create(decodedKey).getPublicKeySpec();
		final String comment = values.length > 2 ? values[2] : null;
		final String invalidKeyErrorMessage = "Invalid key type for " + type + " OpenSSH public key file";

		if ("ssh-rsa".equals(type))
		{
			if (!(spec instanceof RSAPublicKeySpec))
				throw new InvalidKeyFileException(invalidKeyErrorMessage);

			return new OpenSshRSAPublicKeyFile((RSAPublicKeySpec)spec, comment);

		}
		else if ("ssh-dss".equals(type))
		{
			if (!(spec instanceof DSAPublicKeySpec))
				throw new InvalidKeyFileException(invalidKeyErrorMessage);

			return new OpenSshDSAPublicKeyFile((DSAPublicKeySpec)spec, comment);

		}
		else if (type.contains(SshEncodedPublicKeySpec.SSH_ECDSA))
		{
			if (!(spec instanceof ECPublicKeySpec))
				throw new InvalidKeyFileException(invalidKeyErrorMessage);

			// For ECDSA the stored type is rebuilt from the curve's field size rather than copied
			// from values[0].
			return OpenSshECDSAPublicKeyFile.create((ECPublicKeySpec)spec, comment);
		}
		else {

			throw new InvalidKeyFileException("Unsupported OpenSSH key file type: " + type);

		}
	}

	/**
	 * Creates an OpenSSH public key file using the given key and comment.
	 *
	 * @param key   The public key to be stored in the OpenSSH format.
	 * @param comment   The comment for the file.
	 * @return the new OpenSshPublicKeyFile
	 */
	public static OpenSshPublicKeyFile create(final PublicKey key, final String comment)
	{
		// Dispatch is on the JCA algorithm name. The cast assumes the key implements the matching
		// interface.
		if (key.getAlgorithm().equals("RSA"))
		{
			return OpenSshRSAPublicKeyFile.create((RSAPublicKey) key, comment);
		}
		else if (key.getAlgorithm().equals("DSA"))
		{
			return OpenSshDSAPublicKeyFile.create((DSAPublicKey) key, comment);
		}
		else if (key.getAlgorithm().equals("EC"))
		{
			return OpenSshECDSAPublicKeyFile.create((ECPublicKey) key, comment);
		}
		else
		{
			throw new UnexpectedSecurityException("Unknown key algorithm: " + key.getAlgorithm());
		}
	}

	/**
	 * Creates an OpenSshPublicKeyFile with the given fields.
	 *
	 * @param type The SSH encoded type string associated with the key stored in this file.
	 * @param comment The comment for the file.
	 */
	protected OpenSshPublicKeyFile(final String type, final String comment)
	{
		this.type = type;
		this.comment = comment;
	}

	/**
	 * @return ssh-rsa, ssh-dss, etc. or other custom values
	 */
	public String getType()
	{
		return this.type;
	}

	/**
	 * @return get the decoded key body as bytes
	 */
	public abstract byte[] getContent();

	/**
	 * @return The comment for this file, or null if there is none.
	 */
	public String getComment()
	{
		return this.comment;
	}

	/**
	 * Writes this OpenSshPublicKeyFile to an OutputStream.
	 *
	 * @param output An OutputStream to be written to
	 */
	@Override
	public void write(final OutputStream output)
	throws IOException
	{
		// Writes "<type> <base64>[ <comment>]", which is the single line read() parses. Type and
		// comment are written as UTF-8.
		final byte[] type = getType().getBytes("UTF-8");

		byte[] unencodedBody = getContent(); //getContent is a reference to the key interface

		// No trailing newline is written.
		byte[] encodedBody = Base64.toBase64(unencodedBody);
		byte[] comment = getComment() != null ? getComment().getBytes("UTF-8") : null;

		output.write(type);

		output.write(' ');

		output.write(encodedBody);

		// With no comment, no trailing space is written, so read() finds two values and returns a
		// null comment.
		if (comment != null)
		{
			output.write(' ');
			output.write(comment);
		}
	}
}
