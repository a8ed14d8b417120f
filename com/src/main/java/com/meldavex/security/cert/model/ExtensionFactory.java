package com.meldavex.security.cert.model;

import java.io.IOException;
import java.security.cert.CertificateException;

import javax.swing.tree.MutableTreeNode;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 *  A factory which creates MutableTreeNode(s) for X.509 extensions.
 */
interface ExtensionFactory {

	/**
	 *  Creates a new node using the extension OID and value provided.
	 *  
	 *  @param oid      the extension OID
	 *  @param object   the extension value
	 *  @return         the new node
	 *  @throws CertificateException  if the extension values cannot be interpreted
	 *  @throws IOException  on I/O error
	 */
	public MutableTreeNode create(ASN1ObjectIdentifier oid, ASN1Primitive object) throws CertificateException, IOException;
}
