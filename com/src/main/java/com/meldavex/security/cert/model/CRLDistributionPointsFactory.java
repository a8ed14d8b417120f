/*
 * Builds the tree node for the CRL distribution points extension. It reads the value as a sequence
 * of distribution points and turns each one into nodes with the inherited
 * createDistributionPointNodes. Those nodes are added directly under a root labelled with the
 * extension name and OID.
 */
package com.meldavex.security.cert.model;

import com.meldavex.security.cert.CertStrings;

import java.io.IOException;
import java.security.cert.CertificateException;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.Extension;

/**
 *  Creates a tree node factory for the CRL Distribution Points extension
 */
class CRLDistributionPointsFactory extends AbstractTreeNodeFactory implements ExtensionFactory {
    /** 
     * Creates a CRLDistributionPoints extension.
     */
    @Override
    public MutableTreeNode create( ASN1ObjectIdentifier oid, ASN1Primitive extnValue ) 
            throws CertificateException, IOException {
        String label = CertStrings.getExtensionName(Extension.cRLDistributionPoints, true);
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(label);

        ASN1Sequence sequence = DERSequence.getInstance(extnValue);
        // A point with neither a name nor a CRL issuer makes createDistributionPointNodes throw
        // CertificateException. That aborts the whole extension rather than skipping the one
        // point.
        for ( int i=0;i<sequence.size();i++ ) {
            DistributionPoint distributionPoint = DistributionPoint.getInstance(sequence.getObjectAt(i));
            addNodes(node, createDistributionPointNodes(distributionPoint));
        }

        return node;
    }
}
