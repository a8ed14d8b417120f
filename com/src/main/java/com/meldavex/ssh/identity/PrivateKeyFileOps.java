/*
 * Signs data with a private key read from a PrivateKeyFile on every call to sign, naming the
 * signature algorithm from the caller's hash name and the key's own algorithm. The key is fetched,
 * then a Signature is obtained from the SecurityFactory, initialised, fed the data and finalised,
 * in that order. Both the Signature and the key go to SecurityCleaner in the finally block,
 * whether signing succeeds or throws.
 */
package com.meldavex.ssh.identity;

import com.meldavex.security.SecurityCleaner;
import com.meldavex.security.SecurityFactory;
import com.meldavex.security.keyfile.PrivateKeyFile;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

class PrivateKeyFileOps implements PrivateKeyOps
{
    private final SecurityFactory factory;
    private final PrivateKeyFile file;

    PrivateKeyFileOps( SecurityFactory factory,
                       PrivateKeyFile file )
    {
        this.factory = factory;
        this.file = file;
    }

    public byte[] sign( byte[] data,
                        String hashAlg,
                        PassphraseCallback callback )
        throws NoSuchAlgorithmException,
               InvalidKeySpecException,
               InvalidKeyException,
               SignatureException
    {
        Signature signer = null;
        PrivateKey privateKey = null;
        try
        {
            privateKey = file.getPrivateKey();

            // For hash "SHA256" and an "EC" key the name becomes "SHA256withECDSA", and an "RSA"
            // key gives "SHA256withRSA".
            signer = factory.getSignature( hashAlg + "with" + convertForECDSA(privateKey.getAlgorithm()) );
            signer.initSign( privateKey );
            signer.update( data );
            return signer.sign();
        }
        finally
        {
            SecurityCleaner.getInstance().clear( signer );
            SecurityCleaner.getInstance().clear( privateKey );
        }
    }

    /**
     * Maps "EC", compared without regard to case, to "ECDSA" so the combined name follows the
     * hashwithECDSA form; every other algorithm passes through unchanged.
     */
    private String convertForECDSA(String algorithm)
    {
        if ( "EC".equalsIgnoreCase(algorithm) )
        {
            return "ECDSA";
        }
        else
        {
            return algorithm;
        }
    }
}
