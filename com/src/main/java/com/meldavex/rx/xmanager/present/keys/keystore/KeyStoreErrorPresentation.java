/*
 * Shows a key store's error message in a text label, turning the observed RXMsg value into a
 * string through RXMsgString.
 */
package com.meldavex.rx.xmanager.present.keys.keystore;

import com.meldavex.rx.bind.presentation.component.TextLabel;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.xmanager.bind.presentation.RXMsgString;

public class KeyStoreErrorPresentation extends KeyStorePresentation {
	private final TextLabel errorLabel;

	public KeyStoreErrorPresentation( Value<RXMsg> error) {
		errorLabel = TextLabel.create(RXMsgString.create(error));
	}

	public TextLabel getErrorLabel() {
		return errorLabel;
	}
}
