package com.meldavex.rx.rmi2;

import com.meldavex.rx.nio.channel.NioFuture;
import com.meldavex.rx.nio.channel.exception.NioException;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.nio.executor.ObservableFuture;

public final class InvocationEndPointFuture<Type extends InvocationEndPoint> extends NioFuture<Type>
{
	/**
	 * getEndPoint() only narrows getImpl() to the end point type.
	 */
	public InvocationEndPointFuture(ObservableFuture<Type> impl, NioExecutor uiSynchronizer) {
		super(impl, uiSynchronizer);
	}


	/**
	 * Returns the end point from an RMI connect or listen call.
	 *
	 * @return the end point from an RMI connect or listen call
	 */
	public Type getEndPoint() throws NioException {
		// This may throw NioException if the connect or listen failed.
		return getImpl();
	}

}
