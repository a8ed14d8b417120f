/*
 * Serves as the XML-bound base type of exec connection configs; since it has no fields, two
 * configs are equal exactly when they are of the same class.
 */
package com.meldavex.rx.identifiable.definition;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * An RX settings file element used for the configuration of a connection that executes the client
 * command directly, without a shell dialog. It holds no state of its own; each subclass gives its
 * connection type an XML type.
 */
@XmlType(name = "exec-config")
public abstract class ExecConfigElement implements Serializable {

    /**
     * Because classes are compared, configs of different subclasses never match.
     */
    @Override
    public boolean equals(@Nullable final Object o) {
        return this == o || o != null && getClass() == o.getClass();
    }

    @Override
    public int hashCode() {
        // Hashing the class keeps hashCode in step with equals: every instance of one subclass is
        // equal to the others and gets the same hash.
        return getClass().hashCode();
    }
}
