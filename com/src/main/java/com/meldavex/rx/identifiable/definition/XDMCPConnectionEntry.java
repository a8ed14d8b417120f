/*
 * Wraps one XDMCPConfigElement as a settings-file entry of type XDMCP_CONNECTIONS and converts
 * between it and XDMCPSettings. create pairs the element with a last-modified time, and addEntry
 * adds this entry to the file's XDMCP connections. The protected hooks either build a new
 * XDMCPSettings with an ACL created for a principal or put this entry's element into an existing
 * settings object. getSettingsTypeClass names XDMCPSettings as the type they work on.
 */
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

@XmlType(name = XDMCPConnectionEntry.LOCAL_NAME)
@XmlRootElement(name = XDMCPConnectionEntry.LOCAL_NAME)
@SuppressWarnings({ "UnusedDeclaration", "InconsistentJavaDoc" })
public class XDMCPConnectionEntry extends SettingsFileEntryNamed<XDMCPSettings, XDMCPConfigElement>
{
    public static final String LOCAL_NAME = "xdmcp-connection-entry";

    public static XDMCPConnectionEntry create(final XDMCPConfigElement elementWithId, final long lastmodified)
    {
        final XDMCPConnectionEntry xdmcpEntry = new XDMCPConnectionEntry();

        xdmcpEntry.setLastModified(lastmodified);
        // The element is kept by reference, so later changes to it show through the entry.
        xdmcpEntry.setElement(elementWithId);

        return xdmcpEntry;
    }

    // Serialized under the name the config element declares for its own XML type.
    @XmlElement(name = XDMCPConfigElement.LOCAL_NAME, required = true)
    private XDMCPConfigElement xdmcpConfigElement;

    @Override public XDMCPConfigElement getElement()
    {
        return xdmcpConfigElement;
    }

    @Override public void setElement(final XDMCPConfigElement xdmcpelement)
    {
        xdmcpConfigElement = xdmcpelement;
    }

    @Override public void addEntry(final SettingsFile settingsFile)
    {
        // Unlike XDMCPConfigElement.addEntry, this adds the entry itself and keeps its existing
        // last-modified time.
        settingsFile.getXdmcpConnections().add(this);
    }

    @Override protected XDMCPSettings createSettingFromEntryElement(final RxPrincipal principal)
    {
        // The new settings share this entry's element object; version, timestamp and the deleted
        // flag come from XDMCPSettings.create.
        return XDMCPSettings.create(RxAclElement.create(principal), getElement());
    }

    @Override protected void updateSettingFromEntryElement(final XDMCPSettings setting)
    {
        // XDMCPSettings takes its id from its element, so replacing the element also changes the
        // settings' id.
        setting.setElement(getElement());
    }

    @Override protected Class<XDMCPSettings> getSettingsTypeClass()
    {
        return XDMCPSettings.class;
    }

    @Override public SettingsFileEntryType getEntryType()
    {
        return SettingsFileEntryType.XDMCP_CONNECTIONS;
    }

    @Override public boolean equals(@Nullable final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        if (!super.equals(o))
        {
            return false;
        }

        final XDMCPConnectionEntry that = (XDMCPConnectionEntry) o;

        // Checked only after the base class fields match; a null element equals only another null
        // element.
        return xdmcpConfigElement != null ? xdmcpConfigElement.equals(that.xdmcpConfigElement) : that.xdmcpConfigElement == null;

    }

    @Override public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + (xdmcpConfigElement != null ? xdmcpConfigElement.hashCode() : 0);
        return result;
    }
}
