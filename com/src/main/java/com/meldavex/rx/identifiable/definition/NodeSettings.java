/*
 * Wraps one NodeElement as a root XML settings document, with an ACL, version, timestamp and
 * deleted flag set through Settings. The id is not stored here: getId and setId forward to the
 * wrapped node, so a node must be set before either is called. create with no argument builds a
 * new node; create(node) wraps a given one with version 0, the current time and an ACL from
 * RxAclElement.createSystemWithRW.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

@XmlType(name=NodeSettings.LOCAL_NAME)
@XmlRootElement(name=NodeSettings.LOCAL_NAME)
public class NodeSettings extends Settings {
    public static final String LOCAL_NAME = "node-settings";

    static public NodeSettings create() {
        return create(NodeElement.create());
    }

    static public NodeSettings create(NodeElement node) {
        NodeSettings result = new NodeSettings();
        result.setAcl(RxAclElement.createSystemWithRW());
        result.setVersion(0);
        result.setLastModified(System.currentTimeMillis());
        result.setDeleted(false);
        result.setElement(node);
        return result;
    }

    /**
     * Throws NullPointerException while node is null, as on an instance from the no-arg
     * constructor before setElement runs.
     */
    @Override
    public UUID getId() {
        return node.getId();
    }

    @Override
    public void setId(UUID uuid) {
        node.setId(uuid);
    }

    @Override
    public NodeElement getElement() {
        return node;
    }

    public void setElement(NodeElement node) {
        this.node = node;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        NodeSettings that = (NodeSettings) o;

        // Two settings objects with null nodes count as equal here if the Settings fields match.
        return (node != null ? node.equals(that.node) : that.node == null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (node != null ? node.hashCode() : 0);
        return result;
    }

    @XmlElement(name = NodeElement.LOCAL_NAME)
    private NodeElement node;
}
