/*
 * ConnectException subtype that carries the target address; rethrow() throws a new instance with
 * the same message and address but the given cause, so the exception type is kept.
 */
package com.meldavex.rx.rmi2;

import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.nio.channel.exception.ConnectException;

public class ConnectTimeoutException extends ConnectException {
    public ConnectTimeoutException(final String message, final NioChannelAddress address) {
        super(message, address);
    }

    public ConnectTimeoutException(final String message, final Throwable cause, final NioChannelAddress address) {
        super(message, cause, address);
    }

    public void rethrow(final Throwable cause) throws ConnectTimeoutException {
        throw new ConnectTimeoutException(getMessage(), cause, getAddress());
    }
}
