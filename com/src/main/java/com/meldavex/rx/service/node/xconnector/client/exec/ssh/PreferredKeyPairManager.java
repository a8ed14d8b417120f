/*
 * Key pair classifier that is told the outcome of each authentication attempt with a key pair,
 * destination and public key.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import java.security.PublicKey;

public interface PreferredKeyPairManager extends KeyPairClassifier
{
	void authSucceeded(String keyPairName, String destination, PublicKey publicKey);
	void authFailed(String keyPairName, String destination, PublicKey publicKey);
}
