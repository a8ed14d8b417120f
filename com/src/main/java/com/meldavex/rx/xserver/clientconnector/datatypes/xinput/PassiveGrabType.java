/*
 * Names five passive grab kinds, whose ordinals run 0 to 4 in declaration order.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

/**
 * Used in passive grabs
 */
public enum PassiveGrabType {
    XIGrabTypeButton,
    XIGrabTypeKeycode,
    XIGrabTypeEnter,
    XIGrabTypeFocusIn,
    XIGrabTypeTouchBegin
}
