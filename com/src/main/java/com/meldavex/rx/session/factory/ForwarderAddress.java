package com.meldavex.rx.session.factory;

import com.meldavex.rx.nio.channel.NioAddress;

import java.io.Serializable;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class ForwarderAddress implements Serializable {
	/** The primary address of the server. */
	@NotNull
	private final NioAddress primaryAddress;

	/** The certificate used when connecting to the server. */
	@NotNull
	private final X509Certificate certificate;

	/** The alternate addresses of the server. */
	@NotNull
	private final NioAddress[] alternateAddresses;

	/**
	 * Creates a new forwarder address using the primary forwarder address.
	 *
	 * @param primaryAddress The primary address of the forwarder.
	 * @param certificate    The certificate to use when connecting to the forwarder.
	 * @param alternateAddresses The alternate addresses of the forwarder.
	 */
	public ForwarderAddress (@NotNull final NioAddress primaryAddress, @NotNull final X509Certificate certificate,
	                         final NioAddress... alternateAddresses) {
		this.primaryAddress = primaryAddress;
		this.certificate = certificate;
		// Copied so later writes to the caller's array leave this address unchanged; passing no
		// alternates gives an empty array.
		this.alternateAddresses = alternateAddresses.clone();
	}

	/**
	 * Returns the primary address of the server.
	 *
	 * @return the primary address of the server.
	 */
	@NotNull
	public NioAddress getAddress () {
		return primaryAddress;
	}

	/**
	 * Get the certificate used when connecting to the server.
	 *
	 * @return the certificate used when connecting to the server.
	 */
	@NotNull
	public X509Certificate getCertificate () {
		return certificate;
	}

	/**
	 * Returns the alternate addresses for the server.
	 *
	 * @return the alternate addresses for the server.
	 */
	@NotNull
	public NioAddress[] getAlternateAddresses () {
		// The stored array itself is returned, so writing to it changes this object's equality and
		// hash.
		return alternateAddresses;
	}

	@Override
	public boolean equals (Object o) {
		if (this == o) return true;
		// Exact class match, so a subclass instance never equals a ForwarderAddress; alternates
		// must match in the same order.
		if (o == null || getClass() != o.getClass()) return false;

		ForwarderAddress that = (ForwarderAddress) o;

		return certificate.equals(that.certificate)
					   && primaryAddress.equals(that.primaryAddress)
					   && Arrays.equals(alternateAddresses, that.alternateAddresses);
	}

	@Override
	public int hashCode () {
		// Uses the same three fields as equals, so equal addresses hash alike.
		int result = primaryAddress.hashCode();
		result = 31 * result + certificate.hashCode();
		result = 31 * result + Arrays.hashCode(alternateAddresses);
		return result;
	}
}
