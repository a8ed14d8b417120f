package com.meldavex.security.cert.model;

import com.meldavex.security.cert.CertStrings;

import java.io.IOException;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.UserNotice;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;

/**
 *  A factory which creates MutableTreeNode(s) for CertificatePolicies X.509 extensions.
 *  
 *  <pre>
 *  Extension ::= SEQUENCE {
 *     extnID      OBJECT IDENTIFIER,
 *     critical    BOOLEAN DEFAULT FALSE,
 *     extnValue   OCTET STRING }
 *  
 *  certificatePolicies EXTENSION ::= { 
 *    SYNTAX CertificatePoliciesSyntax 
 *    IDENTIFIED BY id-ce-certificatePolicies 
 *  }
 *  
 *  CertificatePoliciesSyntax ::=
 *         SEQUENCE SIZE (1..MAX) OF PolicyInformation
 *  
 *  PolicyInformation ::= SEQUENCE {
 *         policyIdentifier   CertPolicyId,
 *         policyQualifiers   SEQUENCE SIZE (1..MAX) OF
 *                                 PolicyQualifierInfo OPTIONAL }
 *  
 *  CertPolicyId ::= OBJECT IDENTIFIER
 *  
 *  PolicyQualifierInfo ::= SEQUENCE {
 *       policyQualifierId  PolicyQualifierId,
 *       qualifier          ANY DEFINED BY policyQualifierId }
 * 
 *  -- policyQualifierIds for Internet policy qualifiers
 *  
 *  id-qt          OBJECT IDENTIFIER ::=  { id-pkix 2 }
 *  id-qt-cps      OBJECT IDENTIFIER ::=  { id-qt 1 }
 *  id-qt-unotice  OBJECT IDENTIFIER ::=  { id-qt 2 }
 *  
 *  PolicyQualifierId ::=
 *       OBJECT IDENTIFIER ( id-qt-cps | id-qt-unotice )
 *  
 *  Qualifier ::= CHOICE {
 *       cPSuri           CPSuri,
 *       userNotice       UserNotice }
 *  
 *  CPSuri ::= IA5String
 *  
 *  UserNotice ::= SEQUENCE {
 *       noticeRef        NoticeReference OPTIONAL,
 *       explicitText     DisplayText OPTIONAL}
 *  
 *  NoticeReference ::= SEQUENCE {
 *       organization     DisplayText,
 *       noticeNumbers    SEQUENCE OF INTEGER }
 *  
 *  DisplayText ::= CHOICE {
 *       ia5String        IA5String      (SIZE (1..200)),
 *       visibleString    VisibleString  (SIZE (1..200)),
 *       bmpString        BMPString      (SIZE (1..200)),
 *       utf8String       UTF8String     (SIZE (1..200)) }
 *  </pre>
 */
class CertificatePoliciesFactory extends AbstractTreeNodeFactory implements ExtensionFactory {

	/** Any policy */
    static final ASN1ObjectIdentifier anyPolicy = new ASN1ObjectIdentifier("2.5.29.32.0");
	
    /** PKIX policy qualifier types */
    static final ASN1ObjectIdentifier id_qt = new ASN1ObjectIdentifier(X509ObjectIdentifiers.id_pkix + ".2");
    /** Certification Practice Statement qualifier */
    static final ASN1ObjectIdentifier id_qt_cps = new ASN1ObjectIdentifier(id_qt + ".1");
    /** User Notice qualifier */
    static final ASN1ObjectIdentifier id_qt_unotice = new ASN1ObjectIdentifier(id_qt + ".2");


	/**
	 *  Creates a new node using the extension OID and value provided.
	 *  
	 *  @param oid      the extension OID
	 *  @param object   the extension value
	 *  @return         the new node
	 *  @throws IOException  on I/O error
	 */
	public MutableTreeNode create(ASN1ObjectIdentifier oid, ASN1Primitive object) throws IOException {
		String extensionName = CertStrings.getExtensionName(Extension.certificatePolicies, true);
		DefaultMutableTreeNode extension = new DefaultMutableTreeNode(extensionName);
				
		// The value must already be the decoded CertificatePoliciesSyntax sequence. Any other
		// primitive fails here with a ClassCastException.
		Enumeration policyEnum = ((ASN1Sequence) object).getObjects();
		while (policyEnum.hasMoreElements()) {
			// Each PolicyInformation becomes one child, labelled with its dotted policy OID or
			// with the localized anyPolicy label.
			PolicyInformation policyInfo = PolicyInformation.getInstance(policyEnum.nextElement());
			
			// Create CertificatePolicy node
			DefaultMutableTreeNode node = createNode(getCertificatePolicyName(policyInfo.getPolicyIdentifier()));
			
			// Add PolicyQualifier information
			ASN1Sequence qualifiers = policyInfo.getPolicyQualifiers();
			// policyQualifiers is optional, so a policy without it becomes a leaf with no
			// children.
			if (qualifiers != null) {
				Enumeration qualifierEnum = qualifiers.getObjects();
				while (qualifierEnum.hasMoreElements()) {
					PolicyQualifierInfo pqi = PolicyQualifierInfo.getInstance(qualifierEnum.nextElement()); 
					node.add(createPolicyQualifierInfoNode(pqi));
				}
			}
			
			extension.add(node);
		}

		return extension;
	}

