package com.meldavex.rx.xmanager.present.keys;

import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.prefs.UserKeyPreferences;

import java.security.cert.X509Certificate;

/**
 * A presentation for viewing a certificate.
 */
public class ViewCertificatePresentation {
	/**
	 * Held as a Value rather than a certificate, so the view can follow changes to which
	 * certificate is shown.
	 */
	private final Value<X509Certificate> certificate;
	/**
	 * Passed in by the caller and returned unchanged by getPreferences.
	 */
	private final Bean<UserKeyPreferences> preferences;

	/**
	 * Creates a view certificate presentation.
	 *
	 * @param certificate The certificate that will be shown.
	 * @param preferences The user preferences.
	 */
	public ViewCertificatePresentation(Value<X509Certificate> certificate, Bean<UserKeyPreferences> preferences) {
		this.certificate = certificate;
		this.preferences = preferences;
	}

	/**
	 * Gets the certificate that will be shown.
	 * @return the certificate that will be shown.
	 */
	public Value<X509Certificate> getCertificate() {
		return certificate;
	}

	/**
	 * Gets the user's preferences.
	 * @return the user's preferences.
	 */
	public Bean<UserKeyPreferences> getPreferences() {
		return preferences;
	}
}
