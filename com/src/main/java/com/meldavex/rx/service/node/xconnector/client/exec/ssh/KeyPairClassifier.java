package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import java.security.PublicKey;

/**
 * Callback that decides whether a key pair is "preferred" when negotiating the public key
 * authentication method with the ssh server.
 */
public interface KeyPairClassifier {
  /**
   * Classifies the key.
   *
   * @param username The name of the ssh user.
   * @param host The name of the destination server we are trying to connect to.
   * @param publicKey The public key of the key pair to classify.
   * @return True if this key pair should be considered "preferred".
   */
  boolean isPreferred(String username, String host, PublicKey publicKey);
}
