/*
 * Lists four session persistence modes. JAXB reads and writes them by their XmlEnumValue strings,
 * so the XML text changes only when those strings change, not when a constant is renamed.
 */
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlEnum
@XmlType( name = "session-persistence-type" )
public enum SessionPersistenceType
{
    @XmlEnumValue( "none" )
    NONE,
    @XmlEnumValue( "suspend-resume" )
    SUSPEND_RESUME,
    @XmlEnumValue( "high-latency-performance" )
    HIGH_LATENCY_PERFORMANCE,
    @XmlEnumValue( "fault-tolerance" )
    FAULT_TOLERANCE
}
