package com.meldavex.security.cert.model;

import com.meldavex.security.cert.CertStrings;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.GeneralName;

/**
 *  Constructs display strings for the values represented by general name objects.
 */
class GeneralNameFactory {

	/**
	 * The constructor is private because every member of this class is static.
	 */
	private GeneralNameFactory() {
		// Everything is static
	}

	/**
	 * This is the only otherName type-id that gets a localized label and a plain string value.
	 * Every other type-id is shown by its dotted OID.
	 */
	private static final ASN1ObjectIdentifier OID_NT_PRINCIPAL_NAME = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.20.2.3");
	
	/**
	 *  Gets the localized name of the GeneralName type.
	 *  
	 *  @param name  the general name
	 *  @return      the localized name
	 */
	public static String getType(GeneralName name) {
		int tag = name.getTagNo();
		// An otherName holds a sequence whose element 0 is the type-id OID. Every other tag is
		// mapped to a label by its tag number.
		if (tag == GeneralName.otherName) {
			ASN1Sequence otherNameSeq = ASN1Sequence.getInstance(name.getName());
			ASN1ObjectIdentifier oid = ASN1ObjectIdentifier.getInstance(otherNameSeq.getObjectAt(0));
			if (oid.equals(OID_NT_PRINCIPAL_NAME)) {
				return CertStrings.get("LABEL_GeneralName_PrincipalName");
			} 
			return oid.toString();
		} 
		return CertStrings.getGeneralName(tag);
	}
	
	/**
	 *  Gets the value represented by the GeneralName.
	 *  Although the Name element of an EDIPartyName is always a DirectoryString
	 *  (part of the X.509 Name type), the BouncyCastle API does not surface
	 *  that choice to the caller, so the names must be parsed from the ASN1 object
	 *  if the object type is not known. The object is returned either as a String
	 *  or the encoded form (returned as a byte array) of the object.
	 *  
	 *  @param name  the general name
	 *  @return  the name's string value or its DER encoding
	 *  @throws IOException  on I/O error
	 */
	public static Object getValue(GeneralName name) throws IOException {
		if (name.getTagNo() == GeneralName.otherName) {
			ASN1Sequence otherNameSeq = ASN1Sequence.getInstance(name.getName());
			ASN1ObjectIdentifier oid = ASN1ObjectIdentifier.getInstance(otherNameSeq.getObjectAt(0));
			if (oid.equals(OID_NT_PRINCIPAL_NAME)) {
				ASN1TaggedObject taggedObj = ASN1TaggedObject.getInstance(otherNameSeq.getObjectAt(1));
				ASN1Primitive obj = taggedObj.getObject();
				// A string is returned only for a [0]-tagged string value. Otherwise the DER bytes
				// of element 1, including its tag, are returned, so callers must handle both
				// String and byte[].
				if (taggedObj.getTagNo() == 0 && obj instanceof ASN1String) {
					return ((ASN1String) obj).getString();
				}
			}
			return otherNameSeq.getObjectAt(1).toASN1Primitive().getEncoded(ASN1Encoding.DER);
		} else if (name.getTagNo() == GeneralName.directoryName) {
			// A directoryName uses the shared DN formatting. Every other tag falls back to the
			// toString of the inner ASN.1 object.
			return X509NameFactory.getDNString(X500Name.getInstance(name.getName()));
		}
		return name.getName().toString();
	}
	
	
}
