/*
 * Records which definitions belong to one X manager state as lists of UUIDs for X clients,
 * sessions, font collections, user keys, XDMCP connections, client groups and SOCKS proxies, plus
 * the action to take for untrusted hosts. Each list is final and its getter returns the live list,
 * so callers add and remove ids on it directly. create gives a fresh random id, the PROMPT_USER
 * action and the built-in font collection ids. addEntry installs the state as the file's X manager
 * state through a setter instead of adding it to a list.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("UnusedDeclaration")
@XmlType(name = XManagerStateElement.LOCAL_NAME)
public class XManagerStateElement extends IdentifiableElement
{
    public static final String LOCAL_NAME = "x-manager-state";

    @Override
    public void addEntry(final SettingsFile settingsFile, final long lastmodified)
    {
        ((SettingsFileForRWeb)settingsFile).setXmanagerState(XManagerStateEntry.create(this, lastmodified));
    }
    
    public static XManagerStateElement create()
    {
        XManagerStateElement state = new XManagerStateElement();
        
        state.setId(UUID.randomUUID());
        // untrustedHostAction has no initializer, so this is where a new state gets a non-null
        // action.
        state.setUntrustedHostAction(UntrustedHostAction.PROMPT_USER);
        
        // the built-in font collections are the default
        state.getFontCollections().addAll(BuiltInFontFactory.BUILT_IN_FONT_COLLECTION_IDS);        
        
        return state;
    }

    /**
     * Each UUID is written as its own repeated x-client-id element, and list order is kept.
     */
    @NotNull @XmlElement(name = "x-client-id")
    private final List<UUID> xClients = new ArrayList<>();
    
    @NotNull public List<UUID> getXClients()
    {
        return xClients;
    }

    @NotNull @XmlElement(name = "x-session-id")
    private final List<UUID> sessions = new ArrayList<>();
    
    @NotNull public List<UUID> getSessions()
    {
        return sessions;
    }

    /**
     * create fills this list with the built-in collection ids; an instance made any other way
     * starts with it empty.
     */
    @NotNull @XmlElement(name = "font-collection-id")
    private final List<UUID> fontCollections = new ArrayList<>();
    
    @NotNull public List<UUID> getFontCollections()
    {
        return fontCollections;
    }
    
    @NotNull @XmlElement(name = "user-key-id")
    private final List<UUID> userKeys = new ArrayList<>();
    
    @NotNull public List<UUID> getUserKeys()
    {
        return userKeys;
    }

    @XmlElement(name = "untrusted-host-action", required = true)
    private UntrustedHostAction untrustedHostAction;
    
    public UntrustedHostAction getUntrustedHostAction()
    {
        return untrustedHostAction;
    }

    public void setUntrustedHostAction(final UntrustedHostAction untrustedHostAction)
    {
        this.untrustedHostAction = untrustedHostAction;
    }

    @NotNull @XmlElement(name = "xdmcp-id")
    private final List<UUID> xdmcpConnections = new ArrayList<>();
    
    @NotNull public List<UUID> getXdmcpConnections()
    {
        return xdmcpConnections;
    }

    @NotNull @XmlElement(name = "client-group-id")
    private final List<UUID> launchGroups = new ArrayList<>();
    
    @NotNull public List<UUID> getLaunchGroups()
    {
        return launchGroups;
    }

    @NotNull @XmlElement(name = "socks-proxy-id")
    private final List<UUID> socksProxies = new ArrayList<>();
    
    @NotNull public List<UUID> getSocksProxies()
    {
        return socksProxies;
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

        final XManagerStateElement that = (XManagerStateElement) o;

        // The lists are compared element by element in order, so the same ids in a different order
        // make two states unequal.
        return fontCollections.equals(that.fontCollections) &&
            sessions.equals(that.sessions) &&
            untrustedHostAction == that.untrustedHostAction &&
            userKeys.equals(that.userKeys) &&
            xClients.equals(that.xClients) &&
            xdmcpConnections.equals(that.xdmcpConnections) &&
            launchGroups.equals(that.launchGroups) &&
            socksProxies.equals(that.socksProxies);

    }

    @Override public int hashCode()
    {
        // Combines the same fields that equals checks, and each list's hash also depends on the
        // order of its ids.
        int result = super.hashCode();
        result = 31 * result + xClients.hashCode();
        result = 31 * result + sessions.hashCode();
        result = 31 * result + fontCollections.hashCode();
        result = 31 * result + userKeys.hashCode();
        result = 31 * result + untrustedHostAction.hashCode();
        result = 31 * result + xdmcpConnections.hashCode();
        result = 31 * result + launchGroups.hashCode();
        result = 31 * result + socksProxies.hashCode();
        return result;
    }
}
