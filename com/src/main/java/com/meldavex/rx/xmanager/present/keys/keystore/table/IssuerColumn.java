/*
 * Shows the common name of each certificate's issuer as a String cell, derived from the issuer
 * distinguished name.
 */
package com.meldavex.rx.xmanager.present.keys.keystore.table;

import com.meldavex.rx.service.node.xconnector.client.exec.ssh.CertificateKeyPair;

import java.security.Principal;

/**
 * Column class handling the certificate issuer for rendering.
 *
 */
public class IssuerColumn extends CertificateColumn<String>
{
	public IssuerColumn()
	{
		super(String.class);
	}


	@Override
	protected String	getValue(CertificateKeyPair certificateKeyPair)
	{
		Principal issuerDN = certificateKeyPair.getCertificate().getIssuerDN();
		// getCN returns the first CN value, or the whole issuer name when it has no CN.
		return getCN(issuerDN);
	}
}
