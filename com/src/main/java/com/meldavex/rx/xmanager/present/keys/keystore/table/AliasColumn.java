/*
 * Supplies each certificate key pair's alias as the String value that
 * CertificateColumn.createComponent wraps into a table cell.
 */
package com.meldavex.rx.xmanager.present.keys.keystore.table;

import com.meldavex.rx.service.node.xconnector.client.exec.ssh.CertificateKeyPair;

/**
 * Column class handling the certificate alias for rendering.
 *
 */
public class AliasColumn extends CertificateColumn<String>
{
	public AliasColumn()
	{
		// String.class is what getColumnClass later reports for this column.
		super(String.class);
	}


	@Override
	protected String	getValue(CertificateKeyPair certificateKeyPair)
	{
		return certificateKeyPair.getAlias();
	}
}
