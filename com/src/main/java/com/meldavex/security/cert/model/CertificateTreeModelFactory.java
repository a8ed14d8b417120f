package com.meldavex.security.cert.model;

import com.meldavex.security.cert.CertStrings;

import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.Iterator;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;

import org.bouncycastle.asn1.x500.X500Name;

/**
 *  A model factory that builds a TreeModel of a certificate's content.
 */
public class CertificateTreeModelFactory extends AbstractTreeNodeFactory {
	
	/** The factory for X.509 extensions */
	private final X509ExtensionFactory factory;
	
	/**
	 *  Creates a new <code>CertificateTreeModelFactory</code>.
	 */
	public CertificateTreeModelFactory() {
		// The public constructor supplies its own extension factory. The package-private
		// constructor lets code in this package pass a different one.
		this(new X509ExtensionFactory());
	}
	
	/**
	 *  Creates a new <code>CertificateTreeModelFactory</code>.
	 *  For package-private use only.
	 *  
	 *  @param factory  The factory to use for X.509 extensions
	 */
	CertificateTreeModelFactory(X509ExtensionFactory factory) {
		this.factory = factory;
	}

	/**
	 *  Creates the certificate tree model for display.
	 *  
	 *  @param cert  the certificate
	 *  @return      the tree model for the certificate
	 *  @throws IOException  on I/O error
	 */
	public TreeModel create(X509Certificate cert) throws IOException {
		// A null certificate yields a model whose root is an empty node, not an exception.
		if (cert != null) {
			try {
				// The root is labelled with the subject DN. The issuer DN appears only inside its
				// own child node.
				X500Name subject = X509NameFactory.create(cert.getSubjectX500Principal());
		        String subjectDN = X509NameFactory.getDNString(subject);
				X500Name issuer = X509NameFactory.create(cert.getIssuerX500Principal());
				
		        // The children are always added in this order: subject, issuer, signature,
		        // validity, public key, critical extensions, non-critical extensions.
		        DefaultMutableTreeNode root = new DefaultMutableTreeNode(subjectDN);
				root.add(createPrincipalNode(CertStrings.get("LABEL_Subject"), subject));
				root.add(createPrincipalNode(CertStrings.get("LABEL_Issuer"), issuer));
				root.add(createSignatureNode(cert));
				root.add(createValidityNode(cert));
				root.add(createPublicKeyNode(cert.getPublicKey()));

				// Build critical extensions tree
				DefaultMutableTreeNode criticalExtensions = new DefaultMutableTreeNode(CertStrings.get("LABEL_CriticalExtensions"));
				// The JDK returns null instead of an empty set when the certificate has no
				// extensions. Both group nodes are still added, possibly without children.
				Set criticalExtensionOIDs = cert.getCriticalExtensionOIDs();
				if (criticalExtensionOIDs != null) {
					for (Iterator iter = criticalExtensionOIDs.iterator(); iter.hasNext();) {
						String oidString = (String) iter.next();
		            	// getExtensionValue returns the DER-encoded OCTET STRING that wraps the
		            	// extension value, not the bare value.
		            	byte[] value = cert.getExtensionValue(oidString);
		            	criticalExtensions.add(factory.create(oidString, value));
		        	}
		    	}
				root.add(criticalExtensions);

				// Build non-critical extensions tree
				DefaultMutableTreeNode nonCriticalExtensions = new DefaultMutableTreeNode(CertStrings.get("LABEL_NonCriticalExtensions"));
				Set nonCriticalExtensionOIDs = cert.getNonCriticalExtensionOIDs();
				if (nonCriticalExtensionOIDs != null) {
					for (Iterator iter = nonCriticalExtensionOIDs.iterator(); iter.hasNext();) {
						String oidString = (String) iter.next();
		            	byte[] value = cert.getExtensionValue(oidString);
		            	nonCriticalExtensions.add(factory.create(oidString, value));
		        	}
		    	}
			    	root.add(nonCriticalExtensions);

				return new DefaultTreeModel(root);
			} catch (CertificateException x) {
				// Only CertificateException becomes an error model here. IOException from building
				// any node propagates to the caller.
				return new DefaultTreeModel(new DefaultMutableTreeNode("Unable to parse certificate: " + x.getMessage()));
			}
		}

		return new DefaultTreeModel(new DefaultMutableTreeNode());
	}
	
	/**
	 *  Creates the tree node for the certificate's signature fields (algorithm and value)
	 *  
	 *  @param cert  the certificate
	 *  @return      the newly-created node
	 */
	private MutableTreeNode createSignatureNode(X509Certificate cert) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(CertStrings.get("LABEL_SignatureInfo"));
		node.add(createOidQualifiedNode(CertStrings.get("LABEL_Algorithm"), cert.getSigAlgName(), cert.getSigAlgOID()));
		node.add(createNode(CertStrings.get("LABEL_Signature"), cert.getSignature()));
		return node;
	}
	
	/**
	 *  Creates the tree node for the certificate's validity fields (notBefore and notAfter dates)
	 *  
	 *  @param cert  the certificate
	 *  @return      the newly-created node
	 */
	private MutableTreeNode createValidityNode(X509Certificate cert) {
	    DefaultMutableTreeNode node = new DefaultMutableTreeNode(CertStrings.get("LABEL_Validity"));
		
	    // The MEDIUM style of the default locale shows the date only. A certificate valid for a
	    // few hours can therefore show the same date twice.
	    DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
	    node.add(createNode(CertStrings.get("LABEL_NotValidBefore"), dateFormat.format(cert.getNotBefore())));
	    node.add(createNode(CertStrings.get("LABEL_NotValidAfter"), dateFormat.format(cert.getNotAfter())));
	    
	    return node;
	}
	
	/**
	 *  Creates the tree node for the public key fields of the subject (algorithm and encoded value)
	 *  
	 *  @param key  the public key
	 *  @return     the newly-created node
	 */
	private MutableTreeNode createPublicKeyNode(PublicKey key) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(CertStrings.get("LABEL_PublicKeyInfo"));
		node.add(createNode(CertStrings.get("LABEL_Algorithm"), key.getAlgorithm()));
		// The key is shown as its encoded bytes. For a JDK key taken from a certificate, these are
		// the DER SubjectPublicKeyInfo, which includes the algorithm identifier as well as the
		// key.
		node.add(createNode(CertStrings.get("LABEL_PublicKey"), key.getEncoded()));
		return node;
	}
}
