/*
 * Supplies the shutdown request envelope to callers of a ShutdownEnvelopeFactory, building it
 * through ShutdownRequestEnvelope.create with a null argument.
 */
package com.meldavex.rx.xprotocol.envelope.request;

import com.meldavex.rx.nio.envelope.ShutdownEnvelopeFactory;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.ShutdownRequestEnvelope;

public class ShutdownRequestEnvelopeFactory implements ShutdownEnvelopeFactory<XRequestEnvelope> {
	@Override
	public ShutdownRequestEnvelope create() {
		return ShutdownRequestEnvelope.create(null);
	}
}
