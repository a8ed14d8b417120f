/*
 * Derives the name of a key pair as a composite value, yielding null when the source value holds
 * no pair; it supplies the export dialog's key name.
 */
package com.meldavex.rx.xmanager.present.keys;

import com.meldavex.rx.bind.presentation.expression.CompositeValue;
import com.meldavex.rx.bind.presentation.expression.ValueCompositor;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.KeyPair;

class KeyPairName extends ValueCompositor<String, KeyPair> {
	public static Value<String> create(Value<KeyPair> arg) {
		KeyPairName compositor = new KeyPairName(arg);
		return CompositeValue.create(compositor);
	}

	private KeyPairName(Value<KeyPair> arg) {
		super(arg);
	}

	@Override
	public String getValue() {
		KeyPair pair = arg.getValue();
		// The null check lets this be read while no row is selected.
		return pair != null ? pair.getName() : null;
	}
}
