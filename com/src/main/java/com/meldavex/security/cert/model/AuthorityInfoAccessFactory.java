/*
 * Builds the Swing tree node for the authority information access extension. The root is labelled
 * with the localized extension name plus its OID, and it gets one property child per access
 * description. Each child pairs a label chosen by the access method with the value
 * GeneralNameFactory derives from the access location.
 */
package com.meldavex.security.cert.model;

import com.meldavex.security.cert.CertStrings;

import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;

/**
 * Creates a tree node factory for the AuthorityInformationAccess extension
 */
class AuthorityInfoAccessFactory extends AbstractTreeNodeFactory implements ExtensionFactory {

    /** Creates an AuthorityInformationAccess extension.  */
    @Override
    public MutableTreeNode create(ASN1ObjectIdentifier oid, ASN1Primitive extnValue) throws IOException {
        String label = CertStrings.getExtensionName(Extension.authorityInfoAccess, true);
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(label);

        AuthorityInformationAccess aia = AuthorityInformationAccess.getInstance(extnValue);
        AccessDescription[] ads = aia.getAccessDescriptions();
        for ( int i=0; i<ads.length;i++ ) {
            AccessDescription ad = ads[i];            
            // The value is computed once before the method check, so all three branches share it.
            Object value = GeneralNameFactory.getValue(ad.getAccessLocation());
            
            if ( ad.getAccessMethod().equals(X509ObjectIdentifiers.id_ad_caIssuers) ) {
                // Overwriting label here leaves the root unchanged, because the root node already
                // holds the extension name.
                label = CertStrings.get("LABEL_CAIssuers"); //$NON-NLS-1$
                node.add(createNode(label, value));
            } else if ( ad.getAccessMethod().equals(X509ObjectIdentifiers.id_ad_ocsp) ) {
                label = CertStrings.get("LABEL_OCSP"); //$NON-NLS-1$
                node.add(createNode(label, value));
            } else {
                // An unrecognized access method is labelled with its dotted OID rather than the
                // space-separated form used in the root label.
                node.add(createNode(ad.getAccessMethod().getId(), value));
            }
        }
        
        return node;
    }
}
