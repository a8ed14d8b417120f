package com.meldavex.security.cert.model;

import com.meldavex.security.cert.CertStrings;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DLSet;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.ReasonFlags;

/**
 * Base class for factories that build the tree model for the certificate viewer.
 */
abstract class AbstractTreeNodeFactory {
    /**
     * Creates a tree node representing the specified principal.<br>
     * 
     * The tree is flat, with each child node holding the first type and value
     * of a single RDN.
     * 
     * @param label A label for the root note of the tree
     * @param principal The principal sequence to create the tree from
     */
    protected MutableTreeNode createPrincipalNode( String label, X500Name principal ) throws CertificateException {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(label);

        RDN[] rdns = principal.getRDNs();
        
        //  Get the RDN's largest to smallest
        for ( int i=rdns.length-1;i>=0;i-- ) {
            AttributeTypeAndValue typeAndValue[] = rdns[i].getTypesAndValues();
            // Only the first type and value of each RDN is shown. Further values of a multi-valued
            // RDN are dropped.
            Object propertyValue = typeAndValue[0].getValue();
            String propertyLabel = X509NameFactory.getOidString(typeAndValue[0].getType());
            root.add(createNode(propertyLabel, propertyValue.toString()));
        }
        
        return root;
    }
    
    /**
     * Creates a list of nodes for the distribution point contained in the specified 
     * distribution point.
     * 
     * @return A collecttion of nodes representing the distribution points and their properties
     */
    protected List createDistributionPointNodes( DistributionPoint distributionPoint ) throws CertificateException, IOException {
        List dpNodes = new ArrayList();

        // The distribution point name takes precedence. When both are present the CRL issuer is
        // not shown.
        DistributionPointName distributionPointName = distributionPoint.getDistributionPoint();
        GeneralNames crlIssuer = distributionPoint.getCRLIssuer();
        
        if ( distributionPointName != null ) {
            dpNodes.addAll(createDistributionPointNameNodes(distributionPointName));
        } else if ( crlIssuer != null ) {
            GeneralName[] names = crlIssuer.getNames();

            for ( int i=0;i<names.length;i++ ) {
                GeneralName gn = names[i];
                // One node per issuer name, each under the same localized label.
                String label = CertStrings.get("LABEL_CRLIssuer"); //$NON-NLS-1$
                Object value = GeneralNameFactory.getValue(gn);
                
                dpNodes.add(createNode(label, value));
            }
        } else {
            /*  One of these two elements MUST be present */
            throw new CertificateException("DistributionPoint sequence doesn't contain a distributionPoint or cRLIssuer"); //$NON-NLS-1$
        }

        /*  Names can optional contain revocation reasons */
        ReasonFlags reasons = distributionPoint.getReasons();
        // The same reason list is attached as a child of every node built above. This relies on
        // each being a DefaultMutableTreeNode.
        if ( reasons != null ) {
            String label = CertStrings.get("LABEL_Reasons"); //$NON-NLS-1$
            String value = CertStrings.getReasonFlags(reasons);
            for ( int i=0;i<dpNodes.size();i++ ) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)dpNodes.get(i);
                node.add(createNode(label, value));
            }
        }

        return dpNodes;
    }

    /**
     * Creates a list of nodes for the distribution point name contained in the specified
     * distribution point name.
     */
    protected List createDistributionPointNameNodes( DistributionPointName dpName ) throws IOException {
        List list = new ArrayList();
        
        // A GeneralNames yields one node per name. A DLSet is a relative name and yields a single
        // node.
        if( dpName.getName() instanceof GeneralNames ) {
            GeneralNames generalNames = (GeneralNames)dpName.getName();
            GeneralName[] names = generalNames.getNames();
            for ( int i=0;i < names.length;i++ ) {
                list.add(createNode(GeneralNameFactory.getType(names[i]), GeneralNameFactory.getValue(names[i])));
            }
        } else if ( dpName.getName() instanceof DLSet ) {
            // The RDN set is wrapped in a one-element sequence so X500Name can parse it as a name
            // of a single RDN.
            X500Name x500Name = X500Name.getInstance(new DERSequence(new ASN1Object[]{(ASN1Object)dpName.getName()}));
            list.add(createNode(CertStrings.get("LABEL_RelativeDistinguishedName"), X509NameFactory.getDNString(x500Name))); //$NON-NLS-1$
        } else {
            // Any other name type throws IllegalArgumentException, which is unchecked and not
            // declared.
            throw new IllegalArgumentException("Unexpected type for DistributionPointName name"); //$NON-NLS-1$
        }

        return list;
    }
    
    /**
     * Stores the string form, so a null value throws NullPointerException. The overload is chosen
     * by static type, so a byte[] typed as Object lands here.
     */
    protected DefaultMutableTreeNode createNode( Object value ) {
        return new DefaultMutableTreeNode(value.toString());
    }
    
    protected DefaultMutableTreeNode createNode( String value ) {
        return new DefaultMutableTreeNode(value);
    }
    
    /**
     * Keeps the array itself as the user object, unlike the Object overload.
     */
    protected DefaultMutableTreeNode createNode( byte[] value ) {
        return new DefaultMutableTreeNode(value);
    }
    
    protected DefaultMutableTreeNode createNode( boolean value ) {
        return new DefaultMutableTreeNode(Boolean.valueOf(value));
    }
    
    protected DefaultMutableTreeNode createNode( String property, Object value ) {
        return new DefaultMutableTreeNode(new CertProperty(property, value));
    }

    protected DefaultMutableTreeNode createNode( String property, String value ) {
        return new DefaultMutableTreeNode(new CertProperty(property, value));
    }

    protected DefaultMutableTreeNode createNode( String property, byte[] value ) {
        return new DefaultMutableTreeNode(new CertProperty(property, value));
    }

    protected DefaultMutableTreeNode createNode( String property, boolean value ) {
        return new DefaultMutableTreeNode(new CertProperty(property, Boolean.valueOf(value)));
    }

    protected void addNodes( DefaultMutableTreeNode parent, List nodes ) {
        for ( int i=0;i<nodes.size();i++ ) {
            // Every element must be a MutableTreeNode. Adding a node also detaches it from any
            // previous parent.
            parent.add((MutableTreeNode)nodes.get(i));
        }
    }

    /**
     * Creates a property node that contains an oid
     */
    protected MutableTreeNode createOidQualifiedNode( String label, String value, String oid ) {
        // Produces "label" with value "value ( 1 2 3 )" for oid 1.2.3, or just "1 2 3" when value
        // is null.
        return createNode(label, getOidQualifiedString(oid, value));
    }

    /**
     * Formats a string representation of an object identifier
     */
    protected String getOidQualifiedString( ASN1ObjectIdentifier oid, String label ) {
        return getOidQualifiedString(oid.toString(), label);
    }

    /**
     * Formats a string representation of an object identifier
     */
    protected String getOidQualifiedString( String oid, String label ) {
        StringBuffer sb = new StringBuffer();

        // With a null label only the spaced oid is returned, without parentheses.
        if ( label != null ) {
            sb.append(label);
            sb.append(' ');
            sb.append("( "); //$NON-NLS-1$
        }

        sb.append(oid.replace('.', ' '));

        if ( label != null ) {
            sb.append(" )"); //$NON-NLS-1$
        }

        return sb.toString();
    }
}
