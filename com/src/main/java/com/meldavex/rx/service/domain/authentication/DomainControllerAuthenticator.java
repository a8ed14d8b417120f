package com.meldavex.rx.service.domain.authentication;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.service.security.Authenticator;

/**
 * Authentication Service
 *
 */
public interface DomainControllerAuthenticator extends Authenticator {

  /**
   * Login as Reflection X user identified by supplied information.
   *
   *
   * @param user The user name to log in as.
   * @param password The password for the specified user.
   *
   * @return An interface that may be used to make calls to the authenticated system.
   *
   * @throws com.meldavex.rx.messages.RXException If the user name or password are invalid.
   */
  public DomainControllerForUser loginAsUser(String user, SensitiveCharSequence password) throws InvocationException, RXException;

  /**
   * Login as a user with system administration privileges.
   * If the supplied user is in allowed to administer the system then a DomainControllerForAdmin is
   * returned, otherwise a PermissionDeniedError exception is thrown.
   *
   * @param user The user name to log in as.
   * @param password The password for the specified user.
   *
   * @return An interface that may be used to make calls to the authenticated system.
   *
   * @throws InvocationException
   * @throws com.meldavex.rx.messages.RXException
   */
  public DomainControllerForAdmin loginAsAdmin(String user, SensitiveCharSequence password) throws InvocationException, RXException;

  /**
   * Takes no credentials. The caller is identified by its TLS client certificate, which must be a
   * single X.509 certificate whose node principal is registered with the domain. Every rejection
   * reaches the caller as DomainAuthenticationError.
   */
  public DomainControllerForNode loginAsNode() throws InvocationException, RXException;
}
