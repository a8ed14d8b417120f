package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/*
 *  <xs:simpleType name="load-balance-strategy-type">
		<xs:restriction base="xs:string">
			<xs:enumeration value="round-robin"/>
			<xs:enumeration value="cpu-load"/>
			<xs:enumeration value="memory-usage"/>
		</xs:restriction>
	</xs:simpleType>
 */

@XmlType(name = "load-balance-strategy-type")
@XmlEnum
public enum Strategy {
    /**
     * The quoted strings must match the load-balance-strategy-type schema enumeration above.
     * Changing them breaks stored files.
     */
    @XmlEnumValue("round-robin") RoundRobin,
    @XmlEnumValue("cpu-load") CPULoad,
    @XmlEnumValue("memory-usage") MemUsage,
}
