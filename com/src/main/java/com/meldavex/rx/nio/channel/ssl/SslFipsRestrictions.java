/*
 * Two static, stateless checks share one fixed allow-list of suite names. getFipsCipherSuites
 * narrows a caller's suite array to the allowed ones. isFipsStrengthKey first requires the suite
 * to be allowed, then compares the key's length with a minimum picked from the AES size in the
 * suite name and from whether the key is elliptic-curve.
 */
package com.meldavex.rx.nio.channel.ssl;

import com.meldavex.security.util.KeyLength;

import java.security.PublicKey;
import java.security.interfaces.ECKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * SslFipsRestrictions provides a preconfigured list of FIPS-approved ciphers, and methods
 * for testing to see if a given cipher meets FIPS restrictions.
 */
public class SslFipsRestrictions {
	/**
	 * Substrings searched for in the lowercased suite name to tell which AES key size the suite
	 * uses.
	 */
	private static final String AES_128_ALGORITHM = "aes_128";
	private static final String AES_256_ALGORITHM = "aes_256";
	/**
	 * Minimum lengths used by isFipsStrengthKey: non-EC keys take the constant for the suite's AES
	 * size, EC keys take EC_MIN_FIPS_KEY_LENGTH whatever the AES size.
	 */
	private static final int AES_128_MIN_FIPS_KEY_LENGTH = 3072;
	private static final int AES_256_MIN_FIPS_KEY_LENGTH = 3072;
	private static final int EC_MIN_FIPS_KEY_LENGTH = 256;

	/**
	 * Lookups are exact, case-sensitive matches through List.contains.
	 */
	@NotNull
	private static final List<String> FIPS_APPROVED_CIPHER_SUITES = new ArrayList<String>(Arrays.asList(
			"TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256",
			"TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384",
			"TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256",
			"TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384",
			"TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA",
			"TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA",
			"TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",
			"TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",
			"TLS_DHE_RSA_WITH_AES_128_GCM_SHA256",
			"TLS_DHE_RSA_WITH_AES_256_GCM_SHA384",
			"TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256",
			"TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384",
			"TLS_DHE_RSA_WITH_AES_128_CBC_SHA256",
			"TLS_DHE_RSA_WITH_AES_256_CBC_SHA256",
			"TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA",
			"TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA",
			"TLS_DHE_RSA_WITH_AES_128_CBC_SHA",
			"TLS_DHE_RSA_WITH_AES_256_CBC_SHA",
			"TLS_DHE_DSS_WITH_AES_128_GCM_SHA256",
			"TLS_DHE_DSS_WITH_AES_256_GCM_SHA384",
			"TLS_DHE_DSS_WITH_AES_128_CBC_SHA256",
			"TLS_DHE_DSS_WITH_AES_256_CBC_SHA256",
			"TLS_DHE_DSS_WITH_AES_128_CBC_SHA",
			"TLS_DHE_DSS_WITH_AES_256_CBC_SHA",
			"TLS_ECDH_ECDSA_WITH_AES_128_GCM_SHA256",
			"TLS_ECDH_ECDSA_WITH_AES_256_GCM_SHA384",
			"TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA256",
			"TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA384",
			"TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA",
			"TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA",
			"TLS_ECDH_RSA_WITH_AES_128_GCM_SHA256",
			"TLS_ECDH_RSA_WITH_AES_256_GCM_SHA384",
			"TLS_ECDH_RSA_WITH_AES_128_CBC_SHA256",
			"TLS_ECDH_RSA_WITH_AES_256_CBC_SHA384",
			"TLS_ECDH_RSA_WITH_AES_128_CBC_SHA",
			"TLS_ECDH_RSA_WITH_AES_256_CBC_SHA",

			"TLS_AES_128_GCM_SHA256", "TLS_AES_256_GCM_SHA384"));

	/**
	 * Keeps only the input suites found in the allow-list, in input order. Duplicates in the input
	 * stay duplicated, and when none match the result is a zero-length array.
	 */
	public static String[] getFipsCipherSuites(final String[] suites) {
		final List<String> approved = new ArrayList<String>();
		for (final String suite : suites) {
			if (FIPS_APPROVED_CIPHER_SUITES.contains(suite))
				approved.add(suite);
		}

		return approved.toArray(new String[approved.size()]);
	}

	public static boolean isFipsStrengthKey(@NonNls final String cipher, final PublicKey key) {
		// A suite outside the allow-list fails here, before the key is measured.
		if (!FIPS_APPROVED_CIPHER_SUITES.contains(cipher))
			return false;

		final int keyLength = KeyLength.getLength(key);
		// Selects which minimum applies: EC keys against the EC constant, all other keys against
		// the AES-size constant.
		final boolean ec = key instanceof ECKey;
		// Example: TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256 with a 2048-bit RSA key fails since 2048
		// < 3072, while TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384 with a 256-bit EC key passes since
		// 256 >= 256.
		return cipher.toLowerCase().contains(AES_128_ALGORITHM) && keyLength >= (ec ? EC_MIN_FIPS_KEY_LENGTH : AES_128_MIN_FIPS_KEY_LENGTH) ||
		       cipher.toLowerCase().contains(AES_256_ALGORITHM) && keyLength >= (ec ? EC_MIN_FIPS_KEY_LENGTH : AES_256_MIN_FIPS_KEY_LENGTH);
	}
}
