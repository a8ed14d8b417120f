package com.meldavex.rx.service.domain.authentication;

import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.security.UserCertificateAuthority;

/**
 * Domain interface for network communication with a user.
 */

public interface RemoteDomainForUser extends DomainForUser, UserCertificateAuthority {
	/**
	 * Reports the server's FIPS mode; as a remote call it may fail with InvocationException.
	 */
	boolean isFIPS() throws InvocationException;
}
