/*
 * Shows the common name of each certificate's subject as a String cell, derived from the subject
 * distinguished name.
 */
package com.meldavex.rx.xmanager.present.keys.keystore.table;

import com.meldavex.rx.service.node.xconnector.client.exec.ssh.CertificateKeyPair;

import java.security.Principal;

/**
 * Column class handling the certificate subject for rendering.
 *
 */
public class SubjectColumn extends CertificateColumn<String>
{
	public SubjectColumn()
	{
		super(String.class);
	}


	@Override
	protected String	getValue(CertificateKeyPair certificateKeyPair)
	{
		Principal subjectDN = certificateKeyPair.getCertificate().getSubjectDN();
		// getCN returns the first CN value, or the whole subject name when it has no CN.
		return getCN(subjectDN);
	}
}
