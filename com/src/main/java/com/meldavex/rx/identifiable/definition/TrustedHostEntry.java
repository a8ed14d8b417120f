/*
 * Wraps one trusted host element as a named settings-file entry, read and written under
 * "trusted-host-entry". create() stamps the entry with its modification time and element; addEntry
 * appends the entry to the settings file's trusted-host list. The superclass drives the two
 * protected hooks: one builds new TrustedHostSettings owned by a principal, the other pushes this
 * entry's element into existing settings. getSettingsTypeClass and getEntryType tell the
 * superclass which settings class and file section the entry belongs to.
 */
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * This represents a trusted host entry of the settings file.
 *
 * @exclude
 */
@XmlType(name = TrustedHostEntry.LOCAL_NAME)
@XmlRootElement(name = TrustedHostEntry.LOCAL_NAME)
public class TrustedHostEntry extends SettingsFileEntryNamed<TrustedHostSettings, TrustedHostElement>
{
    /**
     * Serves as both the XML type name and the root element name.
     */
    public static final String LOCAL_NAME = "trusted-host-entry";

    @XmlElement(name = "trusted-host", required = true)
    private TrustedHostElement trustedHost;

    public static TrustedHostEntry create(TrustedHostElement trustedHost, long lastModified)
    {
        TrustedHostEntry settings = new TrustedHostEntry();
        settings.setLastModified(lastModified);
        settings.setElement(trustedHost);

        return settings;
    }

    @Override
    public TrustedHostElement getElement()
    {
        return trustedHost;
    }

    @Override
    public void setElement(TrustedHostElement element)
    {
        this.trustedHost = element;
    }

    @Override
    public void addEntry(SettingsFile settingsFile)
    {
        // Adds this very object, not a copy, so later changes made through the entry are seen in
        // the settings file's list.
        settingsFile.getTrustedHosts().add(this);
    }

    @Override
    protected TrustedHostSettings createSettingFromEntryElement(RxPrincipal owner)
    {
        // New settings get a fresh ACL built for the owner, while the element reference is passed
        // on unchanged, so entry and settings share one element object.
        RxAclElement settingAcl = RxAclElement.create(owner);

        return TrustedHostSettings.create(settingAcl, getElement());
    }

    @Override
    protected void updateSettingFromEntryElement(TrustedHostSettings trustedHostSettings)
    {
        // Only the element is replaced; the ACL, version and deleted flag already on the settings
        // are left as they were.
        trustedHostSettings.setElement(getElement());
    }

    @Override
    protected Class<TrustedHostSettings> getSettingsTypeClass()
    {
        return TrustedHostSettings.class;
    }

    @Override
    public SettingsFileEntryType getEntryType()
    {
        return SettingsFileEntryType.TRUSTED_HOSTS;
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        TrustedHostEntry that = (TrustedHostEntry) o;

        // Compares elements null-safely, so two entries with no element count as equal if the
        // inherited fields match.
        return trustedHost != null ? trustedHost.equals(that.trustedHost) : that.trustedHost == null;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // A null element contributes 0, matching the null handling in equals.
        result = 31 * result + (trustedHost != null ? trustedHost.hashCode() : 0);
        return result;
    }
}
