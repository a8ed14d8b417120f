/*
 * Supplies the fingerprint of each key pair's public key as a String cell for tables whose rows
 * KeyPairRowFactory builds.
 */
package com.meldavex.rx.xmanager.present.keys.keystore.table;

import com.meldavex.rx.service.node.xconnector.client.exec.ssh.KeyPair;
import com.meldavex.security.util.Fingerprint;

/**
 * Column class handling the key pair's fingerprint for rendering.
 *
 */
public class KeyPairFingerprintColumn extends KeyPairColumn<String>
{
	public KeyPairFingerprintColumn()
	{
		super(String.class);
	}


	@Override
	protected String	getValue(KeyPair keyPair)
	{
		// Recomputed on each call, which happens once per row creation.
		String fingerprint = Fingerprint.calculate(keyPair.getPublicKey());
		return fingerprint;
	}
}
