package com.meldavex.rx.identifiable.definition;

import com.meldavex.rx.launcher.ResourceUtils;
import com.meldavex.rx.template.util.TemplateGenerator;
import com.meldavex.rx.util.BuildProperties;
import com.meldavex.rx.xmanager.XManager;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents the main elements in the settings.xml file.  This may be used
 * for imports or exports.
 *
 */
@XmlType(name = "settings-file")
@XmlRootElement(name = "settings-file")
public class SettingsFile implements Serializable, Iterable<SettingsFileEntry> {
    //-- XML Schema elementName
    /** Local name for this element */
    public static final String LOCAL_NAME = "settings-file";

    /** The attribute name for the version attribute */
    public static final String VERSION_ATTRIBUTE_NAME = "version";

    /** The attribute name for auto-import on first-run */
    public static final String AUTO_IMPORT_ATTRIBUTE_NAME = "autoimport";

    /**
     * Creates a new instance of this class.
     *
     * @return a new instance
     */
    public static SettingsFile create() {
        // The default version joins the product name and the formatted product version with one
        // space, so files made here carry both.
        return create(getProductVersion());
    }

    /**
     * Creates a new instance of this class with the proper version string.
     *
     * @param version the version string for the file.
     * @return a new instance
     */
    public static SettingsFile create(final @NotNull String version) {
        // Only the version is set; autoImportOnFirstRun keeps its default of false and every entry
        // list starts empty.
        final SettingsFile element = new SettingsFile();
        element.setVersion(version);
        return element;
    }

    /** @return product name and product version. */
    protected static @NotNull String getProductVersion() {
        final StringBuilder sb = new StringBuilder();
        sb.append(XManager.PRODUCT_NAME).append(' ').append(getVersionString());
        final String licenseProduct = sb.toString();
        return licenseProduct;
    }

    /** @return the version string */
    public static String getVersionString() {
        // The bundle and its key are looked up on every call, so a missing bundle or key fails
        // here at run time, not at class load.
        final ResourceBundle rb = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

        final Integer buildVersion = BuildProperties.getBuildNumber();
        final Integer prodMajor = BuildProperties.getProductMajorVersion();
        final Integer prodMinor = BuildProperties.getProductMinorVersion();

        // The pattern gets major, minor and build number as arguments 0, 1 and 2, in that order.
        // MessageFormat formats a plain numeric argument with the locale's grouping, so a build of
        // 1234 reads "1,234" unless the pattern gives its own number format.
        return MessageFormat.format(ResourceUtils.forMessageFormat(rb.getString("AboutDLG_MSG_ProductVersion")),
                                    prodMajor, prodMinor, buildVersion);
    }

    /** The version for this element. */
    @XmlAttribute(name = VERSION_ATTRIBUTE_NAME, required = true)
    private @NotNull String version;

    /** Should all the sessions in this file be auto-imported? */
    @XmlAttribute(name = AUTO_IMPORT_ATTRIBUTE_NAME, required = true)
    private boolean autoImportOnFirstRun;

    /** List of color schemes. */
    @XmlElement(name = "color-scheme-entry", required = false)
    private final @NotNull List<ColorSchemeEntry> colorSchemes = new ArrayList<ColorSchemeEntry>();

    /** List of keyboard maps. */
    @XmlElement(name = "keyboard-map-entry", required = false)
    private final @NotNull List<KeyboardMapEntry> keyboardMaps = new ArrayList<KeyboardMapEntry>();

    /** List of terminal font collections. */
    @XmlElement(name = "font-collection-entry", required = false)
    private final @NotNull List<FontCollectionEntry> fontCollections = new ArrayList<FontCollectionEntry>();

    /** List of trusted hosts. */
    @XmlElement(name = "trusted-host-entry", required = false)
    private final @NotNull List<TrustedHostEntry> trustedHosts = new ArrayList<TrustedHostEntry>();

    /** List of user key pairs. */
    @XmlElement(name = "user-key-pair-entry", required = false)
    private final @NotNull List<UserKeyPairEntry> userKeyPairs = new ArrayList<UserKeyPairEntry>();

    /** List of X clients. */
    @XmlElement(name = "x-client-entry", required = false)
    private final @NotNull List<XClientEntry> xClients = new ArrayList<XClientEntry>();

    /** List of X sessions. */
    @XmlElement(name = "x-session-entry", required = false)
    private final @NotNull List<XSessionEntry> xSessions = new ArrayList<XSessionEntry>();

    /** List of XDMCP connectionDefinitions. */
    @XmlElement(name = "xdmcp-connection-entry", required = false)
    private final @NotNull List<XDMCPConnectionEntry> xdmcpConnections = new ArrayList<XDMCPConnectionEntry>();

