/*
 * Detail values whose ordinal is sent as the numeric detail code.
 */
package com.meldavex.rx.xserver.dix.xevent;

public enum EnterLeaveDetail
{
    Ancestor, Virtual, Inferior, Nonlinear, NonlinearVirtual, Pointer, PointerRoot, None
}
