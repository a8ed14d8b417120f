package com.meldavex.rx.xmanager.present.keys.keystore.table;

import com.meldavex.rx.service.node.xconnector.client.exec.ssh.KeyPair;

/**
 * Column class handling the key pair's source for rendering.
 *
 */
public class KeyPairSourceColumn extends KeyPairColumn<String>
{
	public KeyPairSourceColumn()
	{
		super(String.class);
	}


	@Override
	protected String	getValue(KeyPair keyPair)
	{
		// Shown exactly as the key pair returns it.
		return keyPair.getSource();
	}
}
