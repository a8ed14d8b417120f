/*
 * Caret display styles as three plain constants without explicit numeric codes.
 */
package com.meldavex.rx.xclients.rxaime.protocol.datatypes;

public enum XimCaretStyle
{
    Invisible,
    Primary,
    Secondary;
}
