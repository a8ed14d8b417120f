package com.meldavex.ssh.exception;

import com.meldavex.ssh.util.Msg;

import java.security.cert.X509Certificate;

/**
 * The SSHClient notifies clients when a server host certificate fails validation.
 */
public class InvalidHostCertificateException extends LocalDisconnectException {

  /**
   * The server certificate.
   */
  private final X509Certificate certificate;

  /**
   * Constructor used internally by the SshClient to construct this type of exception.
   *
   * @param msg A message describing the reason this exception was thrown.
   * @param certificate The server certificate.
   */
  public InvalidHostCertificateException(Msg msg, X509Certificate certificate) {
	  // Reason code 9 is the same one InvalidHostKeyException uses, so the code alone cannot tell
	  // the two failures apart. Use the exception type or getCertificate instead.
	  super(9, msg);
	  this.certificate = certificate;
  }

  /**
   * Same as the two-argument form, but it also keeps the underlying validation failure as the
   * cause.
   */
  public InvalidHostCertificateException(Msg msg, X509Certificate certificate, Throwable cause) {
	  super(9, msg, cause);
	  this.certificate = certificate;
  }

  /**
   * Returns the server certificate.
   *
   * @return The server certificate passed to this class's constructor.
   */
  public X509Certificate getCertificate() {
    return certificate;
  }

}
