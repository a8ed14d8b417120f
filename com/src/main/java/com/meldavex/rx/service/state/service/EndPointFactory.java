/*
 * Creates a new InvocationEndPoint, failing with RXException if it cannot.
 */
package com.meldavex.rx.service.state.service;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationEndPoint;

public interface EndPointFactory<Type extends InvocationEndPoint> {
    Type create() throws RXException;
}
