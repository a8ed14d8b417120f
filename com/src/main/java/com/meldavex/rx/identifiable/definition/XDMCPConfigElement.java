/*
 * Describes one XDMCP connection definition bound to XML through JAXB: its query type, host and
 * broadcast addresses, a timeout in seconds, an auto-start flag and a reference to a default
 * session definition. The create factories build a filled-in instance with a fresh random id, and
 * createTypeNONE reuses create and changes only the type. addEntry wraps the element in an
 * XDMCPConnectionEntry stamped with the given time and adds it to the settings file's XDMCP
 * connections. mungeUUID and deTokenizeName run the base version first and then apply the same
 * change to defaultSessionRef, while fixUpReferences touches only defaultSessionRef.
 */
package com.meldavex.rx.identifiable.definition;

import com.meldavex.rx.template.util.TemplateGenerator;

import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings({ "UnusedDeclaration", "InconsistentJavaDoc" })
@XmlType(name = XDMCPConfigElement.LOCAL_NAME)
public class XDMCPConfigElement extends DefinitionElement
{
    // XML type name, which XDMCPConnectionEntry and XDMCPSettings also use as the element name
    // when they nest this element.
    public static final String LOCAL_NAME = "xdmcp-config";

    /***************************************************************************
     * Create a new xdmcpConfigElement in it's default initialized form.
     */
    public static XDMCPConfigElement create()
    {
        XDMCPConfigElement xdmcp = new XDMCPConfigElement();

        xdmcp.setId(UUID.randomUUID());
        // The display name is looked up by resource key rather than written here as a literal.
        xdmcp.setName(getResourceString("XDMCPConnectionsP_VALUE_NewXDMCPConnectionTitle"));
        // Same value as the field initializer; the timeout is declared in XML with the seconds
        // schema type.
        xdmcp.setXdmcpTimeout(15);
        // defaultSessionRef has no initializer, so create must set it for the @NotNull field to
        // hold; mungeUUID, deTokenizeName, equals and hashCode all dereference it without a null
        // check.
        xdmcp.setDefaultSessionRef(new DefinitionRefElement(new UUID(0, 0), ""));

        return xdmcp;
    }

    // Same defaults as create, except that the type changes from XDMCP_DEFAULT (DIRECT) to NONE.
    public static XDMCPConfigElement createTypeNONE()
    {
        XDMCPConfigElement xDmcpConfig = create();
        xDmcpConfig.setXdmcpType(XDMCPType.NONE);
        return xDmcpConfig;
    }

    @Override
    public void addEntry(SettingsFile settingsFile, long lastmodified)
    {
        // lastmodified is stored on the new entry, not on this element, and the entry holds this
        // same element object.
        settingsFile.getXdmcpConnections().add(XDMCPConnectionEntry.create(this, lastmodified));
    }

    @XmlElement(name = "type", required = true)
    @NotNull private XDMCPType xdmcpType = XDMCPType.XDMCP_DEFAULT;

    @NotNull public XDMCPType getXdmcpType()
    {
        return xdmcpType;
    }

    public void setXdmcpType(@NotNull XDMCPType xDmcpType)
    {
        xdmcpType = xDmcpType;
    }

    @XmlElement(name = "host-address", required = true)
    @NotNull private String xdmcpHost = "";

    @NotNull public String getXdmcpHost()
    {
        return xdmcpHost;
    }

    public void setXdmcpHost(@NotNull String xdmcpHost)
    {
        this.xdmcpHost = xdmcpHost;
    }

    @XmlElement(name = "broadcast-address", required = true)
    @NotNull private String xdmcpBroadcastAddress = "255.255.255.255";

    @NotNull public String getXdmcpBroadcastAddress()
    {
        return xdmcpBroadcastAddress;
    }

    public void setXdmcpBroadcastAddress(@NotNull String xdmcpBroadcastAddress)
    {
        this.xdmcpBroadcastAddress = xdmcpBroadcastAddress;
    }

    @XmlElement(name = "timeout", required = true)
    @XmlSchemaType(name = "seconds", namespace = "urn:com:meldavex:rx-types-4.0.0")
    private int xdmcpTimeout = 15;

    public int getXdmcpTimeout()
    {
        return xdmcpTimeout;
    }

    public void setXdmcpTimeout(final int xdmcpTimeout)
    {
        this.xdmcpTimeout = xdmcpTimeout;
    }

    @XmlElement(name = "default-session-ref", required = true)
    @NotNull private DefinitionRefElement defaultSessionRef;

    @NotNull public DefinitionRefElement getDefaultSessionRef()
    {
        return defaultSessionRef;
    }
    
    public void setDefaultSessionRef(@NotNull DefinitionRefElement defaultSessionRef)
    {
        this.defaultSessionRef = defaultSessionRef;
    }

    @XmlElement(name = "auto-start", required = true)
    private boolean autoStart;

    public boolean isAutoStart()
    {
        return autoStart;
    }

    public void setAutoStart(final boolean autoStart)
    {
        this.autoStart = autoStart;
    }
    
    @Override public void fixUpReferences(final UUID oldUUID, final UUID newUUID, final String newName)
    {
        // No other field of this element holds a reference, so only defaultSessionRef is passed to
        // the inherited fixReference together with the old id and the new id and name.
        fixReference(defaultSessionRef, oldUUID, newUUID, newName);
    }

    @Override public void mungeUUID(final UUID principalUUID)
    {
        super.mungeUUID(principalUUID);
        // After super has handled this element, the referenced id goes through
        // SettingsFile.mungeUUID with the same principalUUID.
        defaultSessionRef.setId(SettingsFile.mungeUUID(defaultSessionRef.getId(), principalUUID));
    }

    @Override public void deTokenizeName()
    {
        super.deTokenizeName();
        // After super has handled this element's own name, the reference name goes through
        // TemplateGenerator.translateName.
        defaultSessionRef.setName(TemplateGenerator.translateName(defaultSessionRef.getName()));
    }

    @Override public boolean equals(final Object o)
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

        final XDMCPConfigElement that = (XDMCPConfigElement) o;

        // The primitives and the enum are compared by value; the object fields use equals with no
        // null check because they are declared @NotNull.
        return autoStart == that.autoStart &&
            xdmcpTimeout == that.xdmcpTimeout &&
            xdmcpType == that.xdmcpType &&
            defaultSessionRef.equals(that.defaultSessionRef) &&
            xdmcpBroadcastAddress.equals(that.xdmcpBroadcastAddress) &&
            xdmcpHost.equals(that.xdmcpHost);
    }

    @Override public int hashCode()
    {
        // Folds in the same fields that equals compares, using the multiplier 31, so equal objects
        // hash alike; autoStart adds 1 or 0.
        int result = super.hashCode();
        result = 31 * result + xdmcpType.hashCode();
        result = 31 * result + xdmcpHost.hashCode();
        result = 31 * result + xdmcpBroadcastAddress.hashCode();
        result = 31 * result + xdmcpTimeout;
        result = 31 * result + defaultSessionRef.hashCode();
        result = 31 * result + (autoStart ? 1 : 0);
        return result;
    }
}
