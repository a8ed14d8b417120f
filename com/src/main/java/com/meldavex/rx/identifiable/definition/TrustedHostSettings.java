/*
 * Stores the settings record for one trusted host, read and written under "trusted-host-settings".
 * It pairs the inherited ACL, version, timestamp and deleted flag from Settings with a
 * TrustedHostElement. getId and setId go straight to that element, so settings and element always
 * share one id. The create factories set version 0, the current time and a not-deleted state.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * This represents individual host settings.
 *
 * @exclude
 */
@XmlType(name = TrustedHostSettings.LOCAL_NAME)
@XmlRootElement(name = TrustedHostSettings.LOCAL_NAME)
public class TrustedHostSettings extends Settings
{
    public static final String LOCAL_NAME = "trusted-host-settings";

    @XmlElement(name = "trusted-host")
    private TrustedHostElement trustedHost;

    /**
     * Supplies a new element from TrustedHostElement.create() when the caller has none.
     */
    public static TrustedHostSettings create(RxAclElement acl)
    {
        return create(acl, TrustedHostElement.create());
    }

    public static TrustedHostSettings create(RxAclElement acl, TrustedHostElement traistedHost)
    {
        TrustedHostSettings traistedHostSettings = new TrustedHostSettings();
        traistedHostSettings.setAcl(acl);
        traistedHostSettings.setVersion(0);
        // Stamps the current clock time in milliseconds, not any time carried by the caller, so
        // settings built from an entry get their own creation time.
        traistedHostSettings.setLastModified(System.currentTimeMillis());
        traistedHostSettings.setDeleted(false);
        traistedHostSettings.setElement(traistedHost);

        return traistedHostSettings;
    }

    @Override
    public UUID getId()
    {
        // The element must be set before the id is read or written, since both accessors
        // dereference it.
        return trustedHost.getId();
    }

    @Override
    public void setId(UUID id)
    {
        trustedHost.setId(id);
    }

    @Override
    public TrustedHostElement getElement()
    {
        return trustedHost;
    }

    public void setElement(TrustedHostElement trustedHost)
    {
        this.trustedHost = trustedHost;
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        TrustedHostSettings that = (TrustedHostSettings) o;

        // Compares the element null-safely after the superclass has compared the shared Settings
        // fields.
        return trustedHost != null ? trustedHost.equals(that.trustedHost) : that.trustedHost == null;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + (trustedHost != null ? trustedHost.hashCode() : 0);
        return result;
    }
}
