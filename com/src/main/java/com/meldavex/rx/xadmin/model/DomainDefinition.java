/*
 * Holds the settings of one administered domain as an observable bean: the load strategy, the
 * authentication system, automatic user population, a FIPS flag and nested LDAP, Windows, PAM and
 * PKI configuration objects. Each setter stores a new value only when it differs from the current
 * one, then announces it through firePropertyChange with the matching Property constant, so
 * listeners receive both the old and new value. Equality and hashing cover the superclass part
 * plus every one of these settings.
 */
package com.meldavex.rx.xadmin.model;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.identifiable.definition.AuthSystemType;
import com.meldavex.rx.identifiable.definition.Strategy;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DomainDefinition extends AbstractIdentifiableModel {

    /**
     * Typed descriptors naming each bean property; the setters pass them to firePropertyChange so
     * listeners can tell which setting changed.
     */
    public static final Property<DomainDefinition, Strategy> LOADING_SCHEME =
        Property.get(DomainDefinition.class, Strategy.class, "loadingScheme");
    public static final Property<DomainDefinition, AuthSystemType> AUTHENTICATION_TYPE =
        Property.get(DomainDefinition.class, AuthSystemType.class, "authenticationType");
    public static final Property<DomainDefinition, Boolean> AUTO_POPULATE_USERS =
        Property.get(DomainDefinition.class, Boolean.class, "autoPopulateUsers");
    public static final Property<DomainDefinition, LdapConfiguration> LDAP_SETTINGS =
        Property.get(DomainDefinition.class, LdapConfiguration.class, "ldapSettings");
    public static final Property<DomainDefinition, WindowsConfiguration> WINDOWS_SETTINGS =
        Property.get(DomainDefinition.class, WindowsConfiguration.class, "windowsSettings");
    public static final Property<DomainDefinition, PamConfiguration> PAM_SETTINGS =
        Property.get(DomainDefinition.class, PamConfiguration.class, "pamSettings");
    public static final Property<DomainDefinition, Boolean> FIPS =
        Property.get(DomainDefinition.class, Boolean.class, "fips");
    public static final Property<DomainDefinition, PkiConfiguration> PKI_SETTINGS =
        Property.get(DomainDefinition.class, PkiConfiguration.class, "pkiSettings");

    /**
     * Defaults for a fresh domain are round-robin loading, internal authentication, automatic user
     * population on and FIPS off. The reference fields start non-null and the setters are
     * annotated to take non-null, which equals and hashCode rely on when they call methods on
     * these fields directly.
     */
    @NotNull private Strategy loadingScheme = Strategy.RoundRobin;
    @NotNull private AuthSystemType authenticationType = AuthSystemType.Internal;
    private boolean autoPopulateUsers = true;
    /**
     * Each domain gets its own configuration objects, so two new domains never share a nested
     * bean.
     */
    @NotNull private LdapConfiguration ldapSettings = new LdapConfiguration();
    @NotNull private WindowsConfiguration windowsSettings = new WindowsConfiguration();
    @NotNull private PamConfiguration pamSettings = new PamConfiguration();
    private boolean fips = false;
    @NotNull private PkiConfiguration pkiSettings = new PkiConfiguration();

    public DomainDefinition(UUID id) {
        super(id);
    }

    @NotNull
    public final AuthSystemType getAuthenticationType() {
        return authenticationType;
    }

    public final void setAuthenticationType(@NotNull AuthSystemType authenticationType) {
        // Enum constants are singletons, so a reference comparison is enough, and an unchanged
        // value returns without firing. The old value is saved before assignment so the event can
        // carry both.
        if (this.authenticationType != authenticationType) {
            AuthSystemType temp = this.authenticationType;
            this.authenticationType = authenticationType;
            firePropertyChange(AUTHENTICATION_TYPE, temp, this.authenticationType);
        }
    }

    public final boolean isAutoPopulateUsers() {
        return autoPopulateUsers;
    }

    public final void setAutoPopulateUsers(boolean autoPopulateUsers) {
        if (this.autoPopulateUsers != autoPopulateUsers) {
            boolean temp = this.autoPopulateUsers;
            this.autoPopulateUsers = autoPopulateUsers;
            firePropertyChange(AUTO_POPULATE_USERS, temp, this.autoPopulateUsers);
        }
    }

    @NotNull
    public final Strategy getLoadingScheme() {
        return loadingScheme;
    }

    public final void setLoadingScheme(@NotNull Strategy loadingScheme) {
        if (this.loadingScheme != loadingScheme) {
            Strategy temp = this.loadingScheme;
            this.loadingScheme = loadingScheme;
            firePropertyChange(LOADING_SCHEME, temp, this.loadingScheme);
        }
    }

    @NotNull
    public final LdapConfiguration getLdapSettings() {
        return ldapSettings;
    }

    public final void setLdapSettings(@NotNull LdapConfiguration ldapSettings) {
        // Compared by value with the inherited two-argument equals, not by reference. If the given
        // configuration equals the current one, nothing is stored, and getLdapSettings keeps
        // returning the earlier object rather than the argument. Later edits made through the
        // configuration's own setters fire on that object, not as LDAP_SETTINGS on this domain,
        // because this class registers no listener on it.
        if (!equals(this.ldapSettings, ldapSettings)) {
            LdapConfiguration temp = this.ldapSettings;
            this.ldapSettings = ldapSettings;
            firePropertyChange(LDAP_SETTINGS, temp, this.ldapSettings);
        }
    }

    @NotNull
    public final WindowsConfiguration getWindowsSettings() {
        return windowsSettings;
    }

    public final void setWindowsSettings(@NotNull WindowsConfiguration windowsSettings) {
        // Same value test as setLdapSettings: an equal but distinct WindowsConfiguration is not
        // stored and fires nothing.
        if (!equals(this.windowsSettings, windowsSettings)) {
            WindowsConfiguration temp = this.windowsSettings;
            this.windowsSettings = windowsSettings;
            firePropertyChange(WINDOWS_SETTINGS, temp, this.windowsSettings);
        }
    }

    @NotNull
    public final PamConfiguration getPamSettings() {
        return pamSettings;
    }

    public final void setPamSettings(@NotNull PamConfiguration pamSettings) {
        if (!equals(this.pamSettings, pamSettings)) {
            PamConfiguration temp = this.pamSettings;
            this.pamSettings = pamSettings;
            firePropertyChange(PAM_SETTINGS, temp, this.pamSettings);
        }
    }

    public final boolean isFips() {
        return fips;
    }

    public final void setFips(boolean fips) {
        if (this.fips != fips) {
            boolean temp = this.fips;
            this.fips = fips;
            firePropertyChange(FIPS, temp, this.fips);
        }
    }

    @NotNull
    public final PkiConfiguration getPkiSettings() {
        return pkiSettings;
    }

    public final void setPkiSettings(@NotNull PkiConfiguration pkiSettings) {
        if (!equals(this.pkiSettings, pkiSettings)) {
            PkiConfiguration temp = this.pkiSettings;
            this.pkiSettings = pkiSettings;
            firePropertyChange(PKI_SETTINGS, temp, this.pkiSettings);
        }
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // The exact class must match, so an instance of a subclass never equals a
        // DomainDefinition. The superclass check then compares the inherited part before any
        // setting is examined.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        DomainDefinition that = (DomainDefinition) o;

        // Every setting must match. Enums are compared by reference, and nested configurations by
        // their own equals, which for LdapConfiguration compares all of its fields, including the
        // stored password.
        return autoPopulateUsers == that.autoPopulateUsers &&
            fips == that.fips &&
            authenticationType == that.authenticationType &&
            ldapSettings.equals(that.ldapSettings) &&
            loadingScheme == that.loadingScheme &&
            windowsSettings.equals(that.windowsSettings) &&
            pamSettings.equals(that.pamSettings) &&
            pkiSettings.equals(that.pkiSettings);

    }

    @Override
    public int hashCode() {
        // Starts from the superclass hash and folds in the same eight fields that equals checks,
        // multiplying by 31 at each step and counting booleans as 1 or 0. Enum hash codes come
        // from Object, so the result can differ between JVM runs.
        int result = super.hashCode();
        result = 31 * result + loadingScheme.hashCode();
        result = 31 * result + authenticationType.hashCode();
        result = 31 * result + (autoPopulateUsers ? 1 : 0);
        result = 31 * result + ldapSettings.hashCode();
        result = 31 * result + windowsSettings.hashCode();
        result = 31 * result + pamSettings.hashCode();
        result = 31 * result + (fips ? 1 : 0);
        result = 31 * result + pkiSettings.hashCode();
        return result;
    }
}
