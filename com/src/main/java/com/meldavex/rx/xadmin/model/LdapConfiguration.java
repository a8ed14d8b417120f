/*
 * Holds the connection and lookup settings for an LDAP directory as an observable bean: host,
 * port, user base DN, DN schema, user ID attribute, an authenticated search account with its
 * password, and an anonymous SSL flag. Each setter stores a value and fires a change event only
 * when it differs from the current one; strings are compared with the inherited two-argument
 * equals. Value-based equals and hashCode over all nine fields let DomainDefinition decide whether
 * a replacement configuration is actually new.
 */
package com.meldavex.rx.xadmin.model;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;

import org.jetbrains.annotations.Nullable;

public class LdapConfiguration extends AbstractBean {

    /**
     * The standard port numbers for plain LDAP and for LDAP over SSL.
     */
    public static final int DEFAULT_LDAP_PORT = 389;
    public static final int DEFAULT_LDAP_SSL_PORT = 636;
    public static final Property<LdapConfiguration,String> LDAP_HOST =
        Property.get(LdapConfiguration.class, String.class, "ldapHost");
    public static final Property<LdapConfiguration,Integer> LDAP_PORT =
        Property.get(LdapConfiguration.class, Integer.class, "ldapPort");
    public static final Property<LdapConfiguration,String> USER_BASE_DN =
        Property.get(LdapConfiguration.class, String.class, "userBaseDn");
    public static final Property<LdapConfiguration,String> USER_DN_SCHEMA =
        Property.get(LdapConfiguration.class, String.class, "userDnSchema");
    public static final Property<LdapConfiguration,String> USER_ID_ATTRIBUTE =
        Property.get(LdapConfiguration.class, String.class, "userIdAttribute");
    public static final Property<LdapConfiguration,Boolean> AUTHENTICATED_SEARCH =
        Property.get(LdapConfiguration.class, Boolean.class, "authenticatedSearch");
    public static final Property<LdapConfiguration,String> AUTHENTICATED_SEARCH_USER_DN =
        Property.get(LdapConfiguration.class, String.class, "authenticatedSearchUserDn");
    public static final Property<LdapConfiguration,String> AUTHENTICATED_SEARCH_USER_PASSWORD =
        Property.get(LdapConfiguration.class, String.class, "authenticatedSearchUserPassword");
    public static final Property<LdapConfiguration,Boolean> ANONYMOUS_SSL =
        Property.get(LdapConfiguration.class, Boolean.class, "anonymousSsl");


    /**
     * Strings start empty, the port at 0 and both flags off. The string setters carry no non-null
     * annotation, so a null can be stored, which is why equals and hashCode guard each string
     * field.
     */
    private String ldapHost = "";
    /**
     * The port starts at 0 rather than at either default constant. setLdapPort performs no range
     * check, so any int value is kept as given.
     */
    private int ldapPort = 0;
    private String userBaseDn = "";
    private String userDnSchema = "";
    private String userIdAttribute = "";
    private String authenticatedSearchUserDn = "";
    private String authenticatedSearchUserPassword = "";
    private boolean authenticatedSearch = false;
    private boolean anonymousSsl = false;

    public final String getLdapHost() {
        return ldapHost;
    }

    /**
     * Stores the argument as the new host and fires LDAP_HOST with the old and new host, but only
     * when the two differ.
     */
    public final void setLdapHost(String password) {
        if(!equals(ldapHost, password)) {
            String temp = ldapHost;
            ldapHost = password;
            firePropertyChange(LDAP_HOST, temp, ldapHost);
        }
    }

    public final boolean isAnonymousSsl() {
        return anonymousSsl;
    }

    public final void setAnonymousSsl(boolean anonymousSsl) {
        if(this.anonymousSsl != anonymousSsl) {
            boolean temp = this.anonymousSsl;
            this.anonymousSsl = anonymousSsl;
            firePropertyChange(ANONYMOUS_SSL, temp, this.anonymousSsl);
        }
    }

    public final boolean isAuthenticatedSearch() {
        return authenticatedSearch;
    }

    public final void setAuthenticatedSearch(boolean authenticatedSearch) {
        // Switching authenticated search on or off fires only this flag's event. The stored search
        // DN and password are left as they are in either state.
        if(this.authenticatedSearch != authenticatedSearch) {
            boolean temp = this.authenticatedSearch;
            this.authenticatedSearch = authenticatedSearch;
            firePropertyChange(AUTHENTICATED_SEARCH, temp, this.authenticatedSearch);
        }
    }

    public final int getLdapPort() {
        return ldapPort;
    }

    public final void setLdapPort(int ldapPort) {
        // Primitive comparison: setting the same port again fires nothing.
        if(this.ldapPort != ldapPort) {
            int temp = this.ldapPort;
            this.ldapPort = ldapPort;
            firePropertyChange(LDAP_PORT, temp, this.ldapPort);
        }
    }

