/*
 * Turns one certificate extension, given by its OID string and encoded value, into a Swing tree
 * node. The OCTET STRING wrapper is removed and its contents are parsed as ASN.1. A factory
 * registered in the constructor then builds the node; without one, create builds a node named
 * after the extension, with the key usages, the alternative names or the raw bytes as its
 * children.
 */
package com.meldavex.security.cert.model;

import com.meldavex.security.cert.CertStrings;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;

/**
 * Creates the tree node of an X.509 extension, through the factory registered for its OID.
 * Extensions without one show their value in hex.
 */
class X509ExtensionFactory extends AbstractTreeNodeFactory {

    /**
     * Keyed by ASN1ObjectIdentifier, whose equality is by OID value, so an OID parsed from a
     * string finds the registered constant.
     */
    private final Map<ASN1ObjectIdentifier, ExtensionFactory> factories = new HashMap<ASN1ObjectIdentifier, ExtensionFactory>();

    X509ExtensionFactory() {
        factories.put(Extension.authorityInfoAccess, new AuthorityInfoAccessFactory());
        factories.put(Extension.basicConstraints, new BasicConstraintsFactory());
        factories.put(Extension.cRLDistributionPoints, new CRLDistributionPointsFactory());
        factories.put(Extension.cRLNumber, new CRLNumberFactory());
        factories.put(Extension.certificatePolicies, new CertificatePoliciesFactory());
        factories.put(Extension.deltaCRLIndicator, new DeltaCRLIndicatorFactory());
        factories.put(Extension.extendedKeyUsage, new ExtendedKeyUsageFactory());
        factories.put(Extension.freshestCRL, new FreshestCRLFactory());
        factories.put(Extension.inhibitAnyPolicy, new InhibitAnyPolicyFactory());
        factories.put(Extension.issuingDistributionPoint, new IssuingDistributionPointFactory());
    }

    /**
     * @param oidString  the dotted extension OID
     * @param value      the DER OCTET STRING that wraps the extension value, as returned by
     *                   getExtensionValue
     */
    public MutableTreeNode create(String oidString, byte[] value) throws CertificateException, IOException {
        ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier(oidString);
        // getOctets strips the OCTET STRING wrapper to reach the extension's own DER.
        byte[] extnValue = ASN1OctetString.getInstance(value).getOctets();
        // Parsing happens before the factory lookup, so an extension whose contents are not valid
        // ASN.1 throws IOException even when it would only be shown in hex.
        ASN1Primitive object = ASN1Primitive.fromByteArray(extnValue);

        ExtensionFactory factory = factories.get(oid);
        if (factory != null) {
            return factory.create(oid, object);
        }

        DefaultMutableTreeNode node = new DefaultMutableTreeNode(CertStrings.getExtensionName(oid, true));
        if (oid.equals(Extension.keyUsage)) {
            // Key usage and the two alternative-name extensions have no registered factory and are
            // expanded here: one child for the key usages, or one child per general name.
            node.add(createNode(CertStrings.getKeyUsages(KeyUsage.getInstance(object))));
        } else if (oid.equals(Extension.subjectAlternativeName) || oid.equals(Extension.issuerAlternativeName)) {
            GeneralName[] names = GeneralNames.getInstance(object).getNames();
            for (int i = 0; i < names.length; i++) {
                node.add(createNode(GeneralNameFactory.getType(names[i]), GeneralNameFactory.getValue(names[i])));
            }
        } else {
            // The child holds the unwrapped contents, not the OCTET STRING wrapper.
            node.add(createNode(extnValue));
        }
        return node;
    }
}
