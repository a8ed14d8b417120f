/*
 * Top-level XML document holding a product version attribute and a list of user key sources. The
 * factories stamp the version, by default from SettingsFile.getProductVersion(). createDefault
 * adds one REFLECTION source, so a fresh default file always has a source.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@XmlType(name = "user-key-sources-file")
@XmlRootElement(name = "user-key-sources-file")
public class UserKeySourcesFile {
    public static final String LOCAL_NAME = "user-key-sources-file";

    public static final String VERSION_ATTRIBUTE_NAME = "version";

    public static UserKeySourcesFile create() {
        return create(SettingsFile.getProductVersion());
    }

    public static UserKeySourcesFile create(String version) {
        UserKeySourcesFile element = new UserKeySourcesFile();
        element.setVersion(version);
        return element;
    }

    /**
     * Example: the default file has the current product version and exactly one source, with type
     * reflection and no properties.
     */
    public static UserKeySourcesFile createDefault() {
        UserKeySourcesFile userKeySourcesFile = create();
        UserKeySourceElement userKeySourceElement = UserKeySourceElement.create();
        userKeySourcesFile.getUserKeySources().add(userKeySourceElement);

        return userKeySourcesFile;
    }

    @XmlAttribute(name = VERSION_ATTRIBUTE_NAME, required = true)
    private String version;
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }


    /**
     * A live, never-null list that callers, including createDefault, add sources to directly. An
     * empty list marshals no user-key-source elements.
     */
    @XmlElement(name = "user-key-source", required = false)
    @NotNull
    private final List<UserKeySourceElement> userKeySources = new ArrayList<UserKeySourceElement>();
    @NotNull
    public List<UserKeySourceElement> getUserKeySources() {
        return userKeySources;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserKeySourcesFile that = (UserKeySourcesFile) o;
        // Source order matters because List.equals is order-sensitive. Two null versions count as
        // equal.
        return userKeySources.equals(that.userKeySources) && (version != null ? version.equals(that.version) : that.version == null);
    }

    @Override
    public int hashCode() {
        int result = version != null ? version.hashCode() : 0;
        result = 31 * result + userKeySources.hashCode();
        return result;
    }
}
