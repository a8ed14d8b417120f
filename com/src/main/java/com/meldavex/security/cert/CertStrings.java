package com.meldavex.security.cert;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.ReasonFlags;

/**
 * Utility class for dealing with localized strings.
 */
public class CertStrings {
    /**
     * The name of the resource bundle that contains translations
     */
    private static final String RESOURCE_BUNDLE_NAME = "com.meldavex.security.cert.Cert"; //$NON-NLS-1$
    
    /**
     * A map from X.509 extension oids to localized strings
     */
    private static final Map EXTENSIONS = new HashMap();
    static {
        // Values are bundle keys, not display text; they are resolved through get on every call.
        EXTENSIONS.put( Extension.subjectDirectoryAttributes, "LABEL_SubjectDirectoryAttributes"); //$NON-NLS-1$
        EXTENSIONS.put( Extension.subjectKeyIdentifier, "LABEL_SubjectKeyIdentifier"); //$NON-NLS-1$
        EXTENSIONS.put( Extension.keyUsage, "LABEL_KeyUsage"); //$NON-NLS-1$
        EXTENSIONS.put( Extension.privateKeyUsagePeriod, "LABEL_PrivateKeyUsagePeriod"); //$NON-NLS-1$
        EXTENSIONS.put( Extension.subjectAlternativeName, "LABEL_SubjectAltName"); //$NON-NLS-1$
        EXTENSIONS.put( Extension.issuerAlternativeName, "LABEL_IssuerAltName"); //$NON-NLS-1$
        EXTENSIONS.put( Extension.basicConstraints, "LABEL_BasicConstraints"); //$NON-NLS-1$
        EXTENSIONS.put( Extension.cRLNumber, "LABEL_CRLNumber"); //$NON-NLS-1$
        EXTENSIONS.put( Extension.reasonCode, "LABEL_ReasonCode"); //$NON-NLS-1$
        EXTENSIONS.put( Extension.instructionCode, "LABEL_InstructionCode"); //$NON-NLS-1$
        EXTENSIONS.put( Extension.invalidityDate, "LABEL_InvalidityDate"); //$NON-NLS-1$
        EXTENSIONS.put( Extension.deltaCRLIndicator, "LABEL_DeltaCRLIndicator"); //$NON-NLS-1$
        EXTENSIONS.put( Extension.issuingDistributionPoint, "LABEL_IssuingDistributionPoint"); //$NON-NLS-1$
        EXTENSIONS.put( Extension.certificateIssuer, "LABEL_CertificateIssuer"); //$NON-NLS-1$
        EXTENSIONS.put( Extension.nameConstraints, "LABEL_NameConstraints"); //$NON-NLS-1$
        EXTENSIONS.put( Extension.cRLDistributionPoints, "LABEL_CRLDistributionPoints"); //$NON-NLS-1$
        EXTENSIONS.put( Extension.certificatePolicies, "LABEL_CertPolicies"); //$NON-NLS-1$
        EXTENSIONS.put( Extension.policyMappings, "LABEL_PolicyMappings"); //$NON-NLS-1$
        EXTENSIONS.put( Extension.authorityKeyIdentifier, "LABEL_AuthorityKeyIdentifier"); //$NON-NLS-1$
        EXTENSIONS.put( Extension.policyConstraints, "LABEL_PolicyConstraints"); //$NON-NLS-1$
        EXTENSIONS.put( Extension.extendedKeyUsage, "LABEL_ExtendedKeyUsage"); //$NON-NLS-1$
        EXTENSIONS.put( Extension.freshestCRL, "LABEL_FreshestCRL"); //$NON-NLS-1$
        EXTENSIONS.put( Extension.inhibitAnyPolicy, "LABEL_InhibitAnyPolicy"); //$NON-NLS-1$
        EXTENSIONS.put( Extension.authorityInfoAccess, "LABEL_AuthorityInfoAccess"); //$NON-NLS-1$
    }
    
    /**
     * A map from extended key usage oids to localized strings
     */
    private static final Map EXTENDED_KEY_USAGES = new HashMap();
    static {
        EXTENDED_KEY_USAGES.put( ExtendedKeyUsageObjectIdentifiers.anyExtendedKeyUsage, "LABEL_ExtendedKeyUsage_Any"); //$NON-NLS-1$
        EXTENDED_KEY_USAGES.put( ExtendedKeyUsageObjectIdentifiers.id_kp_serverAuth, "LABEL_ExtendedKeyUsage_ServerAuth"); //$NON-NLS-1$
        EXTENDED_KEY_USAGES.put( ExtendedKeyUsageObjectIdentifiers.id_kp_clientAuth, "LABEL_ExtendedKeyUsage_ClientAuth"); //$NON-NLS-1$
        EXTENDED_KEY_USAGES.put( ExtendedKeyUsageObjectIdentifiers.id_kp_codeSigning, "LABEL_ExtendedKeyUsage_CodeSigning"); //$NON-NLS-1$
        EXTENDED_KEY_USAGES.put( ExtendedKeyUsageObjectIdentifiers.id_kp_emailProtection, "LABEL_ExtendedKeyUsage_EmailProtection"); //$NON-NLS-1$
        EXTENDED_KEY_USAGES.put( ExtendedKeyUsageObjectIdentifiers.id_kp_timeStamping, "LABEL_ExtendedKeyUsage_TimeStamping"); //$NON-NLS-1$
        EXTENDED_KEY_USAGES.put( ExtendedKeyUsageObjectIdentifiers.id_kp_OCSPSigning, "LABEL_ExtendedKeyUsage_OCSPSinging"); //$NON-NLS-1$
    }

