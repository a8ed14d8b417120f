/*
 * Trace format versions, declared in ascending version order.
 */
package com.meldavex.rx.xserver.trace;

public enum TraceVersion
{
    VERSION_4_0,
    VERSION_4_1,
    VERSION_4_2,
    VERSION_5_0,
    VERSION_6_0,
    VERSION_6_1,
    VERSION_10_0,
    VERSION_10_1,
    VERSION_14_4
}
