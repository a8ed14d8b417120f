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
 *  A factory which creates MutableTreeNode(s) for Freshest CRL X.509 extensions.
 *  
 *  <pre>
 *  Extension ::= SEQUENCE {
 *       extnID      OBJECT IDENTIFIER,
 *       critical    BOOLEAN DEFAULT FALSE,
 *       extnValue   OCTET STRING }
 *  
 *  -- pointer to delta-CRL only -- [RFC3280]
 *  
 *  freshestCRL EXTENSION ::= { 
 *    SYNTAX FreshestCRLSyntax 
 *    IDENTIFIED BY id-ce-freshestCRL 
 *    CRITICAL FALSE 
 *  }
 *  
 *  FreshestCRLSyntax ::= CRLDistributionPointsSyntax
 * 
 *  CRLDistributionPointsSyntax ::= 
 *       SEQUENCE SIZE (1..MAX) OF DistributionPoint
 *  
 *  DistributionPoint ::= SEQUENCE {
 *          distributionPoint       [0]     DistributionPointName 
 *                                        OPTIONAL,
 *          reasons                 [1]     ReasonFlags OPTIONAL,
 *          cRLIssuer               [2]     GeneralNames OPTIONAL }
 *  
 *  DistributionPointName ::= CHOICE {
 *          fullName                [0]     GeneralNames,
 *          nameRelativeToCRLIssuer [1]     RDN }
 *  
 *  ReasonFlags ::= BIT STRING {
 *          unused                  (0),
 *          keyCompromise           (1),
 *          cACompromise            (2),
 *          affiliationChanged      (3),
 *          superseded              (4),
 *          cessationOfOperation    (5),
 *          certificateHold         (6),
 *          privilegeWithdrawn      (7),
 *          aACompromise            (8) }
 *  
 *  GeneralNames ::= SEQUENCE SIZE (1..MAX) OF GeneralName
 *  
 *  GeneralName ::= CHOICE {
 *       otherName                       [0]     AnotherName,
 *       rfc822Name                      [1]     IA5String,
 *       dNSName                         [2]     IA5String,
 *       x400Address                     [3]     ORAddress,
 *       directoryName                   [4]     Name,
 *       ediPartyName                    [5]     EDIPartyName,
 *       uniformResourceIdentifier       [6]     IA5String,
 *       iPAddress                       [7]     OCTET STRING,
 *       registeredID                    [8]     OBJECT IDENTIFIER }
 *  </pre>
 */
class FreshestCRLFactory extends AbstractTreeNodeFactory implements ExtensionFactory {

	/**
	 *  Creates a new node using the extension OID and value provided.
	 *  
	 *  @param oid      the extension OID
	 *  @param object   the extension value
	 *  @return         the new node
	 *  @throws CertificateException  if the extension values cannot be interpreted
	 *  @throws IOException  on I/O error
	 */
	public MutableTreeNode create(ASN1ObjectIdentifier oid, ASN1Primitive object) throws CertificateException, IOException {
		// The oid argument is not read. The label always names the Freshest CRL extension, whose
		// syntax matches CRL Distribution Points.
		String extensionName = CertStrings.getExtensionName(Extension.freshestCRL, true);
		DefaultMutableTreeNode extension = new DefaultMutableTreeNode(extensionName);
		
		// DERSequence.getInstance is the static method inherited from ASN1Sequence, so any
		// ASN1Sequence is accepted, not only one built with DER encoding. Other types cause
		// IllegalArgumentException.
		ASN1Sequence sequence = DERSequence.getInstance(object);
		// Distribution points are processed in their encoded order. An empty sequence leaves the
		// extension node without children.
		for (int i = 0; i < sequence.size(); i++) {
			DistributionPoint dp = DistributionPoint.getInstance(sequence.getObjectAt(i));
			addNodes(extension, createDistributionPointNodes(dp));
		}

		return extension;
	}
}
