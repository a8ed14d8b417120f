/*
 * Checks an SSH server's X.509 host certificate in two stages. In FIPS mode, a certificate whose
 * key fails the FIPS key-length check is refused, with an error chosen by key algorithm. Otherwise
 * the certificate goes to a PkiCertificateValidator, built once from the PKI server name and
 * public key. Every rejection is raised as ApplicationDisconnectException, so the caller sees a
 * refusal as a reason to drop the connection.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.client.ssh.DSAHostKeyNotAllowedInFipsError;
import com.meldavex.rx.messages.client.ssh.RSAHostKeyNotAllowedInFipsError;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.security.RXSecurity;
import com.meldavex.rx.service.security.PkiCertificateValidator;
import com.meldavex.rx.service.security.PkiConfig;
import com.meldavex.security.util.KeyLength;
import com.meldavex.ssh.client.hostauth.HostCertificateVerifier;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;

import org.jetbrains.annotations.Nullable;

public class HostCertificateVerifierAdapter implements HostCertificateVerifier {
  private final PkiCertificateValidator validator;

  /**
   * A null config is accepted and passes null for both the PKI server and its public key.
   */
  public static HostCertificateVerifierAdapter getInstance(@Nullable PkiConfig pkiConfig) {
    String server = pkiConfig != null ? pkiConfig.getServer() : null;
    PublicKey pkiServerPublicKey = pkiConfig != null ? pkiConfig.getPublicKey() : null;
    return new HostCertificateVerifierAdapter(server, pkiServerPublicKey);
  }

  public HostCertificateVerifierAdapter(String pkiServer, PublicKey pkiServerPublicKey) {
    validator = new PkiCertificateValidator(pkiServer, pkiServerPublicKey);
  }

  @Override
  public boolean verifyHostCertificate(String hostName, X509Certificate hostCertificate)
      throws ApplicationDisconnectException {
    // The FIPS check runs before PKI validation, so a weak key is refused even if its certificate
    // would otherwise validate. The error carries the key's actual length together with fixed
    // constants. Only RSA and DSA keys get a specific error; any other algorithm becomes an
    // internal error.
    if (RXSecurity.isFipsMode() && !KeyLength.isFIPSApproved(hostCertificate)) {
      PublicKey pubKey = hostCertificate.getPublicKey();
      if (pubKey instanceof RSAPublicKey) {
        throw new ApplicationDisconnectException(
            new RSAHostKeyNotAllowedInFipsError(
                KeyLength.getLength(pubKey),
                1024,
                4096,
                512));
      } else if (pubKey instanceof DSAPublicKey) {
        throw new ApplicationDisconnectException(
            new DSAHostKeyNotAllowedInFipsError(
                KeyLength.getLength(pubKey),
                1024,
                2048,
                512));
      } else {
        throw new ApplicationDisconnectException(new RXInternalError());
      }
    } else {
      try {
        // Success is signalled only by validateHostCert returning normally. An RXException is
        // rewrapped with its own RXError, so the disconnect reports the validator's reason.
        validator.validateHostCert(hostName, hostCertificate);
        return true;
      } catch (RXException e) {
        throw new ApplicationDisconnectException(e.getError(), e);
      }
    }
  }
}
