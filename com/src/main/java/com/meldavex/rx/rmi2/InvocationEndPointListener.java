/*
 * Callback told when an invocation end point closes.
 */
package com.meldavex.rx.rmi2;

public interface InvocationEndPointListener {
	void closed();
}
