/*
 * Wraps an admin domain handle so that this process's FIPS mode is locked to the domain's setting
 * while the handle is in use. getInstance asks the domain whether it is in FIPS mode, locks that
 * mode, and refuses the handle with an error naming the domain's mode if the lock fails. release
 * then gives the lock back and closes the client, so each successful getInstance needs one
 * release.
 */
package com.meldavex.rx.service.domain.authentication;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.FIPSDomainError;
import com.meldavex.rx.messages.general.NonFIPSDomainError;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.security.RXSecurity;

import org.jetbrains.annotations.NotNull;

class DomainControllerForAdminClient extends DomainControllerForAdminDecorator
{
  private final DomainControllerForAdmin domain;
  private final InvocationClient client;

  @NotNull
  static DomainControllerForAdminClient getInstance(DomainControllerForAdmin domain,
                                                    InvocationClient client)
    throws RXException
  {
    boolean fips;

    try
    {
      fips = domain.isFIPS();
    }
    catch (InvocationException e)
    {
      throw RXException.create(e, domain);
    }

    if (!RXSecurity.lockFipsMode(fips, domain))
    {
      if (fips)
      {
        throw new RXException(new FIPSDomainError());
      }
      else
      {
        throw new RXException(new NonFIPSDomainError());
      }
    }

    return new DomainControllerForAdminClient(domain, client);
  }

  private DomainControllerForAdminClient(DomainControllerForAdmin domain,
                                         InvocationClient client)
  {
    super(domain);
    this.domain = domain;
    this.client = client;
  }

  @Override
  public void release() throws InvocationException {
    try
    {
      super.release();
    } finally {
      // Runs in finally, so the lock and the connection are given up even if releasing the remote
      // object throws.
      RXSecurity.unlockFipsMode(domain);
      client.close();
    }

  }

}
