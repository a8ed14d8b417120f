package com.meldavex.rx.xserver.clientconnector.annotations;

/**
 * marker interface : identifies that class as an error data class.
 */
public @interface ErrorProtocol {
}