    /** List of launch groups. */
    @XmlElement(name = "client-group-entry", required = false)
    private final @NotNull List<LaunchGroupEntry> launchGroups = new ArrayList<LaunchGroupEntry>();

    /** List of SOCKS proxy configurations. */
    @XmlElement(name = "socks-proxy-entry", required = false)
    private final @NotNull List<SocksProxyConfigEntry> socksProxyConfs = new ArrayList<SocksProxyConfigEntry>();

    /** @return Get the version string for this element */
    public @NotNull String getVersion() {
        return version;
    }

    /**
     * equals and hashCode dereference version, so a null stored here makes both throw
     * NullPointerException.
     */
    public void setVersion(final @NotNull String version) {
        this.version = version;
    }

    /** @return Should all the sessions in this file be auto-imported? */
    public boolean isAutoImportOnFirstRun() {
        return autoImportOnFirstRun;
    }

    public void setAutoImportOnFirstRun(final boolean autoImportOnFirstRun) {
        this.autoImportOnFirstRun = autoImportOnFirstRun;
    }

    /** @return List of color schemes. */
    public @NotNull List<ColorSchemeEntry> getColorSchemes() {
        // These getters return the live lists, not copies; entries added through them belong to
        // this file and show up in its iteration, equals and hashCode.
        return colorSchemes;
    }

    /** @return List of keyboard maps. */
    public @NotNull List<KeyboardMapEntry> getKeyboardMaps() {
        return keyboardMaps;
    }

    /** @return List of terminal font collections. */
    public @NotNull List<FontCollectionEntry> getFontCollections() {
        return fontCollections;
    }

    /** @return List of trusted hosts. */
    public @NotNull List<TrustedHostEntry> getTrustedHosts() {
        return trustedHosts;
    }

    /** @return List of user key pairs. */
    public @NotNull List<UserKeyPairEntry> getUserKeyPairs() {
         return userKeyPairs;
    }

    /** @return List of X clients. */
    public @NotNull List<XClientEntry> getXClients() {
        return xClients;
    }

    /** @return List of X sessions. */
    public @NotNull List<XSessionEntry> getXSessions() {
        return xSessions;
    }

    /** @return List of XDMCP connectionDefinitions. */
    public @NotNull List<XDMCPConnectionEntry> getXdmcpConnections() {
        return xdmcpConnections;
    }

    /** @return List of launch groups. */
    public @NotNull List<LaunchGroupEntry> getLaunchGroups() {
        return launchGroups;
    }

    /** @return List of SOCKS proxy configurations. */
    public @NotNull List<SocksProxyConfigEntry> getSocksProxyConfs() {
        return socksProxyConfs;
    }

    /**
     * Add entries to correct list in this file
     *
     * @param elements the entries
     * @param lastModified the last modified time for the entries
     */
    public void addEntries(final List<? extends DefinitionElement> elements, long lastModified) {
        // Each element is handed this file and the shared time stamp; which list it lands in is up
        // to its own addEntry. An empty list adds nothing.
        for(DefinitionElement nextElement : elements) {
            nextElement.addEntry(this, lastModified);
        }
    }

    /**
     * A simple class to move forward successive iterator classes so they can be included.
     */
    private class SettingsFileIterator implements Iterator<SettingsFileEntry> {
        /** The list containing the various iterators. */
        private final List<Iterator<? extends SettingsFileEntry>>iteratorList = new LinkedList<Iterator<? extends SettingsFileEntry>>();

        /**
         * The iterators are captured in this fixed order, so iteration yields color schemes first
         * and SOCKS proxy configurations last. A new entry list has to be added here, in equals
         * and in hashCode. A list changed structurally after this point, other than through
         * remove(), makes its iterator fail.
         */
        private SettingsFileIterator() {
            iteratorList.add(colorSchemes.iterator());
            iteratorList.add(keyboardMaps.iterator());
            iteratorList.add(fontCollections.iterator());
            iteratorList.add(trustedHosts.iterator());
            iteratorList.add(userKeyPairs.iterator());
            iteratorList.add(xClients.iterator());
            iteratorList.add(xSessions.iterator());
            iteratorList.add(xdmcpConnections.iterator());
            iteratorList.add(launchGroups.iterator());
            iteratorList.add(socksProxyConfs.iterator());
        }

        /** {@inheritDoc} */
        public boolean hasNext() {
            boolean result = false;
            // Exhausted iterators are dropped from the front until one has an element or none are
            // left.
            while (!result && !iteratorList.isEmpty()) {
                result = iteratorList.get(0).hasNext();
                if (!result) {
                    iteratorList.remove(0);
                }
            }
            return result;
        }

