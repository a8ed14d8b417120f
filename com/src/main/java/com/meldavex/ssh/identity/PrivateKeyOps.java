package com.meldavex.ssh.identity;

import com.meldavex.security.keyfile.InvalidKeyEncodingException;
import com.meldavex.security.keyfile.InvalidPasswordException;
import com.meldavex.ssh.exception.LocalDisconnectException;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

/**
 * This interface contains methods for using a <code>PrivateKey</code> or encapsulated
 * <code>PrivateKey</code> such as from an encrypted key store.  This allows signing
 * to occur on systems where the private key is kept in a token device so that merely
 * getting the <code>PrivateKey</code> from the device may be difficult or impossible.
 */
public interface PrivateKeyOps
{
/**
 * Signs the <code>data</code> using the underlying <code>PrivateKey</code> with the
 * specified <code>hashAlg</code>.
 * @param data      The data to be signed.
 * @param hashAlg   The hashing algorithm to use for signing.  This is used in
 *                  combination with the underlying <code>PrivateKey</code> to create
 *                  a correct algorithm to sign with.
 * @param callback  The callback which, if specified, will be used to get a passphrase
 *                  to decrypt an encrypted key.
 * @return The signature.
 * @throws InvalidPasswordException     Thrown if <code>callback</code> fails to supply
 *                                      a password.
 * @throws NoSuchAlgorithmException     If the specified <code>hashAlg</code> is not
 *                                      supported.
 * @throws InvalidKeyEncodingException  If the decrypted key does not contain a valid
 *                                      private key.
 * @throws InvalidKeySpecException      If the decrypted key cannot be decoded into a
 *                                      key specification.
 * @throws InvalidKeyException          If the key is not a valid private key.
 * @throws SignatureException           If error occurred while actually signing <code>data</code>.
 */
    public byte[] sign( byte[] data,
                        String hashAlg,
                        PassphraseCallback callback )
        throws InvalidPasswordException,
               NoSuchAlgorithmException,
               InvalidKeyEncodingException,
               InvalidKeySpecException,
               InvalidKeyException,
               SignatureException,
               LocalDisconnectException;
}
