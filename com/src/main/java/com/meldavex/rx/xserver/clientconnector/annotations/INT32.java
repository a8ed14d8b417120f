package com.meldavex.rx.xserver.clientconnector.annotations;

/**
 * jbridge: annotation for a int32 field or parameter.
 */
public @interface INT32 {
}
