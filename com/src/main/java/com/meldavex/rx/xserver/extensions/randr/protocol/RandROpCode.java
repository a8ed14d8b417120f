/*
 * Lists the RandR minor request opcodes in order, so each constant's ordinal is its opcode byte.
 */
package com.meldavex.rx.xserver.extensions.randr.protocol;

/** The enum constants match the 8 bit OpCode number. */
public enum RandROpCode
{
    /**
     * Ordinal 0; every later constant's ordinal depends on its position, so inserting or removing
     * one shifts all opcodes after it.
     */
    RRQueryVersion,

    /**
     * Placeholder that keeps RRSetScreenConfig at ordinal 2.
     */
    Unused_1,

    RRSetScreenConfig,

    /**
     * Placeholder that keeps RRSelectInput at ordinal 4.
     */
    Unused_3,

    RRSelectInput, RRGetScreenInfo, RRGetScreenSizeRange, RRSetScreenSize, RRGetScreenResources,
    RRGetOutputInfo, RRListOutputProperties, RRQueryOutputProperty, RRConfigureOutputProperty,
    RRChangeOutputProperty, RRDeleteOutputProperty, RRGetOutputProperty, RRCreateMode, RRDestroyMode,
    RRAddOutputMode, RRDeleteOutputMode, RRGetCrtcInfo, RRSetCrtcConfig, RRGetCrtcGammaSize,
    RRGetCrtcGamma, RRSetCrtcGamma, RRGetScreenResourcesCurrent, RRSetCrtcTransform, RRGetCrtcTransform,
    RRGetPanning, RRSetPanning, RRSetOutputPrimary, RRGetOutputPrimary, RRGetProviders, RRGetProviderInfo,
    RRSetProviderOffloadSink, RRSetProviderOutputSource, RRListProviderProperties, RRQueryProviderProperty,
    RRConfigureProviderProperty, RRChangeProviderProperty, RRDeleteProviderProperty, RRGetProviderProperty,
    /**
     * Ordinal 42, the last opcode that can be mapped.
     */
    RRGetMonitors,
}
