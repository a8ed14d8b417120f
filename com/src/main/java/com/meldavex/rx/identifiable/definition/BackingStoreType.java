package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * XML equivalent for the possible options for the required
 * <code>backingStore</code> attribute of a screen.
 */
@XmlEnum
@XmlType(name="backing-store-type")
public enum BackingStoreType {
    /**
     * The XmlEnumValue strings, not the constant names, are read and written in XML. Changing one
     * breaks documents that hold the old string.
     */
    @XmlEnumValue("disabled") Disabled,
    @XmlEnumValue("by-request")ByRequest,
    @XmlEnumValue("by-request-with-unders")ByRequestWithUnders,
    @XmlEnumValue("when-mapped")WhenMapped,
    @XmlEnumValue("when-mapped-with-unders")WhenMappedWithUnders,
}
