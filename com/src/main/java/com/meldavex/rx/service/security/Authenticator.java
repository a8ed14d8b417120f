package com.meldavex.rx.service.security;

import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.Service;

/**
 * A service used while establishing a connection between RX components.
 */
public interface Authenticator extends Service
{
  /**
   * Returns the remote side's build version, which checkVersion compares with the local one.
   */
  String getVersion() throws InvocationException;
}
