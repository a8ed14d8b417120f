/*
 * Holds one domain node record as strings bound by JAXB to a domain-node element. It stores the
 * node's listening address, its private key file, the address of the domain it joins, and that
 * domain's certificate file. create converts the typed address and File arguments to strings.
 * DomainNodesFile later parses the two addresses back when it searches by domain, node or port.
 */
package com.meldavex.rx.identifiable.definition;

import com.meldavex.rx.service.domain.address.DomainAddress;
import com.meldavex.rx.service.node.address.DomainNodeListeningAddress;

import java.io.File;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "domain-node")
@XmlRootElement(name = DomainNodeElement.LOCAL_NAME)
public class DomainNodeElement {
  public static final String LOCAL_NAME = "domain-node";           // NON-NLS

  /**
   * Addresses become strings through getAbbreviatedAddress and toString, and files through
   * getPath, which keeps the path exactly as the File was built, relative or absolute. Any null
   * argument throws NullPointerException.
   */
  public static DomainNodeElement create(DomainNodeListeningAddress nodeAddress, File nodeIdentityFile, DomainAddress domainAddress, File domainCertificateFile) {
    DomainNodeElement element = new DomainNodeElement();
    element.setNodeAddress(nodeAddress.getAbbreviatedAddress());
    element.setNodeIdentityFile(nodeIdentityFile.getPath());
    element.setDomainAddress(domainAddress.toString());
    element.setDomainCertificateFile(domainCertificateFile.getPath());
    return element;
  }

  @XmlElement(name = "node-address", required = true)
  private String nodeAddress;

  /**
   * Written to XML as node-private-key-file, so the XML name differs from the Java field name; the
   * XML name is what files already on disk depend on.
   */
  @XmlElement(name = "node-private-key-file", required = true)
  private String nodeIdentityFile;

  @XmlElement(name = "domain-address", required = true)
  private String domainAddress;

  @XmlElement(name = "domain-certificate-file", required = true)
  private String domainCertificateFile;

  public String getNodeAddress() {
    return nodeAddress;
  }

  public void setNodeAddress(String nodeAddress) {
    this.nodeAddress = nodeAddress;
  }

  public String getNodeIdentityFile() {
    return nodeIdentityFile;
  }

  public void setNodeIdentityFile(String nodeIdentityFile) {
    this.nodeIdentityFile = nodeIdentityFile;
  }

  public String getDomainAddress() {
    return domainAddress;
  }

  public void setDomainAddress(String domainAddress) {
    this.domainAddress = domainAddress;
  }

  public String getDomainCertificateFile() {
    return domainCertificateFile;
  }

  public void setDomainCertificateFile(String domainCertificateFile) {
    this.domainCertificateFile = domainCertificateFile;
  }

  /**
   * Compares the four strings and handles nulls; paths and addresses compare as plain text, so one
   * file written once as a relative path and once as an absolute path counts as different.
   */
  @Override public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;

    DomainNodeElement that = (DomainNodeElement) obj;

    if (domainAddress != null ? !domainAddress.equals(that.domainAddress) : that.domainAddress != null)
      return false;
    if (domainCertificateFile != null ? !domainCertificateFile.equals(that.domainCertificateFile) : that.domainCertificateFile != null)
      return false;
    if (nodeAddress != null ? !nodeAddress.equals(that.nodeAddress) : that.nodeAddress != null)
      return false;
    if (nodeIdentityFile != null ? !nodeIdentityFile.equals(that.nodeIdentityFile) : that.nodeIdentityFile != null)
      return false;

    return true;
  }

  /**
   * Uses the same four fields as equals, with the 31 multiplier between steps, and a null field
   * adds 0.
   */
  @Override public int hashCode() {
    int result = nodeAddress != null ? nodeAddress.hashCode() : 0;
    result = 31 * result + (nodeIdentityFile != null ? nodeIdentityFile.hashCode() : 0);
    result = 31 * result + (domainAddress != null ? domainAddress.hashCode() : 0);
    result = 31 * result + (domainCertificateFile != null ? domainCertificateFile.hashCode() : 0);
    return result;
  }
}
