package com.meldavex.pkid.client;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

/**
 * This is the interface for remote and local certificate validation service.  It allows
 * the interaction with multiple certificates at once instead of one at a time.
 *
 * <pre>
 * {@code
 * CertValidationServiceFactory.getRemote(serviceAddress, publicKey)
 * 										.validateUserCert("username", certs);
 * }
 * </pre>
 *
 */
public abstract class CertValidationService extends Service {

	/**
	 * Constructs a <code>CertValidationService</code> object that uses the specified <code>ClientFactory</code>
	 * to create clients to connect to a remote PKI Services Manager instance.
	 *
	 * @param clientFactory
	 *            the <code>ClientFactory</code> responsible for creating <b>Client</b> objects.
	 */
	protected CertValidationService(final ClientFactory clientFactory) {
		// Service keeps the factory as clientFactory, and subclasses call clientFactory.create()
		// to open connections, as GetPublicKeyService does.
		super(clientFactory);
	}

	/**
	 * Gets the identities from the specified certificate chain match those of the certificate contained within the
	 * specified certificate chain and returns them in a string.
	 *
	 * @param certificateChain
	 *            The certificate chain used for validation.
	 * @return the matched identities
	 * @throws IOException
	 *             if some I/O problem occurred during communication with the PKI Services Manager instance.
	 * @throws InvalidCertificateException
	 *             if the certificate cannot be validated.
	 */
	public abstract String getCertIdentities(final List<X509Certificate> certificateChain) throws IOException, InvalidCertificateException;

	/**
	 * Validate the specified certificate chain.
	 *
	 * @param certificateChain
	 *            The certificate received for the service or authenticating user.
	 * @throws IOException
	 *             if some I/O problem occurred during communication with the PKI Services Manager instance.
	 * @throws InvalidCertificateException
	 *             if the certificate cannot be validated.
	 */
	public abstract void validateCert(final List<X509Certificate> certificateChain) throws IOException, InvalidCertificateException;

	/**
	 * Validates the identity of a service returned in the specified certificate chain.
	 *
	 * @param service
	 *            the service identity to verify against.
	 * @param certificateChain
	 *            the certificate chain to retrieve the service identity from for validation.
	 * @throws IOException
	 *             if some I/O problem occurred during communication with the PKI Services Manager instance.
	 * @throws InvalidCertificateException
	 *             if the certificate cannot be validated.
	 */
	public abstract void validateHostCert(final String service, final List<X509Certificate> certificateChain) throws IOException, InvalidCertificateException;

	/**
	 * Validates the identity of a user from the present certificate chain.
	 *
	 * @param username
	 *            the username associated with the certificate.
	 * @param certificateChain
	 *            the certificate chain to retrieve the user identity from for validation.
	 * @throws IOException
	 *             if some I/O problem occurred during communication with the PKI Services Manager instance.
	 * @throws InvalidCertificateException
	 *             if the certificate cannot be validated.
	 */
	public abstract void validateUserCert(final String username, final List<X509Certificate> certificateChain) throws IOException, InvalidCertificateException;

	/**
	 * Validates the identity of a user from the present certificate chain.
	 *
	 * <p>
	 * Convenience method that is equivalent to: {@link #validateUserCert(String, List)}
	 *
	 * @param username
	 *            the username associated with the certificate.
	 * @param certificate
	 *            the certificate to retrieve the user identity from for validation.
	 * @throws IOException
	 *             if some I/O problem occurred during communication with the PKI Services Manager instance.
	 * @throws InvalidCertificateException
	 *             if the certificate cannot be validated.
	 */
	public void validateUserCert(final String username, final X509Certificate certificate) throws IOException, InvalidCertificateException {
		// Collections.singletonList gives an immutable one-element list, so implementations must
		// not add to or remove from the chain. A null certificate becomes a list holding one null
		// element, not an empty list.
		this.validateUserCert(username, Collections.singletonList(certificate));
	}

	/**
	 * Validates the identity of a service returned in the specified certificate.
	 *
	 * <p>
	 * Convenience method that is equivalent to: {@link #validateHostCert(String, List)}
	 *
	 * @param service
	 *            the service identity to verify against.
	 * @param certificate
	 *            the certificate to retrieve the service identity from for validation.
	 * @throws IOException
	 *             if some I/O problem occurred during communication with the PKI Services Manager instance.
	 * @throws InvalidCertificateException
	 *             if the certificate cannot be validated.
	 */
	public void validateHostCert(final String service, final X509Certificate certificate) throws IOException, InvalidCertificateException {
		// The chain passed on holds only this certificate, so the list form sees a chain of length
		// one.
		this.validateHostCert(service, Collections.singletonList(certificate));
	}

	/**
	 * Validates the specified certificate.
	 *
	 * <p>
	 * Convenience method that is equivalent to: {@link #validateCert(List)}
	 * @param certificate
	 *            The certificate received for the service or authenticating user.
	 * @throws IOException
	 *             if some I/O problem occurred during communication with the PKI Services Manager instance.
	 * @throws InvalidCertificateException
	 *             if the certificate cannot be validated.
	 */
	public void validateCert(final X509Certificate certificate) throws IOException, InvalidCertificateException {
		// As with the other convenience forms, the wrapped list is immutable and holds exactly one
		// element, even when the certificate is null.
		this.validateCert(Collections.singletonList(certificate));
	}

	/**
	 * Gets the identities from the specified certificate chain match those of the certificate contained within the
	 * specified certificate chain and returns them in a string.
	 *
	 * <p>
	 * Convenience method that is equivalent to: {@link #getCertIdentities(List)}
	 *
	 * @param certificate
	 *            The certificate used for validation.
	 * @return the matched identities
	 * @throws IOException
	 *             if some I/O problem occurred during communication with the PKI Services Manager instance.
	 * @throws InvalidCertificateException
	 *             if the certificate cannot be validated.
	 */
	public String getCertIdentities(final X509Certificate certificate) throws IOException, InvalidCertificateException {
		// The string is returned exactly as the list form produces it, with no extra formatting.
		return this.getCertIdentities(Collections.singletonList(certificate));
	}
}
