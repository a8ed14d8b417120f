package com.meldavex.security.cert.model;

import com.meldavex.security.cert.CertStrings;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.text.DateFormat;
import java.util.Iterator;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;

import org.bouncycastle.asn1.x500.X500Name;

/**
 *  A model factory that builds a TreeModel of a CRL's content.
 */
public class CRLTreeModelFactory extends AbstractTreeNodeFactory {

	/** The factory for X.509 extensions */
	private final X509ExtensionFactory factory;
	
	/**
	 *  Creates a new <code>CRLTreeModelFactory</code>.
	 */
	public CRLTreeModelFactory() {
		// The public constructor supplies its own extension factory. The package-private
		// constructor lets code in this package pass a different one.
		this(new X509ExtensionFactory());
	}
	
	/**
	 *  Creates a new <code>CRLTreeModelFactory</code>.
	 *  For package-private use only.
	 *  
	 *  @param factory  The factory to use for X.509 extensions
	 */
	CRLTreeModelFactory(X509ExtensionFactory factory) {
		this.factory = factory;
	}

	/**
	 *  Creates the CRL tree model for display.
	 *  
	 *  @param crl  the CRL
	 *  @return     the tree model for the CRL
	 *  @throws IOException  on I/O error
	 */
	public TreeModel create(X509CRL crl) throws IOException {
		// A null CRL yields a model whose root is an empty node, not an exception.
		if (crl != null) {
			try {
				// Any CertificateException thrown while the tree is built is caught below and
				// becomes a one-node model carrying its message. IOException still propagates to
				// the caller.
				X500Name issuer = X509NameFactory.create(crl.getIssuerX500Principal());
		        String issuerDN = X509NameFactory.getDNString(issuer);
				
		        // The root is labelled with the issuer DN. Its children are always added in this
		        // order: issuer, updates, signature, critical extensions, non-critical extensions.
		        DefaultMutableTreeNode root = new DefaultMutableTreeNode(issuerDN);
				root.add(createPrincipalNode(CertStrings.get("LABEL_Issuer"), issuer));
				root.add(createUpdatesNode(crl));
				root.add(createSignatureNode(crl));
				
				// Build critical extensions tree
				DefaultMutableTreeNode criticalExtensions = new DefaultMutableTreeNode(CertStrings.get("LABEL_CriticalExtensions"));
				// The JDK returns null instead of an empty set when the CRL has no extensions.
				// Both group nodes are still added, possibly without children.
				Set criticalExtensionOIDs = crl.getCriticalExtensionOIDs();
				if (criticalExtensionOIDs != null) {
					for (Iterator iter = criticalExtensionOIDs.iterator(); iter.hasNext();) {
						String oidString = (String) iter.next();
		            	// getExtensionValue returns the DER-encoded OCTET STRING that wraps the
		            	// extension value, not the bare value.
		            	byte[] value = crl.getExtensionValue(oidString);
		            	criticalExtensions.add(factory.create(oidString, value));
		        	}
				}
				root.add(criticalExtensions);

				// Build non-critical extensions tree
				DefaultMutableTreeNode nonCriticalExtensions = new DefaultMutableTreeNode(CertStrings.get("LABEL_NonCriticalExtensions"));
				Set nonCriticalExtensionOIDs = crl.getNonCriticalExtensionOIDs();
				if (nonCriticalExtensionOIDs != null) {
					for (Iterator iter = nonCriticalExtensionOIDs.iterator(); iter.hasNext();) {
						String oidString = (String) iter.next();
		            	byte[] value = crl.getExtensionValue(oidString);
		            	nonCriticalExtensions.add(factory.create(oidString, value));
		        	}
				}
				root.add(nonCriticalExtensions);

				return new DefaultTreeModel(root);
			} catch (CertificateException x) {
				return new DefaultTreeModel(new DefaultMutableTreeNode("Unable to parse certificate: " + x.getMessage()));
			}
		}

		return new DefaultTreeModel(new DefaultMutableTreeNode());
	}

	/**
	 *  Creates the tree node for the this_update and next_update fields.
	 *
	 *  @param crl  the CRL
	 *  @return     the newly-created node
	 */
	private MutableTreeNode createUpdatesNode(X509CRL crl) {
	    DefaultMutableTreeNode node = new DefaultMutableTreeNode(CertStrings.get("LABEL_Updates"));
		
	    // The MEDIUM style of the default locale shows the date only, so the time of day is not
	    // shown.
	    DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
	    node.add(createNode(CertStrings.get("LABEL_ThisUpdate"), dateFormat.format(crl.getThisUpdate())));
	    if (crl.getNextUpdate() != null) {
	    	node.add(createNode(CertStrings.get("LABEL_NextUpdate"), dateFormat.format(crl.getNextUpdate())));
	    }
	    
	    return node;
	}
	
	/**
	 *  Creates the tree node for the CRL's signature fields (algorithm and value)
	 *  
	 *  @param crl  the CRL
	 *  @return     the newly-created node
	 */
	private MutableTreeNode createSignatureNode(X509CRL crl) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(CertStrings.get("LABEL_SignatureInfo"));
		node.add(createOidQualifiedNode(CertStrings.get("LABEL_Algorithm"), crl.getSigAlgName(), crl.getSigAlgOID()));
		node.add(createNode(CertStrings.get("LABEL_Signature"), crl.getSignature()));
		return node;
	}
}
