/*
 * Remote service for signing a challenge with a private key that sits on the serving side of an RX
 * invocation; any passphrase travels in the PassphraseCallback argument. InvocationException
 * reports a failed call, and the other checked exceptions report the result of the signing.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.Service;
import com.meldavex.security.keyfile.InvalidKeyEncodingException;
import com.meldavex.security.keyfile.InvalidPasswordException;
import com.meldavex.ssh.identity.PassphraseCallback;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

import org.jetbrains.annotations.Nullable;

public interface RXAPrivateKeyOps extends Service
{
	@Nullable
	byte[] sign(byte[] challenge, final String hashAlgorithm, final PassphraseCallback callback)
		throws InvocationException, InvalidPasswordException, InvalidKeyEncodingException,
		SignatureException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, RXException;
}
