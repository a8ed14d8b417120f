package com.meldavex.security.cert.model;

import com.meldavex.security.cert.CertStrings;

import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.IssuingDistributionPoint;
import org.bouncycastle.asn1.x509.ReasonFlags;

/**
 *  A factory which creates MutableTreeNode(s) for Issuing Distribution Point X.509 extensions.
 *  
 *  <pre>
 *  Extension ::= SEQUENCE {
 *     extnID      OBJECT IDENTIFIER,
 *     critical    BOOLEAN DEFAULT FALSE,
 *     extnValue   OCTET STRING }
 *  
 *  issuingDistributionPoint EXTENSION ::= { 
 *    SYNTAX IssuingDistributionPoint 
 *    IDENTIFIED BY id-ce-issuingDistributionPoint 
 *    CRITICAL TRUE 
 *  }
 *  
 *  IssuingDistributionPoint ::= SEQUENCE {
 *          distributionPoint             [0] DistributionPointName 
 *                                             OPTIONAL,
 *          onlyContainsUserCerts         [1] BOOLEAN DEFAULT FALSE,
 *          onlyContainsCACerts           [2] BOOLEAN DEFAULT FALSE,
 *          onlySomeReasons               [3] ReasonFlags OPTIONAL,
 *          indirectCRL                   [4] BOOLEAN DEFAULT FALSE,
 *          onlyContainsAttributeCerts    [5] BOOLEAN DEFAULT FALSE }
 *  
 *  DistributionPointName ::= CHOICE {
 *          fullName                [0]     GeneralNames,
 *          nameRelativeToCRLIssuer [1]     RDN }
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
 *  
 *  ReasonFlags ::= BIT STRING {
 *       unused                  (0),
 *       keyCompromise           (1),
 *       cACompromise            (2),
 *       affiliationChanged      (3),
 *       superseded              (4),
 *       cessationOfOperation    (5),
 *       certificateHold         (6),
 *       privilegeWithdrawn      (7),
 *       aACompromise            (8) }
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
 * 
 *  -- May be used only in EE certs will be appropriate CRLDP in SIA
 *  OtherName ::= ANY DEFINED BY type-id
 *  
 *  EDIPartyName ::= SEQUENCE {
 *       nameAssigner            [0]     DirectoryString OPTIONAL,
 *       partyName               [1]     DirectoryString }
 *  
 *  ORAddress ::= SEQUENCE {
 *        built-in-standard-attributes BuiltInStandardAttributes,
 *        built-in-domain-defined-attributes BuiltInDomainDefinedAttributes
 *                                                OPTIONAL,
 *        -- see also teletex-domain-defined-attributes
 *        extension-attributes ExtensionAttributes OPTIONAL }
 *  
 *  BuiltInStandardAttributes ::= SEQUENCE {
 *        country-name CountryName OPTIONAL,
 *        administration-domain-name AdministrationDomainName OPTIONAL,
 *        network-address    [0] IMPLICIT NetworkAddress OPTIONAL,
 *               --see also extended-network-address
 *        terminal-identifier [1] IMPLICIT TerminalIdentifier OPTIONAL,
 *        private-domain-name [2] PrivateDomainName OPTIONAL,
 *               --see also extended-network-address
 *        organization-name   [3] IMPLICIT OrganizationName OPTIONAL,
 *               --see also teletex-organization-name
 *        numeric-user-identifier [4] IMPLICIT NumericUserIdentifier
 *                                                OPTIONAL,
 *        personal-name       [5] IMPLICIT PersonalName OPTIONAL,
 *               --see also teletex-personal-name
 *        organizational-unit-names [6] IMPLICIT OrganizationalUnitNames
 *                                                OPTIONAL }
 *  </pre>
 */
class IssuingDistributionPointFactory extends AbstractTreeNodeFactory implements ExtensionFactory {
	
	/**
	 *  Creates a new node using the extension OID and value provided.
	 *  
	 *  @param oid      the extension OID
	 *  @param object   the extension value
	 *  @return         the new node
	 *  @throws IOException  on I/O error
	 */
	public MutableTreeNode create(ASN1ObjectIdentifier oid, ASN1Primitive object) throws IOException {
		// The oid argument is not read. The label always names the Issuing Distribution Point
		// extension.
		String extensionName = CertStrings.getExtensionName(Extension.issuingDistributionPoint, true);
		DefaultMutableTreeNode extension = new DefaultMutableTreeNode(extensionName);
		
		// The children follow the order of the ASN.1 fields: the distribution point name, the
		// user, CA and attribute-cert flags, the reasons, and the indirect CRL flag. The only
		// exception is that the attribute-cert flag is added last, after indirect CRL.
		IssuingDistributionPoint idp = IssuingDistributionPoint.getInstance(object);
		DistributionPointName dpn = idp.getDistributionPoint();
		// distributionPoint is optional. When it is absent, no name nodes are added and the
		// boolean nodes come first.
		if (dpn != null) {
			addNodes(extension, createDistributionPointNameNodes(dpn));
		}
		// The boolean fields have DEFAULT FALSE, so an encoding that omits them still reports
		// false. These four nodes are therefore always present, whatever the encoding holds.
		extension.add(createNode(CertStrings.get("LABEL_OnlyContainsUserCerts"), idp.onlyContainsUserCerts()));
		extension.add(createNode(CertStrings.get("LABEL_OnlyContainsCACerts"), idp.onlyContainsCACerts()));
		
		// onlySomeReasons is optional and adds a node only when it is present. When it is absent,
		// the CRL is not limited to certain reasons, and no node shows that.
		ReasonFlags reasonFlags = idp.getOnlySomeReasons();
		if (reasonFlags != null) {
			String name = CertStrings.get("LABEL_Reasons");
			// All set reason bits are rendered by CertStrings as one string in a single property
			// node, not as one node per reason.
			String value = CertStrings.getReasonFlags(reasonFlags); 
			extension.add(new DefaultMutableTreeNode(new CertProperty(name, value)));
		}

		// Indirect CRL is shown even when false, so that the indirectCRL field always has a node
		// like the other flags.
		extension.add(createNode(CertStrings.get("LABEL_IndirectCRL"), idp.isIndirectCRL()));
		extension.add(createNode(CertStrings.get("LABEL_OnlyContainsAttributeCerts"), idp.onlyContainsAttributeCerts()));

		return extension;
	}



}
