package com.meldavex.rx.xmanager.present.keys.keystore.table;

import com.meldavex.rx.service.node.xconnector.client.exec.ssh.KeyPair;

/**
 * Column class handling the key pair's name for rendering.
 *
 */
public class KeyPairNameColumn extends KeyPairColumn<String>
{
	public KeyPairNameColumn()
	{
		super(String.class);
	}


	@Override
	protected String	getValue(KeyPair keyPair)
	{
		// Shown exactly as the key pair returns it.
		return keyPair.getName();
	}
}