    public final String getAuthenticatedSearchUserDn() {
        return authenticatedSearchUserDn;
    }

    public final void setAuthenticatedSearchUserDn(String authenticatedSearchUserDn) {
        if(!equals(this.authenticatedSearchUserDn, authenticatedSearchUserDn)) {
            String temp = this.authenticatedSearchUserDn;
            this.authenticatedSearchUserDn = authenticatedSearchUserDn;
            firePropertyChange(AUTHENTICATED_SEARCH_USER_DN, temp, this.authenticatedSearchUserDn);
        }
    }

    public final String getAuthenticatedSearchUserPassword() {
        return authenticatedSearchUserPassword;
    }

    public final void setAuthenticatedSearchUserPassword(String authenticatedSearchUserPassword) {
        // Same change test as the other string setters. The password is held as a plain String and
        // is passed in the change event like any other value.
        if(!equals(this.authenticatedSearchUserPassword, authenticatedSearchUserPassword)) {
            String temp = this.authenticatedSearchUserPassword;
            this.authenticatedSearchUserPassword = authenticatedSearchUserPassword;
            firePropertyChange(AUTHENTICATED_SEARCH_USER_PASSWORD, temp, this.authenticatedSearchUserPassword);
        }
    }

    public final String getUserBaseDn() {
        return userBaseDn;
    }

    public final void setUserBaseDn(String userBaseDn) {
        if(!equals(this.userBaseDn, userBaseDn)) {
            String temp = this.userBaseDn;
            this.userBaseDn = userBaseDn;
            firePropertyChange(USER_BASE_DN, temp, this.userBaseDn);
        }
    }

    public final String getUserDnSchema() {
        return userDnSchema;
    }

    public final void setUserDnSchema(String userDnSchema) {
        if(!equals(this.userDnSchema, userDnSchema)) {
            String temp = this.userDnSchema;
            this.userDnSchema = userDnSchema;
            firePropertyChange(USER_DN_SCHEMA, temp, this.userDnSchema);
        }
    }

    public final String getUserIdAttribute() {
        return userIdAttribute;
    }

    public final void setUserIdAttribute(String userIdAttribute) {
        if(!equals(this.userIdAttribute, userIdAttribute)) {
            String temp = this.userIdAttribute;
            this.userIdAttribute = userIdAttribute;
            firePropertyChange(USER_ID_ATTRIBUTE, temp, this.userIdAttribute);
        }
    }

    /**
     * Requires exactly the same class. It then compares the two flags and the port directly, and
     * compares each string field with a null check: two nulls count as equal, while a null set
     * against a non-null string does not.
     */
    @Override public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LdapConfiguration that = (LdapConfiguration) o;

        return anonymousSsl == that.anonymousSsl && authenticatedSearch == that.authenticatedSearch &&
            ldapPort == that.ldapPort &&
            (authenticatedSearchUserDn != null ? authenticatedSearchUserDn.equals(that.authenticatedSearchUserDn) : that.authenticatedSearchUserDn == null) &&
            (authenticatedSearchUserPassword != null ? authenticatedSearchUserPassword.equals(that.authenticatedSearchUserPassword) : that.authenticatedSearchUserPassword == null) &&
            (ldapHost != null ? ldapHost.equals(that.ldapHost) : that.ldapHost == null) &&
            (userBaseDn != null ? userBaseDn.equals(that.userBaseDn) : that.userBaseDn == null) &&
            (userDnSchema != null ? userDnSchema.equals(that.userDnSchema) : that.userDnSchema == null) &&
            (userIdAttribute != null ? userIdAttribute.equals(that.userIdAttribute) : that.userIdAttribute == null);
    }

    /**
     * Combines the same nine fields as equals in a chain that multiplies by 31 at each step. A
     * null string contributes 0 and each flag contributes 1 or 0, so two configurations that are
     * equal under equals always produce the same hash.
     */
    @Override public int hashCode() {
        int result = ldapHost != null ? ldapHost.hashCode() : 0;
        result = 31 * result + ldapPort;
        result = 31 * result + (userBaseDn != null ? userBaseDn.hashCode() : 0);
        result = 31 * result + (userDnSchema != null ? userDnSchema.hashCode() : 0);
        result = 31 * result + (userIdAttribute != null ? userIdAttribute.hashCode() : 0);
        result = 31 * result + (authenticatedSearchUserDn != null ? authenticatedSearchUserDn.hashCode() : 0);
        result = 31 * result + (authenticatedSearchUserPassword != null ? authenticatedSearchUserPassword.hashCode() : 0);
        result = 31 * result + (authenticatedSearch ? 1 : 0);
        result = 31 * result + (anonymousSsl ? 1 : 0);
        return result;
    }
}