	/**
	 *  Creates a new node for the policyQualifierInfo field.
	 *  
	 *  @param pqi  the <code>PolicyQualifierInfo</code>
	 *  @return     the node
	 *  @throws IOException  on I/O error
	 */
	private MutableTreeNode createPolicyQualifierInfoNode(PolicyQualifierInfo pqi) throws IOException {
		DefaultMutableTreeNode node = createNode(getPolicyQualifierName(pqi.getPolicyQualifierId()));
		// A CPS qualifier must be an IA5String and a user notice must be a sequence. getInstance
		// throws IllegalArgumentException for other types, and nothing here catches it.
		if (pqi.getPolicyQualifierId().equals(id_qt_cps)) {
			String propName = CertStrings.get("LABEL_CPSURI");
			String propValue = DERIA5String.getInstance(pqi.getQualifier()).getString();
			node.add(createNode(propName, propValue));
		} else if (pqi.getPolicyQualifierId().equals(id_qt_unotice)) {
			UserNotice unotice = UserNotice.getInstance(ASN1Sequence.getInstance(pqi.getQualifier()));
			// Both UserNotice fields are optional, and each field that is present adds its own
			// child. A notice with neither field leaves the qualifier node with no children.
			if (unotice.getNoticeRef() != null) {
				node.add(createNode(CertStrings.get("LABEL_Organization"), unotice.getNoticeRef().getOrganization().getString()));
				// The notice numbers become one comma-separated string, e.g. 1, 2 and 3 give "1,
				// 2, 3".
				node.add(createNode(CertStrings.get("LABEL_NoticeNumbers"), getNoticeNumbers(ASN1Sequence.getInstance(unotice.getNoticeRef().getNoticeNumbers()))));
			}
			if (unotice.getExplicitText() != null) {
				String propName = CertStrings.get("LABEL_ExplicitText");
				String propValue = unotice.getExplicitText().getString();
				node.add(createNode(propName, propValue));
			}
		} else if (pqi.getQualifier() != null) {
			node.add(createNode(pqi.getQualifier().toASN1Primitive().getEncoded(ASN1Encoding.DER)));
		}
		return node;
	}

	/**
	 *  Gets a descriptive name for a certificate policy OID.
	 *  
	 *  @param oid  the certificate policy
	 *  @return     the description
	 */
	private static String getCertificatePolicyName(ASN1ObjectIdentifier oid) {
		// Only anyPolicy gets a localized name. Every other policy OID is shown in dotted form.
		if (oid.equals(anyPolicy)) {
			return CertStrings.get("LABEL_AnyPolicy");
		} 
		return oid.toString();
	}
	
	/**
	 *  Gets a descriptive name for a policy qualifier OID.
	 *  
	 *  @param oid  the policy qualifier OID
	 *  @return     the description
	 */
	private static String getPolicyQualifierName(ASN1ObjectIdentifier oid) {
		// Only the CPS and user notice qualifiers get localized names. Other qualifier OIDs are
		// shown in dotted form.
		if (oid.equals(id_qt_cps)) {
			return CertStrings.get("LABEL_CertificationPracticeStatement");
		} else if (oid.equals(id_qt_unotice)) {
			return CertStrings.get("LABEL_UserNotice");
		}
		return oid.toString();
	}

	/**
	 *  Joins the notice numbers into a comma-separated list.
	 *  
	 *  @param sequence  the sequence of notice number integers
	 *  @return          the comma-separated notice numbers
	 */
	private static String getNoticeNumbers(ASN1Sequence sequence) {
		// A separator goes before every element except the first, so an empty sequence gives ""
		// and a single element gives no comma. ASN1Integer.toString gives the decimal value.
		StringBuffer buffer = new StringBuffer();
		for (Enumeration e = sequence.getObjects(); e.hasMoreElements();) {
			ASN1Integer integer = ASN1Integer.getInstance(e.nextElement());
			if (buffer.length() > 0) {
				buffer.append(", ");
			}
			buffer.append(integer.toString());
		}
		return buffer.toString();
	}
}
