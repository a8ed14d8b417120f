/*
 * Holds the settings needed to reach and search an LDAP directory: host and port, the user base
 * DN, the schema names used for distinguished names and user ids, credentials for authenticated
 * search, and an anonymous SSL flag. It is a JAXB-mapped, serializable value. create() supplies a
 * starting configuration, and the getters and setters read and write the fields directly without
 * validation. equals and hashCode use all nine fields, so any difference, including in the
 * password, makes two configurations unequal.
 */
package com.meldavex.rx.identifiable.definition;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

@XmlType(name = "ldap-configuration")
public class LdapConfigurationElement implements Serializable {
  @XmlElement(name = "ldap-host", required = true)
  private String ldapHost;

  /**
   * JAXB types the port element with the schema's port type. setLdapPort does no range check of
   * its own.
   */
  @XmlElement(name = "ldap-port", required = true)
  @XmlSchemaType(name = "port", namespace = "urn:com:meldavex:rx-types-4.0.0")
  private int ldapPort;
  
  @XmlElement(name = "user-base-dn", required = true)
  private String userBaseDn;
  
  @XmlElement(name = "distinguished-name-schema", required = true)
  private String distinguishedNameSchema;
  
  /**
   * create() starts this DN and the password empty, with authenticatedSearch false.
   */
  @XmlElement(name = "authenticated-search-user-dn", required = true)
  private String authenticatedSearchUserDn;

  @XmlElement(name = "authenticated-search-user-password", required = true)
  private String authenticatedSearchUserPassword;

  @XmlElement(name = "uid-schema", required = true)
  private String uidSchema;

  @XmlElement(name = "authenticated-search", required = true)
  private boolean authenticatedSearch;

  @XmlElement(name = "anonymous-ssl", required = true)
  private boolean anonymousSsl;
  
  /**
   * Fills every field so that none is null. The strings default to empty, except the two schema
   * names, which get distinguishedName and uid. The port gets 389, the standard LDAP port, and
   * both flags start false. A setter can still set a string back to null, and equals and hashCode
   * both allow this.
   */
  public static LdapConfigurationElement create() {
    LdapConfigurationElement config = new LdapConfigurationElement();
    config.ldapHost = "";
    config.anonymousSsl = false;
    config.ldapPort = 389;
    config.userBaseDn = "";
    config.distinguishedNameSchema = "distinguishedName";
    config.authenticatedSearch = false;
    config.authenticatedSearchUserDn = "";
    config.authenticatedSearchUserPassword = "";
    config.uidSchema = "uid";
    return config;
  }

  public boolean isAnonymousSsl() {
    return anonymousSsl;
  }

  public void setAnonymousSsl(boolean anonymousSsl) {
    this.anonymousSsl = anonymousSsl;
  }

  public boolean isAuthenticatedSearch() {
    return authenticatedSearch;
  }

  public void setAuthenticatedSearch(boolean authenticatedSearch) {
    this.authenticatedSearch = authenticatedSearch;
  }


  public String getLdapHost() {
    return ldapHost;
  }

  public void setLdapHost(String ldapHost) {
    this.ldapHost = ldapHost;
  }

  public int getLdapPort() {
    return ldapPort;
  }

  public void setLdapPort(int ldapPort) {
    this.ldapPort = ldapPort;
  }

  public String getAuthenticatedSearchUserDn() {
    return authenticatedSearchUserDn;
  }

  public void setAuthenticatedSearchUserDn(String authenticatedSearchUserDn) {
    this.authenticatedSearchUserDn = authenticatedSearchUserDn;
  }

  public String getAuthenticatedSearchUserPassword() {
    return authenticatedSearchUserPassword;
  }

  public void setAuthenticatedSearchUserPassword(String authenticatedSearchUserPassword) {
    this.authenticatedSearchUserPassword = authenticatedSearchUserPassword;
  }

  public String getUserBaseDn() {
    return userBaseDn;
  }

  public void setUserBaseDn(String userBaseDn) {
    this.userBaseDn = userBaseDn;
  }

  public String getDistinguishedNameSchema() {
    return distinguishedNameSchema;
  }

  public void setDistinguishedNameSchema(String distinguishedNameSchema) {
    this.distinguishedNameSchema = distinguishedNameSchema;
  }

  public String getUidSchema() {
    return uidSchema;
  }

  public void setUidSchema(String uidSchema) {
    this.uidSchema = uidSchema;
  }

  /**
   * Compares the primitives first, then each string with a null-safe check. Two configurations
   * whose matching string fields are both null therefore still count as equal.
   */
  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    LdapConfigurationElement that = (LdapConfigurationElement)o;

    return anonymousSsl == that.anonymousSsl &&
        authenticatedSearch == that.authenticatedSearch &&
        ldapPort == that.ldapPort &&
        (ldapHost != null ? ldapHost.equals(that.ldapHost) : that.ldapHost == null) &&
        (uidSchema != null ? uidSchema.equals(that.uidSchema) : that.uidSchema == null) &&
        (authenticatedSearchUserDn != null ? authenticatedSearchUserDn.equals(that.authenticatedSearchUserDn) : that.authenticatedSearchUserDn == null) &&
        (authenticatedSearchUserPassword != null ? authenticatedSearchUserPassword.equals(that.authenticatedSearchUserPassword) : that.authenticatedSearchUserPassword == null) &&
        (userBaseDn != null ? userBaseDn.equals(that.userBaseDn) : that.userBaseDn == null) &&
        (distinguishedNameSchema != null ? distinguishedNameSchema.equals(that.distinguishedNameSchema) : that.distinguishedNameSchema == null);

  }

  /**
   * Combines the same nine fields as equals but in a different order, which is allowed because
   * only the set of fields must agree. For example, with host and uid null and the port at 389,
   * the first steps give 0, then 31*0+0 = 0, then 31*0+389 = 389.
   */
  @Override
  public int hashCode() {
    int result = ldapHost != null ? ldapHost.hashCode() : 0;
    result = 31 * result + (uidSchema != null ? uidSchema.hashCode() : 0);
    result = 31 * result + ldapPort;
    result = 31 * result + (userBaseDn != null ? userBaseDn.hashCode() : 0);
    result = 31 * result + (distinguishedNameSchema != null ? distinguishedNameSchema.hashCode() : 0);
    result = 31 * result + (authenticatedSearchUserDn != null ? authenticatedSearchUserDn.hashCode() : 0);
    result = 31 * result + (authenticatedSearchUserPassword != null ? authenticatedSearchUserPassword.hashCode() : 0);
    result = 31 * result + (authenticatedSearch ? 1 : 0);
    result = 31 * result + (anonymousSsl ? 1 : 0);
    return result;
  }

}
