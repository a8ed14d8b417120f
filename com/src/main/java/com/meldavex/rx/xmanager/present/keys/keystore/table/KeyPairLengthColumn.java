package com.meldavex.rx.xmanager.present.keys.keystore.table;

import com.meldavex.rx.service.node.xconnector.client.exec.ssh.KeyPair;
import com.meldavex.security.util.KeyLength;

/**
 * Column class handling the length of the key pair for rendering.
 *
 */
public class KeyPairLengthColumn extends KeyPairColumn<String>
{
	public KeyPairLengthColumn()
	{
		super(String.class);
	}


	@Override
	protected String	getValue(KeyPair keyPair)
	{
		int length = KeyLength.getLength(keyPair.getPublicKey());
		// Turned into text, e.g. 2048 becomes "2048", to match the String column class.
		return "" + length;
	}
}
