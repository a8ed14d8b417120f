/*
 * Describes a domain's configuration on top of the identity held by IdentifiableElement. It holds
 * the load-balancing strategy, the authentication type, whether users are auto-populated, the FIPS
 * flag, and nested LDAP, Windows, PAM and PKI configuration elements. create builds a fully
 * populated default domain with a fixed id, so every default domain carries the same identifier.
 * addEntry wraps the element in a DomainEntry with the given timestamp and passes it to the
 * settings file's setDomain. equals and hashCode extend the parent's versions with all eight
 * fields.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

@XmlType(name = DomainElement.LOCAL_NAME)
public class DomainElement extends IdentifiableElement {

  public static final String LOCAL_NAME = "domain";
  /**
   * The fixed id that create assigns; every default domain gets this same value, so ids alone
   * cannot tell two default domains apart.
   */
  public static final UUID DEFAULT_UUID = UUID.fromString("b7f8c931-b8c6-4ef6-8ab3-dd0567658352");

  /**
   * Sets every field and gives each nested configuration a fresh default, so a new domain never
   * has a null sub-configuration. The defaults are round-robin balancing, internal authentication,
   * auto-populated users and FIPS off.
   */
  public static DomainElement create() {
    DomainElement element = new DomainElement();

    element.setId(DEFAULT_UUID);
    element.setLoadBalancingStrategy(Strategy.RoundRobin);
    element.setAuthenticationType(AuthSystemType.Internal);
    element.setAutoPopulateUsers(true);
    element.setFips(false);
    element.setLdapConfiguration(LdapConfigurationElement.create());
    element.setWindowsConfiguration(WindowsConfigurationElement.create());
    element.setPamConfiguration(PamConfigurationElement.create());
    element.setPkiConfiguration(PkiConfigurationElement.create());

    return element;
  }

  /**
   * Expects a SettingsFileForRWeb, and any other SettingsFile type makes the cast throw
   * ClassCastException. It builds a new DomainEntry around this element with the given timestamp.
   */
  @Override
  public void addEntry(SettingsFile settingsFile, long lastModified) {
    ((SettingsFileForRWeb)settingsFile).setDomain(DomainEntry.create(this, lastModified));
  }

  @XmlElement(name = "load-balancing-strategy", required = true) // NON-NLS
  private Strategy loadBalancingStrategy;

  @XmlElement(name = "authentication-type", required = true) // NON-NLS
  private AuthSystemType authenticationType;

  /**
   * This field is primitive, so an element missing from the XML leaves it false rather than null;
   * the same holds for fips.
   */
  @XmlElement(name = "auto-populate-users", required = true) // NON-NLS
  private boolean autoPopulateUsers;

  @XmlElement(name = "ldap-configuration", required = true) // NON-NLS
  private LdapConfigurationElement ldapConfiguration;

  @XmlElement(name = "windows-configuration", required = true) // NON-NLS
  private WindowsConfigurationElement windowsConfiguration;

  @XmlElement(name = "fips", required = true) // NON-NLS
  private boolean fips;

  @XmlElement(name = "pam-configuration", required = true) // NON-NLS
  private PamConfigurationElement pamConfiguration;

  @XmlElement(name = "pki-configuration", required = true) // NON-NLS
  private PkiConfigurationElement pkiConfiguration;

  public Strategy getLoadBalancingStrategy() {
    return loadBalancingStrategy;
  }

  public void setLoadBalancingStrategy(Strategy aLoadBalancingStrategy) {
    loadBalancingStrategy = aLoadBalancingStrategy;
  }

  public AuthSystemType getAuthenticationType() {
    return authenticationType;
  }

  public void setAuthenticationType(AuthSystemType authenticationType) {
    this.authenticationType = authenticationType;
  }

  public boolean isAutoPopulateUsers() {
    return autoPopulateUsers;
  }

  public void setAutoPopulateUsers(boolean autoPopulateUsers) {
    this.autoPopulateUsers = autoPopulateUsers;
  }

  public LdapConfigurationElement getLdapConfiguration() {
    return ldapConfiguration;
  }

  public void setLdapConfiguration(LdapConfigurationElement ldapConfiguration) {
    this.ldapConfiguration = ldapConfiguration;
  }

  public WindowsConfigurationElement getWindowsConfiguration() {
    return windowsConfiguration;
  }

  public void setWindowsConfiguration(WindowsConfigurationElement windowsConfiguration) {
    this.windowsConfiguration = windowsConfiguration;
  }
  
  public PamConfigurationElement getPamConfiguration() {
    return pamConfiguration;
  }

  public void setPamConfiguration(PamConfigurationElement pamConfiguration) {
    this.pamConfiguration = pamConfiguration;
  }

  public boolean isFips() {
    return fips;
  }

  public void setFips(boolean fips) {
    this.fips = fips;
  }

  public PkiConfigurationElement getPkiConfiguration() {
    return pkiConfiguration;
  }

  public void setPkiConfiguration(PkiConfigurationElement pkiConfiguration) {
    this.pkiConfiguration = pkiConfiguration;
  }

  /**
   * Checks the parent's fields first. It then compares enums and booleans by value and the nested
   * configuration elements through their own equals, handling nulls.
   */
  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    // Requires the exact same class rather than using instanceof, so an instance of a subclass
    // never equals a plain DomainElement and equals stays symmetric.
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    DomainElement that = (DomainElement) o;

    if (autoPopulateUsers != that.autoPopulateUsers) return false;
    if (fips != that.fips) return false;
    if (authenticationType != that.authenticationType) return false;
    if (ldapConfiguration != null ? !ldapConfiguration.equals(that.ldapConfiguration) : that.ldapConfiguration != null)
      return false;
    if (loadBalancingStrategy != that.loadBalancingStrategy) return false;
    if (pamConfiguration != null ?
            !pamConfiguration.equals(that.pamConfiguration) : that.pamConfiguration != null) return false;
    if (windowsConfiguration != null ? !windowsConfiguration.equals(that.windowsConfiguration) : that.windowsConfiguration != null)
      return false;
    if (pkiConfiguration != null ? !pkiConfiguration.equals(that.pkiConfiguration) : that.pkiConfiguration != null)
      return false;

    return true;
  }

  /**
   * Folds the parent's hash together with the eight fields using the 31 multiplier; booleans add 1
   * or 0 and null references add 0. The fields match those in equals, so equal domains hash alike.
   */
  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (loadBalancingStrategy != null ? loadBalancingStrategy.hashCode() : 0);
    result = 31 * result + (authenticationType != null ? authenticationType.hashCode() : 0);
    result = 31 * result + (autoPopulateUsers ? 1 : 0);
    result = 31 * result + (ldapConfiguration != null ? ldapConfiguration.hashCode() : 0);
    result = 31 * result + (windowsConfiguration != null ? windowsConfiguration.hashCode() : 0);
    result = 31 * result + (fips ? 1 : 0);
    result = 31 * result + (pamConfiguration != null ? pamConfiguration.hashCode() : 0);
    result = 31 * result + (pkiConfiguration != null ? pkiConfiguration.hashCode() : 0);
    return result;
  }
}
