package com.meldavex.rx.xserver.clientconnector.annotations;

/**
 * jbridge: annotation for a card32 field or parameter.
 */
public @interface CARD32 {
}
