/*
 * Provides the version handshake that runs while RX components connect: the service side reports
 * its build version, and the static checkVersion compares it with the remote version. The check
 * runs only when the CheckVersions system property is true.
 */
package com.meldavex.rx.service.security;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.domain.VersionMismatchError;
import com.meldavex.rx.rmi2.InvocationEndPoint;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.state.StatefulReference;
import com.meldavex.rx.service.state.service.StatefulService;
import com.meldavex.rx.util.BuildProperties;
import com.meldavex.rx.util.SystemProperties;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * The implementation of an Authenticator Service. This contains the original and overridden methods within the
 * Authenticator interface as well as anything else needed to extend this functionality
 */
public abstract class AuthenticatorService extends StatefulService implements Authenticator
{
  /**
   * Does nothing when checks are disabled; otherwise it makes a remote getVersion call, which can
   * throw InvocationException.
   */
  public static void checkVersion(@NotNull Authenticator authenticator) throws RXException, InvocationException
  {
    if(SystemProperties.CheckVersions.isTrue())
    {
      String remoteVersion = authenticator.getVersion();
      String thisVersion = BuildProperties.getVersion();
      // The versions must be equal strings, so a null remote version also counts as a mismatch,
      // and the error reports both versions.
      if(!thisVersion.equals(remoteVersion))
        throw new RXException(new VersionMismatchError(thisVersion, remoteVersion));
    }
  }

  protected AuthenticatorService(Logger logger, StatefulReference<? extends InvocationEndPoint> endPoint, int requestedServiceId)
  {
    super(logger, endPoint, requestedServiceId);
  }

  @Override
  public String getVersion()
  {
    return BuildProperties.getVersion();
  }
}
