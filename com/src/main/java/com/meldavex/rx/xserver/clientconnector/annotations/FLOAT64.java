package com.meldavex.rx.xserver.clientconnector.annotations;

/**
 * jbridge: annotation for a float 64 field or parameter.
 */
public @interface FLOAT64 {
}
