/*
 * Holds a display name and a start command for an application offered for a host type, as a
 * serializable, XML-bound value. create fills both fields, and the XML binding uses the
 * no-argument constructor. Equality and hashing cover both strings, treating null as a value of
 * its own. Elements therefore work as set members or map keys, as long as they are not changed
 * while stored.
 */
package com.meldavex.rx.identifiable.definition;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * An application offered for a host type: a display name and the command that starts it.
 */
@XmlType(name = "host-application")
public class HostApplicationElement implements Serializable {

    /**
     * Both values are stored unchecked; an empty or null command is kept as given.
     */
    public static HostApplicationElement create(final String name, final String command) {
        final HostApplicationElement element = new HostApplicationElement();
        element.setName(name);
        element.setCommand(command);
        return element;
    }

    @XmlElement(name = "name", required = true)
    private String name;

    @XmlElement(name = "command", required = true)
    private String command;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(final String command) {
        this.command = command;
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final HostApplicationElement that = (HostApplicationElement) o;

        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return command != null ? command.equals(that.command) : that.command == null;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        // Example: name "a" and command null give 31*"a".hashCode() + 0.
        result = 31 * result + (command != null ? command.hashCode() : 0);
        return result;
    }
}
