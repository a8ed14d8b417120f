/*
 * Holds one persisted settings document: a required version attribute plus one list per settings
 * category, each bound by JAXB to its own repeated child element under the persistence-file root.
 * The constructor registers each list under its settings class in an insertion-ordered map. As a
 * result, getSettings, addEntry and getPersistedCategories reach the same list objects that JAXB
 * fills and writes. Callers add entries through addEntry, which routes each one by its runtime
 * class. Equality and hashing cover the version, all 22 lists and the map.
 */
package com.meldavex.rx.identifiable.definition;

import com.meldavex.rx.identifiable.Identifiable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;

/**
 * One name serves as both the schema type and the root element, and it matches LOCAL_NAME.
 */
@XmlType(name = "persistence-file")
@XmlRootElement(name = "persistence-file")
public class PersistedSettingsFile implements Serializable {

    /**
     * Factory method.
     * @param version the version
     * @return a new instance
     */
    public static PersistedSettingsFile create(@NotNull final String version) {
        // Only the version is set here; every category list starts empty because the field
        // initializers create them.
        final PersistedSettingsFile element = new PersistedSettingsFile();
        element.setVersion(version);
        return element;
    }

    /**
     * Persistence-file XML element local name.
     */
    public static final String LOCAL_NAME = "persistence-file";

    /**
     * version attribute name.
     */
    public static final String VERSION_ATTRIBUTE_NAME = "version";


    /**
     * This attribute is required when unmarshalling. An instance from the no-arg constructor holds
     * null here until setVersion or JAXB assigns it, and both equals and hashCode dereference it,
     * so it must be set before they are called.
     */
    @XmlAttribute(name = VERSION_ATTRIBUTE_NAME, required = true)
    @NotNull
    private String version;

    public PersistedSettingsFile() {
        // Java runs all field initializers, including those for the list fields declared further
        // down, before this constructor body, so each put stores a non-null list. The map is an
        // anonymous LinkedHashMap subclass filled by its instance initializer. It keeps insertion
        // order, which becomes the order getPersistedCategories reports. It holds the field lists
        // themselves, so anything added through the map changes the fields JAXB writes.
        this.settingsMap = new LinkedHashMap<Class, List<? extends Identifiable>>() {{
            put(ColorSchemeSettings.class, colorSchemes);
            put(KeyboardMapSettings.class, keyboardMaps);
            put(DomainSettings.class, domains);
            put(DomainBootstrapSettings.class, domainBootstrapSettingsList);
            put(FontCollectionSettings.class, fontCollections);
            put(FontDataSettings.class, fontData);
            put(PreferredUserKeySettings.class, preferredUserKeySettingsList);
            put(NodeSettings.class, nodeSettingsList);
            put(PrivateKeySettings.class, privateKeySettingsList);
            put(RxGroupSettings.class, rxGroupSettingsList);
            put(TrustedHostSettings.class, trustedHostSettingsList);
            put(UserSettings.class, userSettingsList);
            put(UserStatusSettings.class, userStatusSettingsList);
            put(UserPasswordSettings.class, userPasswordSettingsList);
            put(UserKeyPairSettings.class, userKeyPairSettingsList);
            put(XAdminStateSettings.class, xAdminStateSettingsList);
            put(XClientSettings.class, xClientSettingsList);
            put(XManagerStateSettings.class, xManagerStateSettingList);
            put(XSessionSettings.class, xSessionSettingsList);
            put(XDMCPSettings.class, xdmcpSettingsList);
            put(LaunchGroupSettings.class, launchGroupSettingsList);
            put(SocksProxyConfigSettings.class, socksProxyConfList);
        }};
    }

    /**
     * Returns the version.
     *
     * @return the version
     */
    @NotNull
    public String getVersion() {
        return version;
    }

    /**
     * Sets the version.
     *
     * @param version the version
     */
    public void setVersion(@NotNull final String version) {
        this.version = version;
    }


    /**
     * Each category list is final and created empty. With required = false, a missing element
     * leaves its list empty, and each item is written as a repeated child element in list order.
     */
    @XmlElement(name = "color-scheme-settings", required = false)
    @NotNull
    private final List<ColorSchemeSettings> colorSchemes = new ArrayList<ColorSchemeSettings>();

    @XmlElement(name = "keyboard-map-settings", required = false)
    @NotNull
    private final List<KeyboardMapSettings> keyboardMaps = new ArrayList<KeyboardMapSettings>();

    @XmlElement(name = "domain-settings", required = false)
    @NotNull
    private final List<DomainSettings> domains = new ArrayList<DomainSettings>();

    @XmlElement(name = "domain-bootstrap-settings", required = false)
    @NotNull
    private final List<DomainBootstrapSettings> domainBootstrapSettingsList = new ArrayList<DomainBootstrapSettings>();

