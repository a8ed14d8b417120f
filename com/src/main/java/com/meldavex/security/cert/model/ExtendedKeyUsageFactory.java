package com.meldavex.security.cert.model;

import com.meldavex.security.cert.CertStrings;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;

/**
 *  A factory which creates MutableTreeNode(s) for Extended Key Usage X.509 extensions.
 *  
 *  <pre>
 *  Extension ::= SEQUENCE {
 *     extnID      OBJECT IDENTIFIER,
 *     critical    BOOLEAN DEFAULT FALSE,
 *     extnValue   OCTET STRING }
 *  
 *  extKeyUsage ExtensionSyntax ::= { 
 *    SYNTAX ExtKeyUsageSyntax 
 *  }
 *  
 *  ExtKeyUsageSyntax ::= SEQUENCE SIZE (1..MAX) OF KeyPurposeId
 *  
 *  KeyPurposeId ::= OBJECT IDENTIFIER
 *  </pre>
 */
class ExtendedKeyUsageFactory extends AbstractTreeNodeFactory implements ExtensionFactory {

	/**
	 *  Creates a new node using the extension OID and value provided.
	 *  
	 *  @param oid      the extension OID
	 *  @param object   the extension value
	 *  @return         the new node
	 */
	public MutableTreeNode create(ASN1ObjectIdentifier oid, ASN1Primitive object) {
		// The oid argument is not read. The label always names the Extended Key Usage extension.
		String extensionName = CertStrings.getExtensionName(Extension.extendedKeyUsage, true);
		DefaultMutableTreeNode extension = new DefaultMutableTreeNode(extensionName);
		
		// The value must be a sequence of key purpose OIDs. All purposes go into a single child
		// node formatted by CertStrings, not one node per purpose.
		ExtendedKeyUsage extendedKeyUsage = ExtendedKeyUsage.getInstance(object);
		extension.add(createNode(CertStrings.getExtendedKeyUsages(extendedKeyUsage)));

		return extension;
	}
}
