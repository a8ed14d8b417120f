package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * Settings file for R-Web: the settings file plus X Manager state and domain information.
 */
@XmlType(name = "settings-file-rweb")
@XmlRootElement(name = "settings-file-rweb")
public class SettingsFileForRWeb extends SettingsFile {
    //-- XML Schema elementName
    /** Local name for this element */
    public static final String LOCAL_NAME = "settings-file-rweb";

    /** The state information for R-Web state */
    @XmlElement(name = "x-manager-state-entry", required = true)
    private XManagerStateEntry xmanagerState;

    /** The domain information for R-Web */
    @XmlElement(name = "domain-entry", required = true)
    private DomainEntry domain;

    /**
     * Creates a new instance of this class.
     *
     * @return a new instance
     */
    public static SettingsFileForRWeb create() {
        // Static methods are not overridden, so this one hides SettingsFile.create() and yields
        // the R-Web subclass.
        return create(getProductVersion());
    }

    /**
     * Creates a new instance of this class with the proper version string.
     *
     * @param version the version string for the file.
     * @return a new instance
     */
    public static SettingsFileForRWeb create(final String version) {
        // State and domain start null even though the XML marks them required; equals and hashCode
        // allow for that.
        final SettingsFileForRWeb element = new SettingsFileForRWeb();
        element.setVersion(version);
        return element;
    }

    /** Returns the X Manager state entry. */
    public XManagerStateEntry getXmanagerState() {
        return xmanagerState;
    }

    public void setXmanagerState(final XManagerStateEntry xmanagerState) {
        this.xmanagerState = xmanagerState;
    }

    /** Returns the R-Web domain information.  */
    public DomainEntry getDomain() {
        return domain;
    }

    public void setDomain(final DomainEntry domain) {
        this.domain = domain;
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // super.equals repeats the class check and compares the version, the auto-import flag and
        // all ten lists.
        if (!super.equals(o)) {
            return false;
        }

        final SettingsFileForRWeb that = (SettingsFileForRWeb) o;

        if (domain != null ? !domain.equals(that.domain) : that.domain != null) {
            return false;
        }
        // Two nulls match; a single null does not.
        return !(xmanagerState != null ? !xmanagerState.equals(that.xmanagerState) : that.xmanagerState != null);
    }

    @Override
    public int hashCode() {
        // The parent hash is extended with the two extra fields so that equal files still hash
        // alike.
        int result = super.hashCode();
        result = 31 * result + (xmanagerState != null ? xmanagerState.hashCode() : 0);
        result = 31 * result + (domain != null ? domain.hashCode() : 0);
        return result;
    }
}
