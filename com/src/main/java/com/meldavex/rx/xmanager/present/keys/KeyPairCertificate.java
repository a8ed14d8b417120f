/*
 * Derives the X.509 certificate of a selected certificate key pair as a composite value, giving
 * null while no pair is present. It is used to feed the certificate viewer.
 */
package com.meldavex.rx.xmanager.present.keys;

import com.meldavex.rx.bind.presentation.expression.CompositeValue;
import com.meldavex.rx.bind.presentation.expression.ValueCompositor;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.CertificateKeyPair;

import java.security.cert.X509Certificate;

public class KeyPairCertificate extends ValueCompositor<X509Certificate, CertificateKeyPair> {
	public static Value<X509Certificate> create(Value<CertificateKeyPair> arg) {
		KeyPairCertificate compositor = new KeyPairCertificate(arg);
		return CompositeValue.create(compositor);
	}

	private KeyPairCertificate(Value<CertificateKeyPair> arg) {
		super(arg);
	}

	@Override
	public X509Certificate getValue() {
		CertificateKeyPair pair = arg.getValue();
		// A null pair maps to a null certificate instead of failing, so nothing needs to be
		// selected for this to be read.
		return pair != null ? pair.getCertificate() : null;
	}
}
