/*
 * Two session start actions, bound in XML to "start-xdmcp" and "start-clients" rather than to the
 * constant names.
 */
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlEnum
@XmlType( name = "session-start-action-type" )
public enum SessionStartActionType
{
    @XmlEnumValue( value = "start-xdmcp" )
    START_XDMCP,
    @XmlEnumValue( value = "start-clients" )
    START_CLIENTS
}
