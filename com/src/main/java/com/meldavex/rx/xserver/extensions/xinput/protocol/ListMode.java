/*
 * Wire values by ordinal: AddToList is 0 and DeleteFromList 1.
 */
package com.meldavex.rx.xserver.extensions.xinput.protocol;

/**
 * The mode of XI 1.x ChangeDeviceDontPropagateList. Each ordinal equals the wire value.
 */
public enum ListMode {
    AddToList,
    DeleteFromList,
}
