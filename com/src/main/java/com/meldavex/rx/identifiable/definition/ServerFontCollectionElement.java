/*
 * Holds the location of one font server as a serializable, XML-bound value. create sets the
 * location in one step, and the XML binding uses the no-argument constructor. Equality and hashing
 * go by the location string alone, compared exactly, so a difference in case or spacing makes two
 * collections unequal.
 */
package com.meldavex.rx.identifiable.definition;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * The container for a font collection served by a font server.
 */
@XmlType(name = "server-font-collection")
public class ServerFontCollectionElement implements Serializable {

    /**
     * @param location the font server, as given in a font path
     */
    public static ServerFontCollectionElement create(final String location) {
        final ServerFontCollectionElement result = new ServerFontCollectionElement();
        // The location is stored unchecked; null or an empty string is kept as given.
        result.setLocation(location);
        return result;
    }

    @XmlElement(name = "location", required = true)
    private String location;

    public String getLocation() {
        return location;
    }

    public void setLocation(final String location) {
        this.location = location;
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ServerFontCollectionElement that = (ServerFontCollectionElement) o;

        return location != null ? location.equals(that.location) : that.location == null;
    }

    @Override
    public int hashCode() {
        // A null location hashes to 0, matching equals, under which two null locations are equal.
        return location != null ? location.hashCode() : 0;
    }
}
