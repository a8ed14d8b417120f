/*
 * Lists the XDMCP query modes a connection definition can use; each maps to a lowercase XML value
 * except NONE, which maps to "None".
 */
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlEnum
@XmlType(name = "xdmcp-type")
public enum XDMCPType
{
    @XmlEnumValue("broadcast") BROADCAST,
    @XmlEnumValue("direct") DIRECT,
    @XmlEnumValue("indirect") INDIRECT,
    @XmlEnumValue("None") NONE;
    
    /**
     * Default type for config elements that are not given another one.
     */
    public static final XDMCPType XDMCP_DEFAULT = XDMCPType.DIRECT;
}
