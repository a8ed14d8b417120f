/*
 * Derives the public key of a key pair as a composite value, yielding null when the source value
 * holds no pair; it supplies the key the export dialog writes out.
 */
package com.meldavex.rx.xmanager.present.keys;

import com.meldavex.rx.bind.presentation.expression.CompositeValue;
import com.meldavex.rx.bind.presentation.expression.ValueCompositor;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.KeyPair;

import java.security.PublicKey;

class KeyPairPublicKey extends ValueCompositor<PublicKey, KeyPair> {
	public static Value<PublicKey> create(Value<KeyPair> arg) {
		KeyPairPublicKey compositor = new KeyPairPublicKey(arg);
		return CompositeValue.create(compositor);
	}

	private KeyPairPublicKey(Value<KeyPair> arg) {
		super(arg);
	}

	@Override
	public PublicKey getValue() {
		KeyPair pair = arg.getValue();
		// Null passes through, so dependent dialogs get no key instead of an exception.
		return pair != null ? pair.getPublicKey() : null;
	}
}
