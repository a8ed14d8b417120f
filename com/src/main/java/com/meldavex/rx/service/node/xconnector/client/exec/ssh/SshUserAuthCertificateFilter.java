package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.security.cert.ExtendedKeyUsageObjectIdentifiers;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * SSH X.509 Certificate filter. Only X.509 Certificates with Key Usage purpose
 * of 'Digital Signature' and 'Non Repudiation' or the Extended Key Usage purpose
 * of 'Client Authentication' are acceptable. Certificates without any Key Usage
 * or Extended Key Usage are accepted as well.
 */
public class SshUserAuthCertificateFilter implements CertificateFilter
{
	/**
	 * Bit positions follow the X.509 KeyUsage bit string: digitalSignature is bit 0 and
	 * nonRepudiation is bit 1.
	 */
	protected static final int DIGITAL_SIGNATURE = 0;
	protected static final int NON_REPUDIATION = 1;
	protected static final String CLIENT_AUTH = ExtendedKeyUsageObjectIdentifiers.id_kp_clientAuth.toString();
	protected static final String EMAIL_PROTECTION = ExtendedKeyUsageObjectIdentifiers.id_kp_emailProtection.toString();

	@Override
	public boolean accept( @NotNull final X509Certificate certificate )
	{
		boolean result = false;

		try
		{
			// Both getters return null when their extension is absent. A null from both means an
			// unrestricted certificate, which is accepted.
			final boolean[] usages = certificate.getKeyUsage();
			final List<String> extendedUsages = certificate.getExtendedKeyUsage();

			if ( usages == null && extendedUsages == null )
			{
				result = true;
			}
			else
			{
				// Both bits must be set; either one alone does not count.
				final boolean keyUsageValid = usages != null && usages[DIGITAL_SIGNATURE] && usages[NON_REPUDIATION];
				final boolean extUsageValid = extendedUsages != null && extendedUsages.contains( CLIENT_AUTH );

				if ( keyUsageValid || extUsageValid )
				{
					result = true;
				}
			}
		}
		catch ( final CertificateParsingException e )
		{
			result = false;
		}

		return result;
	}
}
