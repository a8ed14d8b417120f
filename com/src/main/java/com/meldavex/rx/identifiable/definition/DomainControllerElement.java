/*
 * Holds one domain controller record as four strings, which JAXB reads and writes as a
 * domain-controller element: a listening address, the root and domain private key file paths, and
 * a database directory. The factory methods store a DomainListeningAddress in its abbreviated
 * string form. DomainControllersFile later parses that string back with
 * DomainListeningAddress.getInstance when it matches records by address. Equality and hashing use
 * exactly the four fields, so two records built from the same values compare equal after a trip
 * through XML.
 */
package com.meldavex.rx.identifiable.definition;

import com.meldavex.rx.service.domain.address.DomainListeningAddress;
import com.meldavex.rx.util.path.PathPolicy;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "domain-controller")
@XmlRootElement(name = DomainControllerElement.LOCAL_NAME)
public class DomainControllerElement {
  public static final String LOCAL_NAME = "domain-controller";                    // NON-NLS

  /**
   * Fills the database directory with PathPolicy's default directory name, so every caller that
   * does not choose one gets that shared default.
   */
  public static DomainControllerElement create(DomainListeningAddress address, String rootIdentityFile, String domainIdentityFile) {
    return create(address, rootIdentityFile, domainIdentityFile, PathPolicy.getInstance().getDefaultDatabaseDirectoryName());
  }

  public static DomainControllerElement create(DomainListeningAddress address, String rootIdentityFile, String domainIdentityFile, String databaseDir) {
    DomainControllerElement element = new DomainControllerElement();
    // Only the abbreviated string form is kept, and address must be non-null or this call throws
    // NullPointerException.
    element.address = address.getAbbreviatedAddress();
    element.rootPrivateKeyFile = rootIdentityFile;
    element.domainPrivateKeyFile = domainIdentityFile;
    element.databaseDirectory = databaseDir;
    return element;
  }

  /**
   * Each of the four elements is marked required, so the schema JAXB derives from this class
   * expects all of them in every domain-controller element.
   */
  @XmlElement(name = "address", required = true)
  private String address;

  @XmlElement(name = "root-private-key-file", required = true)
  private String rootPrivateKeyFile;

  @XmlElement(name = "domain-private-key-file", required = true)
  private String domainPrivateKeyFile;

  @XmlElement(name = "database-directory", required = true)
  private String databaseDirectory;

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public String getRootPrivateKeyFile() {
    return rootPrivateKeyFile;
  }

  public void setRootPrivateKeyFile(String rootPrivateKeyFile) {
    this.rootPrivateKeyFile = rootPrivateKeyFile;
  }

  public String getDomainPrivateKeyFile() {
    return domainPrivateKeyFile;
  }

  public void setDomainPrivateKeyFile(String domainPrivateKeyFile) {
    this.domainPrivateKeyFile = domainPrivateKeyFile;
  }

  public String getDatabaseDirectory() {
    return databaseDirectory;
  }

  public void setDatabaseDirectory(String databaseDirectory) {
    this.databaseDirectory = databaseDirectory;
  }

  /**
   * Compares the fields one by one and handles nulls, so two records whose fields are all null are
   * equal.
   */
  @Override public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    DomainControllerElement that = (DomainControllerElement) o;

    if (address != null ? !address.equals(that.address) : that.address != null)
      return false;
    if (databaseDirectory != null ? !databaseDirectory.equals(that.databaseDirectory) : that.databaseDirectory != null)
      return false;
    if (domainPrivateKeyFile != null ? !domainPrivateKeyFile.equals(that.domainPrivateKeyFile) : that.domainPrivateKeyFile != null)
      return false;
    if (rootPrivateKeyFile != null ? !rootPrivateKeyFile.equals(that.rootPrivateKeyFile) : that.rootPrivateKeyFile != null)
      return false;

    return true;
  }

  /**
   * Combines the same four fields as equals with the usual 31 multiplier, and a null field adds 0;
   * a record with every field null hashes to 0.
   */
  @Override public int hashCode() {
    int result = address != null ? address.hashCode() : 0;
    result = 31 * result + (rootPrivateKeyFile != null ? rootPrivateKeyFile.hashCode() : 0);
    result = 31 * result + (domainPrivateKeyFile != null ? domainPrivateKeyFile.hashCode() : 0);
    result = 31 * result + (databaseDirectory != null ? databaseDirectory.hashCode() : 0);
    return result;
  }
}
