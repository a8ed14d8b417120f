/*
 * Settings record that holds a domain's bootstrap state. It always carries a system ACL, and its
 * id is read from and written to the bootstrap element.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

@XmlType(name = "domain-bootstrap-settings")
@XmlRootElement(name = "domain-bootstrap-settings")
public class DomainBootstrapSettings extends Settings {
    public static final String LOCAL_NAME = "domain-bootstrap-settings";

    @XmlElement(name = "domain-bootstrap")
    private DomainBootstrapElement domainBootstrap;

    public static DomainBootstrapSettings create() {
        // Uses a fresh element whose id is the fixed DEFAULT_UUID and whose admin-created flag is
        // false. Every record made this way therefore shares one id.
        return create(DomainBootstrapElement.create());
    }

    public static DomainBootstrapSettings create(DomainBootstrapElement domainBootstrap) {
        final DomainBootstrapSettings result = new DomainBootstrapSettings();
        // Uses the system ACL for both factories, so no caller-supplied owner or ACL is applied.
        result.setAcl(RxAclElement.createSystem());
        result.setVersion(0);
        result.setLastModified(System.currentTimeMillis());
        result.setDeleted(false);
        result.setElement(domainBootstrap);
        return result;
    }

    @Override
    public DomainBootstrapElement getElement() {
        return domainBootstrap;
    }

    public void setElement(DomainBootstrapElement domainBootstrap) {
        this.domainBootstrap = domainBootstrap;
    }

    /**
     * Delegates to the element, so the element must be set before getId or setId is used.
     */
    @Override
    public UUID getId() {
        return domainBootstrap.getId();
    }

    @Override
    public void setId(UUID id) {
        domainBootstrap.setId(id);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        DomainBootstrapSettings that = (DomainBootstrapSettings) o;

        // Equal only if the base fields match and both bootstrap elements are null or equal, which
        // includes id and admin-created flag.
        return domainBootstrap != null ? domainBootstrap.equals(that.domainBootstrap) : that.domainBootstrap == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (domainBootstrap != null ? domainBootstrap.hashCode() : 0);
        return result;
    }
}