    /**
     * Can't create one of these.
     */
    private CertStrings() {
    }

    /**
     * Gets a localized string
     */
    public static String get( String key ) {
        // The bundle is looked up on every call. A key absent from the bundle makes getString
        // throw MissingResourceException.
        ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME); //$NON-NLS-1$
        return bundle.getString(key);
    }
    
    /**
     * Gets the localized name for an X.509 extension oid
     *
     * @param oid An X.509 extension oid
     * @param appendOid <code>true</code>, if the oid should be included, <code>false</code> otherwise.
     * @return the localized name for an X.509 extension oid
     */
    public static String getExtensionName( ASN1ObjectIdentifier oid, boolean appendOid ) {
        // An oid with no entry in the map gives a null key and falls through to the dotted form
        // below.
        String key = (String)EXTENSIONS.get(oid);
        String label = null;
        if ( key != null ) {
            label = get(key);
        }
        
        // Label is null only for unmapped oids. A mapped key missing from the bundle throws
        // instead of falling back.
        if ( label != null ) {
            if ( appendOid ) {
                StringBuffer sb = new StringBuffer();
                sb.append(label);
                sb.append(" ( "); //$NON-NLS-1$
                sb.append(oid.toString().replace('.', ' '));
                sb.append(" )"); //$NON-NLS-1$
                label = sb.toString();
            }
        } else {
            label = oid.toString();
        }
        
        return label;
    }
    
    /**
     * Gets the name for a key usage
     */
    public static String getKeyUsage( int usage ) {
        try {
            // The bit index forms the key, e.g. bit 0 looks up "LABEL_KeyUsage_0". A missing entry
            // shows the bare number.
            return get("LABEL_KeyUsage_" + usage); //$NON-NLS-1$
        } catch ( MissingResourceException ignore ) {
            return Integer.toString(usage);
        }
    }
    
    /**
     * Gets the key usages contained in <code>keyUsage</code> as a comma-seperated string.
     */
    public static String getKeyUsages( KeyUsage keyUsage ) {
        StringBuffer buf = new StringBuffer();
        
        // Only the bytes are rewrapped, with no pad count, so the array covers every bit of every
        // byte. Only set bits produce output.
        DERBitString bitString = new DERBitString(keyUsage.getBytes());
        boolean[] bits = BitString.getBits(bitString);
        for ( int i=0;i<bits.length;i++ ) {
            if (bits[i]) {
                // The separator goes only between entries, so no set bits gives an empty string.
                if ( buf.length() > 0 ) {
                    buf.append(", "); //$NON-NLS-1$
                }
                
                buf.append(getKeyUsage(i));
            }
        }
        
        return buf.toString();
    }
    
    /**
     * Gets a localized string corresponding to the specified general name type code 
     */
    public static String getGeneralName( int type ) {
        String val = null;
        try {
            // The key is built from the type code. Unknown codes show as the bare number.
            val = get("LABEL_GeneralName_" + type);  //$NON-NLS-1$
        } catch (MissingResourceException ignore) {
            val = Integer.toString(type);
        }
        return val;
    }

    /**
     * Gets a localized description of the specified reason flag
     */
    public static String getReasonFlag( int reason ) {
        String val = null;
        try {
            // The key is built from the bit position. Unknown positions show as the bare number.
            val = get("LABEL_ReasonFlag_" + reason);  //$NON-NLS-1$
        } catch (MissingResourceException ignore) {
            val = Integer.toString(reason);
        }
        return val;
    }

    /**
     * Gets a comma separated string describing the specified reason flags.
     */
    public static String getReasonFlags( ReasonFlags reasons ) {
        StringBuffer buf = new StringBuffer();
        // ReasonFlags is passed as a DERBitString directly, so its pad bits are honoured.
        boolean[] bits = BitString.getBits(reasons);
        for ( int i=0;i<bits.length;i++ ) {
            if (bits[i]) {
                if ( buf.length() > 0 ) {
                    buf.append(", "); //$NON-NLS-1$
                }
                
                buf.append(getReasonFlag(i));
            }
        }
        
        return buf.toString();
    }

    /**
     * Gets a description of the specified extended key usage oid
     */
    public static String getExtendedKeyUsage( ASN1ObjectIdentifier oid ) {
        String description = null;
        String key = (String)EXTENDED_KEY_USAGES.get(oid);
        if ( key != null ) {
            // As with extensions, only unmapped oids reach the null check. A mapped key missing
            // from the bundle throws.
            description = get(key);
        }
        
        if ( description == null ) {
            description =  oid.toString();
        }
        
        return description;
    }

    /**
     * Gets a comma separated string describing the extended key usage extension
     */
    public static String getExtendedKeyUsages( ExtendedKeyUsage keyUsage ) {
        StringBuffer buf = new StringBuffer();
        KeyPurposeId[] usages = keyUsage.getUsages();
        for ( int i=0;i<usages.length;i++ ) {
            // Each purpose is looked up by oid. Purposes with no entry show as the dotted oid.
            ASN1ObjectIdentifier oid = usages[i].toOID();
            if ( buf.length() > 0 ) {
                buf.append(", "); //$NON-NLS-1$
            }
            buf.append(getExtendedKeyUsage(oid));
        }
        
        return buf.toString();
    }
}
