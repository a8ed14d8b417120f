/*
 * Wraps an XManagerStateElement as the settings-file entry of type X_MANAGER_STATE, with a
 * last-modified time set by create. addEntry installs this entry as the file's X manager state
 * through SettingsFileForRWeb, so the file holds it through a setter rather than in a list. Unlike
 * XDMCPConnectionEntry, it extends SettingsFileEntry with the generic Settings type instead of the
 * named base.
 */
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

@XmlType(name = XManagerStateEntry.LOCAL_NAME)
@XmlRootElement(name = XManagerStateEntry.LOCAL_NAME)
@SuppressWarnings({ "UnusedDeclaration", "InconsistentJavaDoc" })
public class XManagerStateEntry extends SettingsFileEntry<Settings, XManagerStateElement>
{
    public static final String LOCAL_NAME = "x-manager-state-entry";

    public static XManagerStateEntry create(final XManagerStateElement elementWithId, final long lastmodified)
    {
        final XManagerStateEntry xentry = new XManagerStateEntry();

        xentry.setLastModified(lastmodified);
        // The element is kept by reference, not copied.
        xentry.setElement(elementWithId);

        return xentry;
    }

    // Required in XML and named after the element's own XML type name.
    @XmlElement(name = XManagerStateElement.LOCAL_NAME, required = true)
    private XManagerStateElement xmanagerState;

    @Override public XManagerStateElement getElement()
    {
        return xmanagerState;
    }

    @Override public void setElement(XManagerStateElement xmanagerState)
    {
        this.xmanagerState = xmanagerState;
    }

    // Has the same requirement as XManagerStateElement.addEntry: the cast throws
    // ClassCastException for a settings file that is not a SettingsFileForRWeb.
    @Override public void addEntry(SettingsFile settingsFile)
    {
        ((SettingsFileForRWeb)settingsFile).setXmanagerState(this);
    }

    @Override protected Settings createSettingFromEntryElement(RxPrincipal principal)
    {
        throw new RuntimeException("not implemented");
    }

    @Override protected void updateSettingFromEntryElement(Settings setting)
    {
        throw new RuntimeException("not implemented");
    }

    @Override protected Class<Settings> getSettingsTypeClass()
    {
        throw new RuntimeException("not implemented");
    }

    @Override public SettingsFileEntryType getEntryType()
    {
        // A fixed type tag; XDMCPConnectionEntry returns XDMCP_CONNECTIONS for its entries
        // instead.
        return SettingsFileEntryType.X_MANAGER_STATE;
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

        final XManagerStateEntry that = (XManagerStateEntry) o;

        // Checked only after the base class fields match; a null state equals only another null
        // state.
        return xmanagerState != null ? xmanagerState.equals(that.xmanagerState) : that.xmanagerState == null;

    }

    @Override public int hashCode()
    {
        int result = super.hashCode();
        // A null state adds 0, which keeps two entries with null states hashing alike, as equals
        // requires.
        result = 31 * result + (xmanagerState != null ? xmanagerState.hashCode() : 0);
        return result;
    }
}
