/*
 * Top-level XML element of a directives document: an ordered list of per-packet directive groups,
 * filled by callers through the list that getPacketList returns. Equality and hash depend only on
 * that list, so two roots holding equal packets in the same order are equal.
 */
package com.meldavex.rx.replay.aversion3.persistence.directives.jaxb;

import com.jgoodies.binding.list.ArrayListModel;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;

@XmlRootElement(name = DirectivesRootElement.ELEMENT_NAME)
@XmlType(name = DirectivesRootElement.ELEMENT_NAME)
public class DirectivesRootElement {
    public static final String ELEMENT_NAME = "directives-by-packet-list";

    @XmlElement(name = "directivesByPacket", required = true)
    @NotNull
    private final ArrayListModel<DirectivesPacketElement> packetList = new ArrayListModel<>();

    @NotNull
    public ArrayListModel<DirectivesPacketElement> getPacketList() {
        return packetList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DirectivesRootElement that = (DirectivesRootElement)o;
        return packetList.equals(that.packetList);
    }

    @Override
    public int hashCode() {
        return packetList.hashCode();
    }
}
