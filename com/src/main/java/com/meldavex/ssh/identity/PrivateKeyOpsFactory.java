package com.meldavex.ssh.identity;

import com.meldavex.security.SecurityFactory;
import com.meldavex.security.keyfile.EncryptedPrivateKeyFile;
import com.meldavex.security.keyfile.PrivateKeyFile;

import java.security.PrivateKey;

/**
 * A factory class for creating <code>PrivateKeyOps</code> instances.
 */
public class PrivateKeyOpsFactory
{
    /**
     * Shared by every PrivateKeyOps this factory creates.
     */
    private final SecurityFactory factory;

/**
 * Constructs the factory which will use <code>SecurityFactory.getInstance()</code>
 * for providing security operations.
 */
    public PrivateKeyOpsFactory()
    {
        // Uses the process-wide SecurityFactory.
        this( SecurityFactory.getInstance() );
    }

/**
 * Constructs the factory which will use the specified <code>factory</code> for
 * providing security operations.
 */
    public PrivateKeyOpsFactory( SecurityFactory factory )
    {
        this.factory = factory;
    }

/**
 * Constructs a <code>PrivateKeyOps</code> instance which will use the specified
 * <code>privateKey</code> for performing operations.
 */
    public PrivateKeyOps create( PrivateKey privateKey )
    {
        // The key is held for the life of the returned object and is not cleared after signing, so
        // it stays usable for later calls.
        return new PrivateKeyOpsImpl( factory, privateKey );
    }

/**
 * Constructs a <code>PrivateKeyOps</code> instance which will use the provided
 * <code>file</code> for performing operations. No attempt will be made to decrypt
 * <code>file</code>.
 */
    public PrivateKeyOps create( PrivateKeyFile file )
    {
        // The returned object reads the key from the file again on each sign call.
        return new PrivateKeyFileOps( factory, file );
    }

/**
 * Constructs a <code>PrivateKeyOps</code> instance which will use the provided
 * <code>file</code> for performing operations. The returned instance will make
 * use of <code>PassphraseCallback</code> to decrypt <code>file</code> when the
 * private key is needed.
 */
    public PrivateKeyOps create( EncryptedPrivateKeyFile file )
    {
        // Decryption is left to the returned object, which asks the callback when a key is needed.
        return new EncryptedPrivateKeyFileOps( factory, file );
    }
}
