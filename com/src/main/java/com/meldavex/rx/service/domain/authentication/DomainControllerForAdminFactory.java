/*
 * Builds administrator connections to a domain, using an AnonymousKeyManager as the user's key
 * manager and the caller's TrustManager for the domain. Its login step asks the remote
 * authenticator for an admin handle and wraps it in a DomainControllerForAdminClient.
 */
package com.meldavex.rx.service.domain.authentication;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.service.security.AnonymousKeyManager;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

import org.jetbrains.annotations.NotNull;

public class DomainControllerForAdminFactory extends DomainForSubjectFactory<DomainControllerForAdmin>
{
  @NotNull
  public static DomainControllerForAdminFactory getInstance(TrustManager domainTrustManager)
  {
    KeyManager userKeyManager = new AnonymousKeyManager();
    return new DomainControllerForAdminFactory(userKeyManager, domainTrustManager);
  }

  private DomainControllerForAdminFactory(KeyManager userKeyManager, TrustManager domainTrustManager)
  {
    super(userKeyManager, domainTrustManager);
  }

  @Override
  protected DomainControllerForAdmin login(InvocationClient client, DomainControllerAuthenticator authenticator, String user, SensitiveCharSequence password) throws RXException, InvocationException
  {
    DomainControllerForAdmin domain = authenticator.loginAsAdmin(user, password);
    // If the FIPS check or lock inside getInstance fails, no wrapper exists to release the handle
    // later, so it is released here before the exception is rethrown.
    try
    {
      return DomainControllerForAdminClient.getInstance(domain, client);
    }
    catch (RXException e)
    {
      // checking or locking fips mode failed
      InvocationCloser.release(domain);
      throw e;
    }
  }
}
