package com.meldavex.security.cert;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;

/**
 * Contains object identifiers for the extended key usage extension
 */
public interface ExtendedKeyUsageObjectIdentifiers {
    /**
     * Identifier for the extended key usage extension.
     */
    public static final ASN1ObjectIdentifier anyExtendedKeyUsage = Extension.extendedKeyUsage;
       
    /** Identifies the the extended key purpose arc  */
    public static final ASN1ObjectIdentifier id_kp = new ASN1ObjectIdentifier(X509ObjectIdentifiers.id_pkix + ".3"); //$NON-NLS-1$
    
    /**
     * Each purpose is id_kp plus one arc, built by appending to the dotted string form of id_kp.
     * Arcs 5 to 7 have no constant here, so they display as raw oids.
     */
    public static final ASN1ObjectIdentifier id_kp_serverAuth = new ASN1ObjectIdentifier(id_kp + ".1"); //$NON-NLS-1$
    public static final ASN1ObjectIdentifier id_kp_clientAuth = new ASN1ObjectIdentifier(id_kp + ".2"); //$NON-NLS-1$
    public static final ASN1ObjectIdentifier id_kp_codeSigning = new ASN1ObjectIdentifier(id_kp + ".3"); //$NON-NLS-1$
    public static final ASN1ObjectIdentifier id_kp_emailProtection = new ASN1ObjectIdentifier(id_kp + ".4"); //$NON-NLS-1$
    public static final ASN1ObjectIdentifier id_kp_timeStamping = new ASN1ObjectIdentifier(id_kp + ".8"); //$NON-NLS-1$
    public static final ASN1ObjectIdentifier id_kp_OCSPSigning = new ASN1ObjectIdentifier(id_kp + ".9"); //$NON-NLS-1$
}
