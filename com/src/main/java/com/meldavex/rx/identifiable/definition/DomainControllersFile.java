/*
 * Models the domain controllers file as a version attribute plus any number of domain-controller
 * records, bound to XML by JAXB. The factory methods stamp a new file with the product version
 * from SettingsFile unless a version is given. Address lookups parse each stored address string
 * back into a DomainListeningAddress and compare the parsed values, not the raw text.
 */
package com.meldavex.rx.identifiable.definition;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.domain.address.DomainListeningAddress;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@XmlType(name = DomainControllersFile.LOCAL_NAME)
@XmlRootElement(name = DomainControllersFile.LOCAL_NAME)
public class DomainControllersFile {
  private static final Logger logger = LogManager.getLogger();
  public static final String LOCAL_NAME = "domain-controllers-file";             // NON-NLS
  public static final String VERSION_ATTRIBUTE_NAME = "version";                 // NON-NLS

  public static DomainControllersFile create() {
    return create(SettingsFile.getProductVersion());
  }

  public static DomainControllersFile create(String version) {
    DomainControllersFile element = new DomainControllersFile();
    element.setVersion(version);
    return element;
  }

  public static DomainControllersFile createDefault() {
    return create();
  }

  @XmlAttribute(name = VERSION_ATTRIBUTE_NAME, required = true)
  private String version;

  /**
   * Created empty with the object and never reassigned, so it is non-null even when the XML has no
   * domain-controller elements.
   */
  @XmlElement(name = DomainControllerElement.LOCAL_NAME, required = false)
  @NotNull
  private final List<DomainControllerElement> domains = new ArrayList<>();

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  /**
   * Returns the live list, not a copy, so adding or removing records through it changes this file.
   */
  @NotNull
  public List<DomainControllerElement> getDomains() {
    @NotNull List<DomainControllerElement> temp = domains;
    return temp;
  }

  /**
   * Returns, in file order, every record whose parsed address equals the given one; an empty list
   * means none matched. A record whose address fails to parse is logged as a warning and skipped,
   * and the search goes on.
   */
  public List<DomainControllerElement> getDomainsByAddress(DomainListeningAddress address) {
    ArrayList<DomainControllerElement> matches = new ArrayList<>();

    for(DomainControllerElement element : this.domains) {
      try {
        DomainListeningAddress thisAddress = DomainListeningAddress.getInstance(element.getAddress());
        if (address.equals(thisAddress)) {
          matches.add(element);
        }
      }
      catch (RXException e) {
        logger.warn("Invalid entry in domain controllers file: " + element.getAddress(), e);
      }
    }

    return matches;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    DomainControllersFile that = (DomainControllersFile) o;

    // List equality depends on order, so the same records in a different order make two files
    // unequal.
    if (!domains.equals(that.domains)) return false;
    if (version != null ? !version.equals(that.version) : that.version != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = version != null ? version.hashCode() : 0;
    result = 31 * result + domains.hashCode();
    return result;
  }
}
