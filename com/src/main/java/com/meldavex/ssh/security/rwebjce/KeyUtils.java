package com.meldavex.ssh.security.rwebjce;

import java.security.cert.X509Certificate;
import java.util.StringTokenizer;

/**
 * Collection of utility methods used internally for checking client keys.
 */
final class KeyUtils
{

	/**
	 * Verifies if the host sent as a parameter matches the subject name of the certificate,
	 * or the first common name within it.
	 * @param cert the certificate to be validated
	 * @param host the host to compare with the subject name.
	 * @return <code><b>true</b></code> if the given host matches the subject name for the given certificate,
	 * otherwise <code><b>false</b></code>.
	 */
	static boolean isCommonNameMatchesHost( X509Certificate cert, String host )
	{
		String subjectname = cert.getSubjectDN().getName();
		// The whole DN string is compared first, so host "CN=h,O=x" matches subject "CN=h,O=x".
		if( subjectname.equals( host ) )
			return true;

		// Tokens are split on commas and trimmed, so a token after ", " loses its leading space.
		for( StringTokenizer st = new StringTokenizer( subjectname, "," ); st.hasMoreTokens(); ) //NOI18N
		{
			String token = st.nextToken().trim();
			// A bare "CN=" is skipped and the search goes on.
			if( token.startsWith( "CN=" ) && token.length()>3 ) //NOI18N
			{
				String commonname = token.substring( 3 );
				// Only the first non-empty CN is compared, and the comparison is case-sensitive.
				return commonname.equals( host );
			}
		}
		return false;
	}

}
