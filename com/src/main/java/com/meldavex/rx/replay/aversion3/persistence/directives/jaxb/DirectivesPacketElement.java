/*
 * Groups the directives that apply to one packet as one XML element holding the packet index and
 * an ordered list of directive elements. The getter hands out the list field itself, so callers
 * fill it in place. Equality and hash use both the index and the list contents.
 */
package com.meldavex.rx.replay.aversion3.persistence.directives.jaxb;

import com.jgoodies.binding.list.ArrayListModel;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;

@XmlType(name = DirectivesPacketElement.ELEMENT_NAME)
public class DirectivesPacketElement {
    public static final String ELEMENT_NAME = "directives-for-packet";

    @XmlElement(required = true)
    private final int packetIndex;

    @XmlElement(required = true, name = "directives")
    @NotNull
    private final ArrayListModel<DirectivesDirectiveElement> directivesList;

    /**
     * Used by JAXB to build an instance before reading fields from XML; the index starts at 0 and
     * the list starts empty.
     */
    private DirectivesPacketElement() {
        this(0);
    }

    public DirectivesPacketElement(int packetIndex) {
        this.packetIndex = packetIndex;
        directivesList = new ArrayListModel<DirectivesDirectiveElement>();
    }

    public int getPacketIndex() {
        return packetIndex;
    }

    /**
     * Returns the same list instance on every call, so changes made through it are part of this
     * element and affect equals and hashCode.
     */
    @NotNull
    public ArrayListModel<DirectivesDirectiveElement> getDirectivesList() {
        return directivesList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DirectivesPacketElement that = (DirectivesPacketElement)o;
        return packetIndex == that.packetIndex
            && directivesList.equals(that.directivesList);
    }

    @Override
    public int hashCode() {
        int result = packetIndex;
        result = 31*result + directivesList.hashCode();
        return result;
    }
}
