package com.meldavex.security.cert.model;

import com.meldavex.security.cert.CertStrings;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.Extension;

/**
 *  A factory which creates MutableTreeNode(s) for Delta CRL Indicator X.509 extensions.
 *  
 *  <pre>
 *  Extension ::= SEQUENCE {
 *     extnID      OBJECT IDENTIFIER,
 *     critical    BOOLEAN DEFAULT FALSE,
 *     extnValue   OCTET STRING }
 *  
 *  -- Base CRL Number [RFC3280]
 *  
 *  deltaCRLIndicator EXTENSION ::= { 
 *    SYNTAX BaseCRLNumber 
 *    IDENTIFIED BY id-ce-deltaCRLIndicator 
 *    CRITICAL TRUE 
 *  }
 *  
 *  BaseCRLNumber ::= CRLNumber
 *  
 *  CRLNumber ::= INTEGER (0..MAX)
 *  </pre>
 */
class DeltaCRLIndicatorFactory extends AbstractTreeNodeFactory implements ExtensionFactory {

	/**
	 *  Creates a new node using the extension OID and value provided.
	 *  
	 *  @param oid      the extension OID
	 *  @param object   the extension value
	 *  @return         the new node
	 */
	public MutableTreeNode create(ASN1ObjectIdentifier oid, ASN1Primitive object) {
		// The oid argument is not read. The label always names the Delta CRL Indicator extension.
		String extensionName = CertStrings.getExtensionName(Extension.deltaCRLIndicator, true);
		DefaultMutableTreeNode extension = new DefaultMutableTreeNode(extensionName);
		
		// The value must be an INTEGER, or getInstance throws IllegalArgumentException. The base
		// CRL number is printed from its BigInteger in decimal, so CRL numbers of any size display
		// in full.
		ASN1Integer number = ASN1Integer.getInstance(object);
		extension.add(createNode(CertStrings.get("LABEL_BaseCRLNumber"), number.getValue().toString()));

		return extension;
	}
}
