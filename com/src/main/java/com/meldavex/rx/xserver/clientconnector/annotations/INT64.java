package com.meldavex.rx.xserver.clientconnector.annotations;

/**
 * jbridge: annotation for a int64 field or parameter.
 */
public @interface INT64 {
}
