package com.meldavex.security.keyfile.pem;

import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/**
 * A DSAKeyPairSpec contains specifications for a DSA public / private key pair
 * 
 * 
 */
@Deprecated
public final class DSAKeyPairSpec {
    /**
     * Neither spec is copied or checked against the other. EncodedDSAPrivateKeySpec.encode takes
     * p, q, g and x from the private spec and only y from the public spec.
     */
    private final DSAPublicKeySpec publicKeySpec;
    private final DSAPrivateKeySpec privateKeySpec;
    
    /**
     * Create a new DSAKeyPairSpec
     * 
     * @param publicKeySpec the public key spec
     * @param privateKeySpec the private key spec
     */
    public DSAKeyPairSpec(DSAPublicKeySpec publicKeySpec, DSAPrivateKeySpec privateKeySpec) {
        this.publicKeySpec = publicKeySpec;
        this.privateKeySpec = privateKeySpec;
    }
    
    /**
     * Get the public key spec
     * 
     * @return the public key spec
     */
    public DSAPublicKeySpec getPublicKeySpec() {
        return publicKeySpec;
    }
    
    /**
     * Get the private key spec
     * 
     * @return the private key spec
     */
    public DSAPrivateKeySpec getPrivateKeySpec() {
        return privateKeySpec;
    }
}
