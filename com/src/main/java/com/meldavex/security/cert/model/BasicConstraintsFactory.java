/*
 * Builds the tree node for the basic constraints extension. The root is labelled with the
 * localized extension name and OID. It always gets a certificate authority flag child, and a CA
 * certificate also gets a maximum intermediates child.
 */
package com.meldavex.security.cert.model;

import com.meldavex.security.cert.CertStrings;

import java.math.BigInteger;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;

/**
 *  Creates a tree node factory for the basic constraints extension
 */
class BasicConstraintsFactory extends AbstractTreeNodeFactory implements ExtensionFactory {
    /** Creates a BasicConstraints extension. */
    @Override
    public MutableTreeNode create(ASN1ObjectIdentifier oid, ASN1Primitive extnValue) {
        String label = CertStrings.getExtensionName(Extension.basicConstraints, true);
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(label);

        BasicConstraints basicConstraints = BasicConstraints.getInstance(extnValue);
        // The path length is read up front but is only used in the CA branch.
        BigInteger maxIntermediates = basicConstraints.getPathLenConstraint();
            
        // A non-CA certificate gets only the false flag child, so no path length is shown for it.
        if ( !basicConstraints.isCA() ) {
            node.add(createNode(CertStrings.get("LABEL_CertificateAuthority"), false)); //$NON-NLS-1$
        } else {
            node.add(createNode(CertStrings.get("LABEL_CertificateAuthority"), true)); //$NON-NLS-1$
            if ( maxIntermediates != null ) {
                node.add(createNode(CertStrings.get("LABEL_MaximumIntermediates"), maxIntermediates.toString())); //$NON-NLS-1$
            } else {
                // A null path length means no limit and is shown with the localized Unlimited
                // label, while a value of 0 is shown as the string 0.
                node.add(createNode(CertStrings.get("LABEL_MaximumIntermediates"), CertStrings.get("LABEL_Unlimited"))); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        
        return node;
    }
}
