/*
 * Checks a bare SSH host public key. In FIPS mode, a key that fails the FIPS key-length check is
 * rejected by algorithm, the same way host certificates are. Otherwise the trust decision goes to
 * the IClientStarterCallback, and its boolean answer is returned unchanged; every failure becomes
 * ApplicationDisconnectException.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.client.ssh.DSAHostKeyNotAllowedInFipsError;
import com.meldavex.rx.messages.client.ssh.RSAHostKeyNotAllowedInFipsError;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.security.RXSecurity;
import com.meldavex.rx.service.node.xconnector.client.IClientStarterCallback;
import com.meldavex.security.util.KeyLength;
import com.meldavex.ssh.client.hostauth.HostKeyVerifier;

import java.security.PublicKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;

public class HostKeyVerifierAdapter implements HostKeyVerifier {
  private final IClientStarterCallback callback;

  public HostKeyVerifierAdapter(IClientStarterCallback callback) {
    this.callback = callback;
  }

  @Override
  public boolean verifyHostKey(String hostName, PublicKey hostKey)
      throws ApplicationDisconnectException {
    // A key that fails the FIPS check and is neither RSA nor DSA has no key-specific error, so it
    // yields an internal error.
    if(RXSecurity.isFipsMode() && !KeyLength.isFIPSApproved(hostKey)) {
      if(hostKey instanceof RSAPublicKey) {
        throw new ApplicationDisconnectException(
            new RSAHostKeyNotAllowedInFipsError(
                KeyLength.getLength(hostKey),
                1024,
                4096,
                512));
      } else if(hostKey instanceof DSAPublicKey) {
        throw new ApplicationDisconnectException(
            new DSAHostKeyNotAllowedInFipsError(
                KeyLength.getLength(hostKey),
                1024,
                2048,
                512));
      } else {
        throw new ApplicationDisconnectException(new RXInternalError());
      }
    } else {
      try {
        // A false answer from the callback refuses the host without throwing. A remote
        // InvocationException is turned into an RXError by RXError.create, while an RXException
        // keeps its own error.
        return callback.verifyHostKey(hostName, hostKey);
      } catch (InvocationException e) {
        throw new ApplicationDisconnectException(RXError.create(e, callback), e);
      } catch (RXException e) {
        throw new ApplicationDisconnectException(e.getError(), e);
      }
    }
  }
}
