/*
 * Lists, one creator method per type, the settings classes that a JAXB context built from this
 * package should know. JAXB reads the return types of these methods to decide which classes to
 * bind. It then follows their fields to bind the types they hold. The class keeps no state, and
 * its methods can be called in any order. Adding a settings type without a creator here leaves it
 * out of such a context, unless a listed type reaches it through its fields.
 */
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * The registry that lets JAXBContext.newInstance("com.meldavex.rx.identifiable.definition") find
 * the root elements of the settings files, and through them every type they hold (see
 * {@link Context}).
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Every creator follows one pattern: a new instance from the no-argument constructor with no
     * fields set. Each call yields a distinct object holding only its declared defaults.
     */
    public ColorSchemeEntry createColorSchemeEntry() {
        return new ColorSchemeEntry();
    }

    public ColorSchemeSettings createColorSchemeSettings() {
        return new ColorSchemeSettings();
    }

    public DomainBootstrapSettings createDomainBootstrapSettings() {
        return new DomainBootstrapSettings();
    }

    /**
     * Element types and their file types, such as DomainControllerElement and
     * DomainControllersFile, each have a creator. Both are bound even if one is never reached
     * through the other's fields.
     */
    public DomainControllerElement createDomainControllerElement() {
        return new DomainControllerElement();
    }

    public DomainControllersFile createDomainControllersFile() {
        return new DomainControllersFile();
    }

    public DomainEntry createDomainEntry() {
        return new DomainEntry();
    }

    public DomainNodeElement createDomainNodeElement() {
        return new DomainNodeElement();
    }

    public DomainNodesFile createDomainNodesFile() {
        return new DomainNodesFile();
    }

    public DomainSettings createDomainSettings() {
        return new DomainSettings();
    }

    /**
     * Listed under its concrete class, so the context binds this implementation type itself.
     */
    public FontCollectionElementImpl createFontCollectionElementImpl() {
        return new FontCollectionElementImpl();
    }

    public FontCollectionEntry createFontCollectionEntry() {
        return new FontCollectionEntry();
    }

    public FontCollectionSettings createFontCollectionSettings() {
        return new FontCollectionSettings();
    }

    public FontCollectionsFile createFontCollectionsFile() {
        return new FontCollectionsFile();
    }

    /**
     * FontDataIndex and FontDataSettings are bound separately, each through its own creator.
     */
    public FontDataIndex createFontDataIndex() {
        return new FontDataIndex();
    }

    public FontDataSettings createFontDataSettings() {
        return new FontDataSettings();
    }

    public HostNodeElement createHostNodeElement() {
        return new HostNodeElement();
    }

    public HostNodesFile createHostNodesFile() {
        return new HostNodesFile();
    }

    public HostTypeSettings createHostTypeSettings() {
        return new HostTypeSettings();
    }

    public KeyboardMapEntry createKeyboardMapEntry() {
        return new KeyboardMapEntry();
    }

    public KeyboardMapSettings createKeyboardMapSettings() {
        return new KeyboardMapSettings();
    }

    public LaunchGroupEntry createLaunchGroupEntry() {
        return new LaunchGroupEntry();
    }

    public LaunchGroupSettings createLaunchGroupSettings() {
        return new LaunchGroupSettings();
    }

    public NodeSettings createNodeSettings() {
        return new NodeSettings();
    }

    /**
     * Each settings file type, including this one, SettingsFile and SettingsFileForRWeb, has a
     * creator of its own, so each is bound as a separate type.
     */
    public PersistedSettingsFile createPersistedSettingsFile() {
        return new PersistedSettingsFile();
    }

    public PreferredUserKeySettings createPreferredUserKeySettings() {
        return new PreferredUserKeySettings();
    }

    public PrivateKeySettings createPrivateKeySettings() {
        return new PrivateKeySettings();
    }

    public RxGroupElement createRxGroupElement() {
        return new RxGroupElement();
    }

    public RxGroupSettings createRxGroupSettings() {
        return new RxGroupSettings();
    }

    public SettingsFile createSettingsFile() {
        return new SettingsFile();
    }

    public SettingsFileForRWeb createSettingsFileForRWeb() {
        return new SettingsFileForRWeb();
    }

    public SocksProxyConfigEntry createSocksProxyConfigEntry() {
        return new SocksProxyConfigEntry();
    }

    public SocksProxyConfigSettings createSocksProxyConfigSettings() {
        return new SocksProxyConfigSettings();
    }

    public TrustedHostEntry createTrustedHostEntry() {
        return new TrustedHostEntry();
    }

    public TrustedHostSettings createTrustedHostSettings() {
        return new TrustedHostSettings();
    }

    public UserKeyPairEntry createUserKeyPairEntry() {
        return new UserKeyPairEntry();
    }

    public UserKeyPairSettings createUserKeyPairSettings() {
        return new UserKeyPairSettings();
    }

    public UserKeySourceElement createUserKeySourceElement() {
        return new UserKeySourceElement();
    }

    public UserKeySourcesFile createUserKeySourcesFile() {
        return new UserKeySourcesFile();
    }

    public UserPasswordSettings createUserPasswordSettings() {
        return new UserPasswordSettings();
    }

    public UserSettings createUserSettings() {
        return new UserSettings();
    }

    public UserStatusSettings createUserStatusSettings() {
        return new UserStatusSettings();
    }

    public XAdminStateSettings createXAdminStateSettings() {
        return new XAdminStateSettings();
    }

    public XClientEntry createXClientEntry() {
        return new XClientEntry();
    }

    public XClientSettings createXClientSettings() {
        return new XClientSettings();
    }

    public XDMCPConnectionEntry createXDMCPConnectionEntry() {
        return new XDMCPConnectionEntry();
    }

    public XDMCPSettings createXDMCPSettings() {
        return new XDMCPSettings();
    }

    public XManagerStateEntry createXManagerStateEntry() {
        return new XManagerStateEntry();
    }

    public XManagerStateSettings createXManagerStateSettings() {
        return new XManagerStateSettings();
    }

    public XSessionEntry createXSessionEntry() {
        return new XSessionEntry();
    }

    /**
     * Creators are kept in alphabetical order by type name; a new type goes in at its place in
     * that order.
     */
    public XSessionSettings createXSessionSettings() {
        return new XSessionSettings();
    }
}
