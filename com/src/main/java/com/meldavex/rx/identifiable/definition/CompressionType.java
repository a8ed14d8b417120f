package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Compression types available on a Server
 */
@XmlType(name = "compression-type")
@XmlEnum
public enum CompressionType {
    @XmlEnumValue("never")
    NEVER,
    @XmlEnumValue("dynamic")
    DYNAMIC,
    @XmlEnumValue("always")
    ALWAYS;

    /**
     * @return True if this compression type represents a single value, false otherwise.
     */
    public boolean isConstant() {
        // DYNAMIC is the only type that is not a single fixed value.
        return this != DYNAMIC;
    }
}
