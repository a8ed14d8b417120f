/*
 * Names the five damage requests that the request classes are typed on.
 */
package com.meldavex.rx.xserver.extensions.damage.request;

public enum DamageOpCode {
    DamageQueryVersion,
    DamageCreate,
    DamageDestroy,
    DamageSubtract,
    DamageAdd
}
