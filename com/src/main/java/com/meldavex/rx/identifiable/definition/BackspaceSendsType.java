package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * XML equivalent for the possible options for the required
 * Backspace Sends setting for this keyboard.
 */
@XmlEnum
@XmlType(name="backspace-sends-type")
public enum BackspaceSendsType {
    /**
     * Only the XmlEnumValue strings appear in XML; constant names can change without affecting
     * stored data.
     */
    @XmlEnumValue("backspace") Backspace,
    @XmlEnumValue("delete") Delete,
    @XmlEnumValue("control-h") ControlH
}
