package com.meldavex.rx.xserver.clientconnector.annotations;

/**
 * jbridge: parameter marker.
 */
public @interface PARAM {
}
