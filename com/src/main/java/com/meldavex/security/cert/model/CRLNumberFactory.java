/*
 * Builds the tree node for the CRL number extension: a root labelled with the localized extension
 * name and OID, and one child holding the CRL number as a decimal string.
 */
package com.meldavex.security.cert.model;

import com.meldavex.security.cert.CertStrings;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.Extension;

/**
 * Creates a tree node factory for the CRL number extension.
 */
class CRLNumberFactory extends AbstractTreeNodeFactory implements ExtensionFactory {
    /** Creates a CRLNumber extension. */
    @Override
    public MutableTreeNode create(ASN1ObjectIdentifier oid, ASN1Primitive extnValue) {
        String label = CertStrings.getExtensionName(Extension.cRLNumber, true);
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(label);

        ASN1Integer crlNumber = ASN1Integer.getInstance(extnValue);
        // getValue returns a BigInteger, so large CRL numbers print in full without overflowing.
        node.add(createNode(CertStrings.get("LABEL_CRLNumber"), crlNumber.getValue().toString())); //$NON-NLS-1$
        
        return node;
    }
}
