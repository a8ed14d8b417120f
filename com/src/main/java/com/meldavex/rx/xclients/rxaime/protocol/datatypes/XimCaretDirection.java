/*
 * Caret movement directions as plain constants; they carry no explicit codes, only their declared
 * order.
 */
package com.meldavex.rx.xclients.rxaime.protocol.datatypes;

public enum XimCaretDirection
{
    ForwardChar,
    BackwardChar,
    ForwardWord,
    BackwardWord,
    CaretUp,
    CaretDown,
    NextLine,
    PreviousLine,
    LineStart,
    LineEnd,
    AbsolutePosition,
    DontChange;
}