        /** {@inheritDoc} */
        public SettingsFileEntry next() {
            if (iteratorList.isEmpty()) {
                throw new NoSuchElementException();
            }
            // Only the front iterator is used, so next relies on a preceding hasNext to have
            // discarded exhausted lists. Without one, reaching the end of the first list throws
            // NoSuchElementException.
            return iteratorList.get(0).next();
        }

        public void remove() {
            // Call remove right after next, before hasNext, so the front iterator is still the one
            // that returned the element.
            iteratorList.get(0).remove();
        }
    }

    /**
     * Implements the iterable interface through a custom iterator.
     *
     * @return a iterator for each session entry
     */
    @Override
    public Iterator<SettingsFileEntry> iterator() {
        // A fresh iterator is made per call, over the current contents of all ten lists.
        return new SettingsFileIterator();
    }

    /**
     * Both the file version and the element name of every entry, built-in ones included, pass
     * through template translation.
     */
    public void detokenizeTemplateNames() {
        // Take care of file-level fields.
        version = TemplateGenerator.translateName(version);

        // Remove the template name token from each element.
        for(SettingsFileEntry nextEntry : this) {
            nextEntry.getElement().deTokenizeName();
        }
    }

    /**
     * {@inheritDoc}
     *
     * Compares all fields of the two objects.
     */
    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) {
            return true;
        }
        // Comparing classes means a SettingsFile never equals a SettingsFileForRWeb, even with
        // identical lists.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final SettingsFile that = (SettingsFile) o;

        if (autoImportOnFirstRun != that.autoImportOnFirstRun) {
            return false;
        }
        // List equality is order-sensitive, so the same entries in a different order make two
        // files unequal.
        if (!colorSchemes.equals(that.colorSchemes)) {
            return false;
        }
        if (!keyboardMaps.equals(that.keyboardMaps)) {
            return false;
        }
        if (!fontCollections.equals(that.fontCollections)) {
            return false;
        }
        if (!trustedHosts.equals(that.trustedHosts)) {
            return false;
        }
        if (!userKeyPairs.equals(that.userKeyPairs)) {
            return false;
        }
        if (!version.equals(that.version)) {
            return false;
        }
        if (!xClients.equals(that.xClients)) {
            return false;
        }
        if (!xSessions.equals(that.xSessions)) {
            return false;
        }
        if (!xdmcpConnections.equals(that.xdmcpConnections)) {
            return false;
        }
        if (!launchGroups.equals(that.launchGroups)) {
            return false;
        }
        return socksProxyConfs.equals(that.socksProxyConfs);
    }

    /**
     * {@inheritDoc}
     *
     * Takes all fields of this object into account.
     */
    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal files hash alike. The auto-import flag is
        // folded in last as 1 or 0.
        int result = version.hashCode();
        result = 31 * result + colorSchemes.hashCode();
        result = 31 * result + keyboardMaps.hashCode();
        result = 31 * result + fontCollections.hashCode();
        result = 31 * result + trustedHosts.hashCode();
        result = 31 * result + userKeyPairs.hashCode();
        result = 31 * result + xClients.hashCode();
        result = 31 * result + xSessions.hashCode();
        result = 31 * result + xdmcpConnections.hashCode();
        result = 31 * result + launchGroups.hashCode();
        result = 31 * result + socksProxyConfs.hashCode();
        result = 31 * result + (autoImportOnFirstRun ? 1 : 0);
        return result;
    }

    /**
     * Both halves are XORed with the munger. XOR is its own inverse: munging twice with the same
     * munger gives back the original id. With two random version-4 UUIDs, the version nibble
     * becomes 4 ^ 4 = 0 and the variant bits 10 ^ 10 = 00.
     */
    public static UUID mungeUUID(UUID munger, UUID uuidBeingMunged) {
        long leastSigBits = uuidBeingMunged.getLeastSignificantBits();
        long leastSigBitsMunger = munger.getLeastSignificantBits();

        // Create the new munged UUID.
        return new UUID(uuidBeingMunged.getMostSignificantBits() ^ munger.getMostSignificantBits(),
                        leastSigBits ^ leastSigBitsMunger);
    }

    /**
     * Munges the UUIDs of all entries in this file with the given principal UUID.
     */
    public void mungeUUIDs(final UUID principalUUID) {
        // Every entry is munged, built-in ones included; a second call with the same UUID undoes
        // the first.
        for (final SettingsFileEntry nextEntry : this) {
            nextEntry.mungeUUID(principalUUID);
        }
    }
}