    @XmlElement(name = "font-collection-settings", required = false)
    @NotNull
    private final List<FontCollectionSettings> fontCollections = new ArrayList<FontCollectionSettings>();

    @XmlElement(name = "font-data-settings", required = false)
    @NotNull
    private final List<FontDataSettings> fontData = new ArrayList<FontDataSettings>();

    /**
     * The element name comes from the settings class constant, which is the same string as that
     * class's root element name.
     */
    @XmlElement(name = PreferredUserKeySettings.LOCAL_NAME, required = false)
    @NotNull
    private final List<PreferredUserKeySettings> preferredUserKeySettingsList = new ArrayList<PreferredUserKeySettings>();

    @XmlElement(name = "node-settings", required = false)
    @NotNull
    private final List<NodeSettings> nodeSettingsList = new ArrayList<NodeSettings>();

    @XmlElement(name = PrivateKeySettings.LOCAL_NAME, required = false)
    @NotNull
    private final List<PrivateKeySettings> privateKeySettingsList = new ArrayList<PrivateKeySettings>();

    @XmlElement(name = "group-settings", required = false)
    @NotNull
    private final List<RxGroupSettings> rxGroupSettingsList = new ArrayList<RxGroupSettings>();

    @XmlElement(name = "trusted-host-settings", required = false)
    @NotNull
    private final List<TrustedHostSettings> trustedHostSettingsList = new ArrayList<TrustedHostSettings>();

    @XmlElement(name = "user-settings", required = false)
    @NotNull
    private final List<UserSettings> userSettingsList = new ArrayList<UserSettings>();

    @XmlElement(name = "user-status-settings", required = false)
    @NotNull
    private final List<UserStatusSettings> userStatusSettingsList = new ArrayList<UserStatusSettings>();

    @XmlElement(name = "user-password-settings", required = false)
    @NotNull
    private final List<UserPasswordSettings> userPasswordSettingsList = new ArrayList<UserPasswordSettings>();

    @XmlElement(name = "user-key-pair-settings", required = false)
    @NotNull
    private final List<UserKeyPairSettings> userKeyPairSettingsList = new ArrayList<UserKeyPairSettings>();

    @XmlElement(name = "x-administrator-state-settings", required = false)
    @NotNull
    private final List<XAdminStateSettings> xAdminStateSettingsList = new ArrayList<XAdminStateSettings>();

    @XmlElement(name = "x-client-settings", required = false)
    @NotNull
    private final List<XClientSettings> xClientSettingsList = new ArrayList<XClientSettings>();

    @XmlElement(name = "x-manager-state-settings", required = false)
    @NotNull
    private final List<XManagerStateSettings> xManagerStateSettingList = new ArrayList<XManagerStateSettings>();

    @XmlElement(name = "x-session-settings", required = false)
    @NotNull
    private final List<XSessionSettings> xSessionSettingsList = new ArrayList<XSessionSettings>();

    @XmlElement(name = "xdmcp-settings", required = false)
    @NotNull
    private final List<XDMCPSettings> xdmcpSettingsList = new ArrayList<XDMCPSettings>();

    @XmlElement(name = "launch-group-settings", required = false)
    @NotNull
    private final List<LaunchGroupSettings> launchGroupSettingsList = new ArrayList<LaunchGroupSettings>();

    @XmlElement(name = "socks-proxy-settings", required = false)
    @NotNull
    private final List<SocksProxyConfigSettings> socksProxyConfList = new ArrayList<SocksProxyConfigSettings>();

    /**
     * Keyed by exact class, not by supertype, and its values are the list fields above rather than
     * copies. It carries no JAXB annotation and is filled only by the constructor.
     */
    @NotNull
    private final Map<Class, List<? extends Identifiable>> settingsMap;


    /**
     * Retrieves a collection of settings by the settings class.
     * @param category the settings class
     * @return the list of settings, or null for an unknown class
     */
    public List<? extends Identifiable> getSettings(final Class category) {
        // Returns the live list for that exact class, so callers see later additions. A subclass,
        // an unregistered class or a null argument gets null.
        return settingsMap.get(category);
    }

    /**
     * Adds an entry to the collection.
     * @param settings the object to add
     */
    @SuppressWarnings({"unchecked"})
    public void addEntry(final Identifiable settings) {
        // The lookup uses the runtime class, so an entry whose class is a subclass of a registered
        // category is rejected. A null settings argument throws NullPointerException here.
        final Class category = settings.getClass();
        final List container = getSettings(category);
        // Without this check, an unknown category would fail with a NullPointerException at the
        // add call instead of this descriptive error.
        if (container == null) {
            throw new IllegalArgumentException("Unrecognized category: " + category);
        }
        // The raw list add skips the generic check, but the map lookup guarantees the list matches
        // the entry's class. For example, a PrivateKeySettings lands in privateKeySettingsList and
        // is therefore written as a private-key-settings element.
        container.add(settings);
    }

