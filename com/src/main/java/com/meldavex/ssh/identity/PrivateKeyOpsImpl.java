/*
 * Signs data with a PrivateKey held in memory, using the same name building and call order as
 * PrivateKeyFileOps. The key given at construction is reused for every call, and only the per-call
 * Signature is passed to SecurityCleaner, so the key stays available for later signatures.
 */
package com.meldavex.ssh.identity;

import com.meldavex.security.SecurityCleaner;
import com.meldavex.security.SecurityFactory;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;

class PrivateKeyOpsImpl implements PrivateKeyOps
{
    private final SecurityFactory factory;
    private final PrivateKey privateKey;

    PrivateKeyOpsImpl( SecurityFactory factory,
                       PrivateKey privateKey )
    {
        this.factory = factory;
        this.privateKey = privateKey;
    }

    public byte[] sign( byte[] data,
                        String hashAlg,
                        PassphraseCallback callback )
        throws NoSuchAlgorithmException,
               InvalidKeyException,
               SignatureException
    {
        Signature signer = null;
        try
        {
            // With hash "SHA1" and an "ec" key this asks the factory for "SHA1withECDSA", because
            // the match ignores case.
            signer = factory.getSignature( hashAlg + "with" + convertForECDSA(privateKey.getAlgorithm()) );
            signer.initSign( privateKey );
            signer.update( data );
            return signer.sign();
        }
        finally
        {
            SecurityCleaner.getInstance().clear( signer );
        }
    }

    /**
     * Only "EC" in any case is rewritten; names such as "RSA" or "DSA" are returned as given.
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
