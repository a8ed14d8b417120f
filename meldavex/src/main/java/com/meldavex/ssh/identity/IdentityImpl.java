package com.meldavex.ssh.identity;

import com.meldavex.security.keyfile.InvalidKeyEncodingException;
import com.meldavex.security.keyfile.InvalidPasswordException;
import com.meldavex.security.util.KeyLength;
import com.meldavex.ssh.exception.LocalDisconnectException;
import com.meldavex.ssh.security.InvalidSignatureEncodingException;
import com.meldavex.ssh.security.SshCertificate;
import com.meldavex.ssh.security.SshPublicKey;
import com.meldavex.ssh.security.SshSignature;
import com.meldavex.ssh.util.Pk_RXSSH;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of Identity. This is just a convenience wrapper around an SshPublicKey.
 */
class IdentityImpl implements Identity
{
    private final String name;
    private final List supportedAlgorithms;
    private String selectedAlgorithm;
    private final SshPublicKey sshPublicKey;
    private final PrivateKeyOps privateKeyOps;
    
    /**
     * Create an identity wrapper around the specified SshPublicKey.
     * @param name The name of the identity
     * @param sshPublicKey The SSH public key
     * @param privateKeyOps The PrivateKeyOps object to use for private key operations
     */
    IdentityImpl(String name, SshPublicKey sshPublicKey, PrivateKeyOps privateKeyOps)
    {
        this.name = name;
        this.sshPublicKey=sshPublicKey;
        this.privateKeyOps = privateKeyOps;
        supportedAlgorithms = new ArrayList();
        String standardAlg = this.sshPublicKey.getType();
        if(standardAlg.indexOf("rsa") != -1) {
            if(this.sshPublicKey instanceof SshCertificate) {
                // X509v3/RSA
                if(KeyLength.getLength(sshPublicKey.getPublicKey()) >= 2048) {
                    supportedAlgorithms.add(Pk_RXSSH.X509V3_RSA_SHA256);
                } 
                supportedAlgorithms.add(Pk_RXSSH.X509V3_SIGN_RSA);
                supportedAlgorithms.add(Pk_RXSSH.X509V3_SSH_RSA);
            } else {
                // SSH RSA
                supportedAlgorithms.add(Pk_RXSSH.RSA_SHA512);
                supportedAlgorithms.add(Pk_RXSSH.RSA_SHA256);
                supportedAlgorithms.add(Pk_RXSSH.SSH_RSA_SHA256_ATM);
                supportedAlgorithms.add(Pk_RXSSH.SSH_RSA);
            }
            selectedAlgorithm = (String) supportedAlgorithms.get(0);
        } else if(standardAlg.indexOf("dss") != -1) {
            // SSH DSS
            if(this.sshPublicKey instanceof SshCertificate) {
                supportedAlgorithms.add(Pk_RXSSH.X509V3_SIGN_DSS);
                supportedAlgorithms.add(Pk_RXSSH.X509V3_SSH_DSS);
            } else {
                supportedAlgorithms.add(Pk_RXSSH.SSH_DSS);
            }
            selectedAlgorithm = (String) supportedAlgorithms.get(0);
        } else if (standardAlg.indexOf("ecdsa") != -1) {
            // SSH ECDSA
            supportedAlgorithms.add(Pk_RXSSH.SSH_ECDSA_256);
            supportedAlgorithms.add(Pk_RXSSH.SSH_ECDSA_384);
            supportedAlgorithms.add(Pk_RXSSH.SSH_ECDSA_521);
            selectedAlgorithm = supportedAlgorithms.contains(standardAlg) ? standardAlg : (String) supportedAlgorithms.get(0);
        }
    }
    
    public String getName() { 
        return name;
    }
    
    public List getSupportedAlgorithms() {
        return supportedAlgorithms;
    }
    
    public String getSelectedAlgorithm() {
        return selectedAlgorithm;
    }
    
    public boolean setAlgorithmName(String algorithm) {
        if(supportedAlgorithms.contains(algorithm)) {
            selectedAlgorithm=algorithm;
            return true;
        }
        return false;
    }
    
    public PublicKey getPublicKey() {
        return sshPublicKey.getPublicKey();
    }
    
    /**
     * Get the encoding of the SshPublicKey.
     */
    public byte[] getEncoded() {
        return sshPublicKey.getEncoded(getSelectedAlgorithm());
    }
    
    /**
     * Create an encoded signature using the private key.
     *
     * The returned bytes will be the full SSH encoding of the signature.
     *
     * The selected signature algorithm determines the hash algorithm used
     * and the type of signature to create.
     *
     * @param data The data to be signed
     * @param password Optional callback used to obtain the passphrase if the identity is passphrase protected.
     * @return The encoded signature or null if no signature was produced.
     * @throws InvalidPasswordException If the supplied passphrase is not valid for the identity.
     * @throws NoSuchAlgorithmException If a required algorithm is not available.
     * @throws InvalidKeyEncodingException If the identity contains a key or certificate with an unexpected encoding.
     * @throws InvalidKeySpecException If the KeySpec cannot be generated from the encoding found in the identity.
     * @throws InvalidKeyException If the key is invalid for the type of signature being created.
     * @throws SignatureException If there is an error creating the signature.
     * @throws InvalidSignatureEncodingException If there was an error creating the encoded SshSignature.
     */
    public byte[] sign(byte[] data,PassphraseCallback password)
        throws InvalidPasswordException,
        NoSuchAlgorithmException,
        InvalidKeyEncodingException,
        InvalidKeySpecException,
        InvalidKeyException,
        SignatureException,
        InvalidSignatureEncodingException,
        LocalDisconnectException {
        byte[] signature;
        String hashAlg = "SHA1";
        if(getSelectedAlgorithm().equals(Pk_RXSSH.SSH_RSA_SHA256_ATM) ||
           getSelectedAlgorithm().equals(Pk_RXSSH.X509V3_RSA_SHA256) ||
           getSelectedAlgorithm().equals(Pk_RXSSH.RSA_SHA256) ||
           getSelectedAlgorithm().equals(Pk_RXSSH.SSH_ECDSA_256)) {
            hashAlg="SHA256";
        } else if(getSelectedAlgorithm().equals(Pk_RXSSH.SSH_ECDSA_384)) {
            hashAlg="SHA384";
        } else if (getSelectedAlgorithm().equals(Pk_RXSSH.RSA_SHA512) ||
                    getSelectedAlgorithm().equals(Pk_RXSSH.SSH_ECDSA_521)) {
            hashAlg="SHA512";
        }
        signature = privateKeyOps.sign(data,hashAlg,password);
        // no raw signature produced, in which case return null
        signature = (signature != null) ? SshSignature.create(getSelectedAlgorithm(),signature).getEncoded() : null;
        return signature;
    }
}
