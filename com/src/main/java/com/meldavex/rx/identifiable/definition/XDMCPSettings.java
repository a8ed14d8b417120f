/*
 * Holds an XDMCPConfigElement together with the generic settings state (ACL, version, timestamp,
 * deleted flag) that the create factories set. The settings have no id of their own: getId and
 * setId forward to the wrapped element, so an element must be set before either one is called.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

@XmlType(name = XDMCPSettings.LOCAL_NAME)
@XmlRootElement(name = XDMCPSettings.LOCAL_NAME)
@SuppressWarnings({ "UnusedDeclaration", "InconsistentJavaDoc" })
public class XDMCPSettings extends Settings
{
    public static final String LOCAL_NAME = "xdmcp-settings";
    
    public static XDMCPSettings create(RxAclElement acl)
    {
        // The one-argument form builds a default element through XDMCPConfigElement.create.
        return create(acl, XDMCPConfigElement.create());
    }
    
    public static XDMCPSettings create(RxAclElement acl, XDMCPConfigElement xdmcp)
    {
        XDMCPSettings settings = new XDMCPSettings();
        
        settings.setAcl(acl);
        // New settings start at version 0, stamped with the current wall-clock time and marked not
        // deleted.
        settings.setVersion(0);
        settings.setLastModified(System.currentTimeMillis());
        settings.setDeleted(false);        
        settings.setElement(xdmcp);
        
        return settings;
    }

    @Override public UUID getId()
    {
        return xdmcp.getId();
    }

    @Override public void setId(final UUID id)
    {
        xdmcp.setId(id);
    }

    // Optional in XML, unlike the same element inside XDMCPConnectionEntry, which is required.
    @XmlElement(name = XDMCPConfigElement.LOCAL_NAME)
    private XDMCPConfigElement xdmcp;

    @Override public XDMCPConfigElement getElement()
    {
        return xdmcp;
    }

    public void setElement(final XDMCPConfigElement xdmcp)
    {
        this.xdmcp = xdmcp;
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

        final XDMCPSettings that = (XDMCPSettings) o;

        // Compared after the base class fields; two settings whose elements are both null are
        // equal here.
        return xdmcp != null ? xdmcp.equals(that.xdmcp) : that.xdmcp == null;

    }

    @Override public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + (xdmcp != null ? xdmcp.hashCode() : 0);
        return result;
    }
}
