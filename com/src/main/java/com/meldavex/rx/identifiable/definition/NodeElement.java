/*
 * A definition entry for one node: a host-and-port string, a domain participation flag, an integer
 * performance factor and a string of alternate addresses, all bound to required XML elements.
 * create makes a node with a random UUID, empty strings, participation on and performance factor
 * 10. equals and hashCode extend DefinitionElement's versions with these four fields, and a null
 * string is equal only to null.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

@XmlType(name=NodeElement.LOCAL_NAME)
public class NodeElement extends DefinitionElement {
    public static final String LOCAL_NAME = "node";

    public static final int DEFAULT_PORT = 22001;

    /**
     * Empty strings instead of null leave every string field non-null after create, so the null
     * branches in equals and hashCode apply only to instances built in other ways, such as with
     * the no-arg constructor.
     */
    static public NodeElement create() {
        NodeElement result = new NodeElement();
        result.setId(UUID.randomUUID());
        result.setName("");
        result.setHostAndPort("");
        result.setParticipationEnabled(true);
        result.setPerformanceFactor(10);
        result.setAlternateAddresses("");
        return result;
    }

    public String getHostAndPort() {
        return hostAndPort;
    }

    public void setHostAndPort(String hostAndPort) {
        this.hostAndPort = hostAndPort;
    }

    public boolean isParticipationEnabled() {
        return participationEnabled;
    }

    public void setParticipationEnabled(boolean participationEnabled) {
        this.participationEnabled = participationEnabled;
    }

    public int getPerformanceFactor() {
        return performanceFactor;
    }

    public void setPerformanceFactor(int performanceFactor) {
        this.performanceFactor = performanceFactor;
    }

    public String getAlternateAddresses() {
        return alternateAddresses;
    }

    public void setAlternateAddresses(String alternateAddresses) {
        this.alternateAddresses = alternateAddresses;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The superclass check comes first, so whatever DefinitionElement compares must also match
        // before the node fields are checked.
        if (!super.equals(o)) return false;

        NodeElement that = (NodeElement) o;

        // The primitive fields are compared first; each string test behaves like Objects.equals,
        // with two nulls counting as equal.
        return participationEnabled == that.participationEnabled && performanceFactor == that.performanceFactor
            && (hostAndPort != null ? hostAndPort.equals(that.hostAndPort) : that.hostAndPort == null)
            && (alternateAddresses != null ? alternateAddresses.equals(that.alternateAddresses) :
                                             that.alternateAddresses == null);

    }

    @Override
    public int hashCode() {
        // Starts from the superclass hash and folds in each field with multiplier 31, using the
        // same fields as equals so equal nodes hash alike; participation adds 1 or 0.
        int result = super.hashCode();
        result = 31 * result + (hostAndPort != null ? hostAndPort.hashCode() : 0);
        result = 31 * result + (participationEnabled ? 1 : 0);
        result = 31 * result + performanceFactor;
        result = 31 * result + (alternateAddresses != null ? alternateAddresses.hashCode() : 0);
        return result;
    }

    @XmlElement(name = "host", required = true)
    private String hostAndPort;
    @XmlElement(name = "domain-participation", required = true)
    private boolean participationEnabled;
    /**
     * The schema type is the performance-factor type from the rx-types namespace, not a plain int.
     */
    @XmlElement(name = "performance-factor", required = true)
    @XmlSchemaType(name="performance-factor",namespace=Namespace.Types.URI)
    private int performanceFactor;
    @XmlElement(name = "alternate-addresses", required = true)
    private String alternateAddresses;
}
