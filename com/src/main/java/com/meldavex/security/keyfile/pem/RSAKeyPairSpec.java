package com.meldavex.security.keyfile.pem;

import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * An RSAKeyPairSpec contains specifications for an RSA public / private key pair
 * 
 * 
 */
@Deprecated
public final class RSAKeyPairSpec {
    /**
     * Neither spec is copied or checked against the other. PKCS1EncodedKeySpec.encode takes the
     * modulus and private values from the private spec and only e from the public spec.
     */
    private final RSAPublicKeySpec publicKeySpec;
    private final RSAPrivateKeySpec privateKeySpec;
    
    /**
     * Create a new RSAKeyPairSpec
     * 
     * @param publicKeySpec the public key spec
     * @param privateKeySpec the private key spec
     */
    public RSAKeyPairSpec(RSAPublicKeySpec publicKeySpec, RSAPrivateKeySpec privateKeySpec) {
        this.publicKeySpec = publicKeySpec;
        this.privateKeySpec = privateKeySpec;
    }
    
    /**
     * Get the public key spec
     * 
     * @return the public key spec
     */
    public RSAPublicKeySpec getPublicKeySpec() {
        return publicKeySpec;
    }
    
    /**
     * Get the private key spec
     * 
     * @return the private key spec
     */
    public RSAPrivateKeySpec getPrivateKeySpec() {
        return privateKeySpec;
    }
}
