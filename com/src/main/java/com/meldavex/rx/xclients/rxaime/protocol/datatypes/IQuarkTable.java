package com.meldavex.rx.xclients.rxaime.protocol.datatypes;

/**
 * Looks up the quark (attribute ID to name and type) of an input method's IM or IC attributes.
 */
public interface IQuarkTable
{
    /**
     * @return the quark, or null for an unknown ID
     */
    Quark getQuark(int quarkID);
}
