package com.meldavex.ssh.exception;

import com.meldavex.ssh.util.Msg;

import java.security.PublicKey;

/**
 * The SSHClient notifies clients when a server public key fails validation.
 */
public class InvalidHostKeyException extends LocalDisconnectException {

  /**
   * The server public key.
   */
  private final PublicKey publicKey;

  /**
   * Constructor used internally by the SshClient to construct this type of exception.
   *
   * @param msg A message describing the reason this exception was thrown.
   * @param publicKey The server public key.
   */
  public InvalidHostKeyException(Msg msg, PublicKey publicKey) {
	  // Reason code 9 is shared with InvalidHostCertificateException, so tell them apart by type
	  // or by getPublicKey.
	  super(9, msg);
	  this.publicKey = publicKey;
  }

  /**
   * Same reason code as the two-argument form, but it also keeps the underlying failure as the
   * cause.
   */
  public InvalidHostKeyException(Msg msg, PublicKey publicKey, Throwable cause) {
	  super(9, msg, cause);
	  this.publicKey = publicKey;
  }
	
  /**
   * Returns the server public key.
   *
   * @return The server public key passed to this class's constructor.
   */
  public PublicKey getPublicKey() {
    return publicKey;
  }

}
