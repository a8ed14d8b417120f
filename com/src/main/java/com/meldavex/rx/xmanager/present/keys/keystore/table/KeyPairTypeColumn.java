package com.meldavex.rx.xmanager.present.keys.keystore.table;

import com.meldavex.rx.service.node.xconnector.client.exec.ssh.KeyPair;

/**
 * Column class handling the key pair's type description for rendering.
 *
 */
public class KeyPairTypeColumn extends KeyPairColumn<String>
{
	public KeyPairTypeColumn()
	{
		super(String.class);
	}


	@Override
	protected String	getValue(KeyPair keyPair)
	{
		// The description is shown as returned, not the raw key type.
		return keyPair.getTypeDescription();
	}
}
