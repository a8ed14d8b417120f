package com.meldavex.rx.identifiable.definition;

import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * Bootstrap information for a domain.
 */
@XmlType(name = "domain-bootstrap")
public class DomainBootstrapElement extends IdentifiableElement {
    public static final String LOCAL_NAME = "domain-bootstrap";
    /**
     * A fixed id, so every instance made by create has the same identity.
     */
    public static final UUID   DEFAULT_UUID = UUID.fromString("4d6288ec-bde5-4d30-bd14-ccb8ec00dd59");

    /**
     * The XML name bootstrap-admin-user differs from the accessor names. Renaming either side does
     * not change the other.
     */
    @XmlElement(name = "bootstrap-admin-user", required = true)
    private boolean bootstrapAdminUser;

    public static DomainBootstrapElement create() {
        final DomainBootstrapElement result = new DomainBootstrapElement();
        result.setId(DEFAULT_UUID); // Every instance shares the same fixed id.
        // Always starts as not created; it must be set to true once the administrator exists.
        result.setAdminUserCreated(false);
        return result;
    }

    /**
     * @return True if the administrator has been successfully created for this domain.
     */
    public boolean isAdminUserCreated() {
        return bootstrapAdminUser;
    }

    /**
     * Sets whether or not the administrator has been successfully created for this domain.
     *
     * @param bootstrapAdminUser  Value to set.
     */
    public void setAdminUserCreated(boolean bootstrapAdminUser) {
        this.bootstrapAdminUser = bootstrapAdminUser;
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

        DomainBootstrapElement that = (DomainBootstrapElement) o;

        // After the superclass check, the flag is the only field compared.
        return bootstrapAdminUser == that.bootstrapAdminUser;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (bootstrapAdminUser ? 1 : 0);
        return result;
    }
}