    /**
     * Method returns all the persisted settings categories.
     * @return a list of all categories persisted
     */
    public List<Class> getPersistedCategories() {
        // Copies the key set so callers can change the returned list without touching the map. The
        // order follows registration: 22 classes, starting with ColorSchemeSettings and ending
        // with SocksProxyConfigSettings.
        return new ArrayList<Class>(settingsMap.keySet());
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        // Requiring an exact class match keeps equality symmetric when subclasses are involved.
        if (o == null || getClass() != o.getClass()) return false;

        PersistedSettingsFile that = (PersistedSettingsFile) o;

        // Each list is compared element by element in order, so the same entries in a different
        // order make two files unequal.
        if (!colorSchemes.equals(that.colorSchemes)) return false;
        if (!domainBootstrapSettingsList.equals(that.domainBootstrapSettingsList)) return false;
        if (!domains.equals(that.domains)) return false;
        if (!fontCollections.equals(that.fontCollections)) return false;
        if (!fontData.equals(that.fontData)) return false;
        if (!keyboardMaps.equals(that.keyboardMaps)) return false;
        if (!launchGroupSettingsList.equals(that.launchGroupSettingsList)) return false;
        if (!nodeSettingsList.equals(that.nodeSettingsList)) return false;
        if (!preferredUserKeySettingsList.equals(that.preferredUserKeySettingsList)) return false;
        if (!privateKeySettingsList.equals(that.privateKeySettingsList)) return false;
        if (!rxGroupSettingsList.equals(that.rxGroupSettingsList)) return false;
        if (!socksProxyConfList.equals(that.socksProxyConfList)) return false;
        if (!trustedHostSettingsList.equals(that.trustedHostSettingsList)) return false;
        if (!userKeyPairSettingsList.equals(that.userKeyPairSettingsList)) return false;
        if (!userPasswordSettingsList.equals(that.userPasswordSettingsList)) return false;
        if (!userSettingsList.equals(that.userSettingsList)) return false;
        if (!userStatusSettingsList.equals(that.userStatusSettingsList)) return false;
        // Throws NullPointerException if this instance's version was never set.
        if (!version.equals(that.version)) return false;
        if (!xAdminStateSettingsList.equals(that.xAdminStateSettingsList)) return false;
        if (!xClientSettingsList.equals(that.xClientSettingsList)) return false;
        if (!xManagerStateSettingList.equals(that.xManagerStateSettingList)) return false;
        if (!xSessionSettingsList.equals(that.xSessionSettingsList)) return false;
        if (!xdmcpSettingsList.equals(that.xdmcpSettingsList)) return false;
        if (!settingsMap.equals(that.settingsMap)) return false;

        return true;
    }

    @Override public int hashCode() {
        // Starts from the version, so the version must be set. Each later step multiplies by 31
        // and adds the next list's hash, and int overflow simply wraps. For version "a" and an
        // empty colorSchemes the steps are 97, then 31 * 97 + 1 = 3008.
        int result = version.hashCode();
        result = 31 * result + colorSchemes.hashCode();
        result = 31 * result + keyboardMaps.hashCode();
        result = 31 * result + domains.hashCode();
        result = 31 * result + domainBootstrapSettingsList.hashCode();
        result = 31 * result + fontCollections.hashCode();
        result = 31 * result + fontData.hashCode();
        result = 31 * result + preferredUserKeySettingsList.hashCode();
        result = 31 * result + nodeSettingsList.hashCode();
        result = 31 * result + privateKeySettingsList.hashCode();
        result = 31 * result + rxGroupSettingsList.hashCode();
        result = 31 * result + trustedHostSettingsList.hashCode();
        result = 31 * result + userSettingsList.hashCode();
        result = 31 * result + userStatusSettingsList.hashCode();
        result = 31 * result + userPasswordSettingsList.hashCode();
        result = 31 * result + userKeyPairSettingsList.hashCode();
        result = 31 * result + xAdminStateSettingsList.hashCode();
        result = 31 * result + xClientSettingsList.hashCode();
        result = 31 * result + xManagerStateSettingList.hashCode();
        result = 31 * result + xSessionSettingsList.hashCode();
        result = 31 * result + xdmcpSettingsList.hashCode();
        result = 31 * result + launchGroupSettingsList.hashCode();
        result = 31 * result + socksProxyConfList.hashCode();
        // Lists that are equal under equals give equal hashes here, which keeps hashCode
        // consistent with equals.
        result = 31 * result + settingsMap.hashCode();
        return result;
    }
}
