/*
 * Models the domain nodes file as a version attribute plus a list of domain-node records bound to
 * XML by JAXB. By default a new file is stamped with the product version from SettingsFile. Every
 * lookup call parses each record's stored address strings back into DomainAddress and
 * DomainNodeListeningAddress values, and records that fail to parse are logged and skipped.
 * getFirstUnusedPort builds on getNodeByPort to find a free port for a new node.
 */
package com.meldavex.rx.identifiable.definition;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.domain.address.DomainAddress;
import com.meldavex.rx.service.node.address.DomainNodeListeningAddress;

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

@XmlType(name = DomainNodesFile.LOCAL_NAME)
@XmlRootElement(name = DomainNodesFile.LOCAL_NAME)
public class DomainNodesFile {
  private static final Logger logger = LogManager.getLogger();
  public static final String LOCAL_NAME = "domain-nodes-file";                   // NON-NLS
  public static final String VERSION_ATTRIBUTE_NAME = "version";                 // NON-NLS

  public static DomainNodesFile create() {
    return create(SettingsFile.getProductVersion());
  }

  public static DomainNodesFile create(String version) {
    DomainNodesFile element = new DomainNodesFile();
    element.setVersion(version);
    return element;
  }

  public static DomainNodesFile createDefault() {
    return create();
  }

  @XmlAttribute(name = VERSION_ATTRIBUTE_NAME, required = true)
  private String version;

  @XmlElement(name = DomainNodeElement.LOCAL_NAME, required = false)
  @NotNull
  private final List<DomainNodeElement> nodes = new ArrayList<>();

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  /**
   * Returns the live list, so changes made through it alter this file and the results of every
   * lookup below.
   */
  @NotNull
  public List<DomainNodeElement> getNodes() {
    @NotNull List<DomainNodeElement> temp = nodes;
    return temp;
  }

  /**
   * Example: with nodes on 22001 and 22002, the loop tries 22001 and 22002, then returns 22003.
   * Each try rescans all nodes, and only the port is compared, whatever the host. A record whose
   * address fails to parse never counts as holding a port.
   */
  public int getFirstUnusedPort() {
    // Not thread safe: scans upward from the first node port until no node uses it
    int port = 22001;
    for(;;) {
      DomainNodeElement element = getNodeByPort(port);
      if (element != null) {
        port++;
        continue;
      }
      break;
    }

    return port;
  }

  /**
   * A null nodeAddress matches every node of the given domain; otherwise both addresses must
   * match. Both strings are parsed inside one try, so a failure in either drops the whole record
   * with a warning.
   */
  public List<DomainNodeElement> getNodesByAddress(DomainAddress domainAddress, @Nullable DomainNodeListeningAddress nodeAddress) {
    ArrayList<DomainNodeElement> matches = new ArrayList<>();

    for(DomainNodeElement element : this.nodes) {
      try {
        DomainAddress thisDomainAddress = DomainAddress.getInstance(element.getDomainAddress());
        DomainNodeListeningAddress thisNodeAddress = DomainNodeListeningAddress.getInstance(element.getNodeAddress());
        if (domainAddress.equals(thisDomainAddress) && (nodeAddress==null || nodeAddress.equals(thisNodeAddress))) {
          matches.add(element);
        }
      }
      catch (RXException e) {
        logger.warn("Invalid entry in domain nodes file: " + element.getNodeAddress(), e);
      }
    }

    return matches;
  }

  /**
   * Returns the first record in list order whose parsed node address uses this port, or null if
   * none does; when several records share a port, only the earliest is found.
   */
  @Nullable
  public DomainNodeElement getNodeByPort(int port) {
    for(DomainNodeElement element : this.nodes) {
      try {
        DomainNodeListeningAddress address = DomainNodeListeningAddress.getInstance(element.getNodeAddress());
        if (address.getTransportAddress().getPort() == port)
          return element;
      }
      catch (RXException e) {
        logger.warn("Invalid entry in domain nodes file: " + element.getNodeAddress(), e);
      }
    }

    return null;
  }

  @Override public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    DomainNodesFile that = (DomainNodesFile) o;

    // The list comparison depends on order, so the same nodes in another order make the files
    // unequal.
    if (!nodes.equals(that.nodes))
      return false;
    if (version != null ? !version.equals(that.version) : that.version != null)
      return false;

    return true;
  }

  @Override public int hashCode() {
    int result = version != null ? version.hashCode() : 0;
    result = 31 * result + nodes.hashCode();
    return result;
  }
}
