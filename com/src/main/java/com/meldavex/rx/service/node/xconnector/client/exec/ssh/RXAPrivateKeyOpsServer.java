/*
 * Service end of remote signing: it exports itself on the given InvocationEndPoint when
 * constructed and answers sign calls by passing them to a local PrivateKeyOps. Once close has
 * unexported it, sign fails with RXInternalError.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.rmi2.AbstractService;
import com.meldavex.rx.rmi2.InvocationEndPoint;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.security.keyfile.InvalidKeyEncodingException;
import com.meldavex.security.keyfile.InvalidPasswordException;
import com.meldavex.ssh.exception.LocalDisconnectException;
import com.meldavex.ssh.identity.PassphraseCallback;
import com.meldavex.ssh.identity.PrivateKeyOps;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

import org.jetbrains.annotations.Nullable;

public class RXAPrivateKeyOpsServer extends AbstractService implements RXAPrivateKeyOps
{
	private final PrivateKeyOps ops;
	private boolean closed;

	public RXAPrivateKeyOpsServer(final InvocationEndPoint port, final PrivateKeyOps ops)
	{
		super(port);
		this.ops = ops;
		// Exporting in the constructor makes the service reachable as soon as the object exists.
		export();
	}

	@Override
	public byte[] sign(final byte[] challenge,
					   final String hashAlgorithm,
					   @Nullable final PassphraseCallback callback)
	throws InvocationException, InvalidPasswordException,
		InvalidKeyEncodingException, SignatureException,
		InvalidKeyException, NoSuchAlgorithmException,
		InvalidKeySpecException, RXException
	{
		if (closed) throw new RXException(new RXInternalError());

		try
		{
			return ops.sign(challenge, hashAlgorithm, callback);
		}
		catch (LocalDisconnectException e)
		{
			// LocalDisconnectException is not declared by the remote sign method, so it is sent
			// back wrapped in an RXException carrying RXInternalError.
			throw new RXException(new RXInternalError(), e);
		}
	}

	public void close()
	{
		// Repeated calls do nothing, so unexport runs at most once.
		if (!closed)
		{
			closed = true;
			unexport();
		}
	}
}
