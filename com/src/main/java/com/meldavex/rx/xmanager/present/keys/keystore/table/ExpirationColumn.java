/*
 * Supplies each certificate's notAfter date as the cell value, so the cell holds a Date rather
 * than preformatted text.
 */
package com.meldavex.rx.xmanager.present.keys.keystore.table;

import com.meldavex.rx.service.node.xconnector.client.exec.ssh.CertificateKeyPair;

import java.util.Date;

/**
 * Column class handling the expiration date for rendering.
 *
 */
public class ExpirationColumn extends CertificateColumn<Date>
{
	public ExpirationColumn()
	{
		// Date.class is what getColumnClass reports, matching the type getValue returns.
		super(Date.class);
	}


	@Override
	protected Date getValue(CertificateKeyPair certificateKeyPair)
	{
		return certificateKeyPair.getCertificate().getNotAfter();
	}
}
