package com.meldavex.rx.xserver.clientconnector.annotations;

/**
 * jbridge: annotation for a float 32 field or parameter.
 */
public @interface FLOAT32 {
}
