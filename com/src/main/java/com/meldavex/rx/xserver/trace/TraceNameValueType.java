/*
 * Kinds of value a TraceNameValuePair can carry; String is the default.
 */
package com.meldavex.rx.xserver.trace;

public enum TraceNameValueType
{
    Invalid,
    Numeric,
    String,
    NonDefaultNumeric,
    NonDefaultString
}
