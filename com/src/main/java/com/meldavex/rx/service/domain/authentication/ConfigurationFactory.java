/*
 * Turns a domain's authentication settings into a JAAS Configuration holding one login module
 * entry. Recovery mode takes priority over the configured type. Otherwise the domain's
 * AuthSystemType picks the internal database, PAM, LDAP or Windows module, and the options each
 * module receives are assembled here from the matching configuration element. The repository
 * session factory given at construction is passed on only to the internal database module.
 */
package com.meldavex.rx.service.domain.authentication;

import com.meldavex.jpam.jaas.JpamLoginModule;
import com.meldavex.rx.identifiable.definition.AuthSystemType;
import com.meldavex.rx.identifiable.definition.DomainElement;
import com.meldavex.rx.identifiable.definition.LdapConfigurationElement;
import com.meldavex.rx.identifiable.definition.WindowsConfigurationElement;
import com.meldavex.rx.service.domain.LocalRepositorySessionFactoryForSubject;
import com.meldavex.rx.service.domain.authentication.jaas.GenericLdapLoginModule;
import com.meldavex.rx.service.domain.authentication.jaas.RecoveryLoginModule;
import com.meldavex.rx.service.domain.authentication.jaas.RxDBLoginModule;
import com.meldavex.rx.service.domain.authentication.jaas.WinNativeLoginModule;
import com.meldavex.rx.util.Platform;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Factory class to create the current JAAS {@link Configuration} based on the domain identity's
 * settings.
 */
class ConfigurationFactory {
    @SuppressWarnings ("StaticVariableMayNotBeInitialized")
    private static final Logger logger = LogManager.getLogger();

    /**
     * Handed unchanged to the internal database login module as an option value; nothing else in
     * this class uses it.
     */
    private final LocalRepositorySessionFactoryForSubject repositorySessionFactory;

    public static @NotNull ConfigurationFactory getInstance(LocalRepositorySessionFactoryForSubject repositorySessionFactory) {
        return new ConfigurationFactory(repositorySessionFactory);
    }

    private ConfigurationFactory(LocalRepositorySessionFactoryForSubject repositorySessionFactory) {
        this.repositorySessionFactory = repositorySessionFactory;
    }

    /**
     * Each call builds a new Configuration and keeps nothing from earlier calls. domainElement is
     * not read at all when recoveryModeEnabled is true.
     */
    public Configuration create(final DomainElement domainElement, boolean recoveryModeEnabled) {
        AppConfigurationEntry entry = null;

        if (recoveryModeEnabled) {
            logger.info("Enabling recovery auth system");

            Map<String, String> recoveryOptions = new HashMap<String, String>();

            // SUFFICIENT with an empty option map: success of this module alone completes the
            // login, and the domain's configured type is ignored while recovery is on.
            entry = new AppConfigurationEntry(RecoveryLoginModule.class.getCanonicalName(),
                                              AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT,
                                              recoveryOptions);
        } else {
            AuthSystemType authType = domainElement.getAuthenticationType();

            // A null authentication type makes this switch throw NullPointerException before any
            // case runs.
            switch (authType) {
                case Internal:
                    logger.info("Setting auth system to: " + authType);

                    // The map is Object-valued because this option carries the session factory
                    // object itself rather than a string.
                    Map<String, Object> dbLoginOptions = new HashMap<String, Object>();

                    dbLoginOptions.put("rx.repository.session.factory", repositorySessionFactory);

                    entry = new AppConfigurationEntry(RxDBLoginModule.class.getCanonicalName(),
                                                      AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT,
                                                      dbLoginOptions);
                    break;
                case PAM:
                    // PAM is configured only off Windows. On Windows only a warning is logged, and
                    // entry stays null.
                    if (!Platform.isWindows()) {
                        logger.info("Setting auth system to: " + authType);

                        Map<String, String> pamLoginOptions = new HashMap<String, String>();

                        // The PAM service name is the only option this module receives.
                        pamLoginOptions.put("serviceName", domainElement.getPamConfiguration().getServiceName());

                        entry = new AppConfigurationEntry(JpamLoginModule.class.getCanonicalName(),
                                                          AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT,
                                                          pamLoginOptions);
                    } else {
                        logger.warn("Invalid auth system for platform: " + authType);
                    }

                    break;
                case LDAP:
                    logger.info("Setting auth system to: " + authType);

                    LdapConfigurationElement ldapConfig = domainElement.getLdapConfiguration();

                    Map<String, String> ldapLoginOptions = getLdapLoginOptions(ldapConfig);

                    entry = new AppConfigurationEntry(GenericLdapLoginModule.class.getCanonicalName(),
                                                      AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT,
                                                      ldapLoginOptions);
                    break;
                case Windows:
                    // Mirrors the PAM case: the Windows module is configured only when running on
                    // Windows.
                    if (Platform.isWindows()) {
                        logger.info("Setting auth system to: " + authType);

                        Map<String, String> winLoginOptions = getWindowsLoginOptions(domainElement.getWindowsConfiguration());

                        entry = new AppConfigurationEntry(WinNativeLoginModule.class.getCanonicalName(),
                                                          AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT,
                                                          winLoginOptions);
                    } else {
                        logger.warn("Invalid auth system for platform: " + authType);
                    }

                    break;
                default:
                    // Reached for any enum constant other than the four handled above.
                    throw new IllegalArgumentException("Invalid auth system: " + authType);
            }
        }



        // Always a single-element array. Its element is null when the PAM or Windows case failed
        // its platform check.
        AppConfigurationEntry[] entries = { entry };

        return new RXConfiguration(entries);
    }

    /**
     * Maps LdapConfigurationElement settings to the option keys passed to GenericLdapLoginModule,
     * with debug off, search depth fixed at 1 and simple authentication.
     */
    private Map<String, String> getLdapLoginOptions(LdapConfigurationElement ldapConfig) {
        Map<String, String> retVal = new HashMap<String, String>();
        retVal.put("debug", Boolean.FALSE.toString());
        retVal.put("security.principal", ldapConfig.getAuthenticatedSearchUserDn());
        retVal.put("security.principal.password", ldapConfig.getAuthenticatedSearchUserPassword());
        retVal.put("authenticated.search", Boolean.toString(ldapConfig.isAuthenticatedSearch()));

        String ldapUrl;

        if (ldapConfig.isAnonymousSsl()) {
            ldapUrl = "ldaps://";
        } else {
            ldapUrl = "ldap://";
        }

        // Example: "ldap://ldap.example:389/"
        ldapUrl += ldapConfig.getLdapHost();
        ldapUrl += ":" + ldapConfig.getLdapPort();
        ldapUrl += "/";

        retVal.put("ldap.url", ldapUrl);
        retVal.put("ldap.search.base", ldapConfig.getUserBaseDn());
        retVal.put("search.depth", Integer.toString(1));
        retVal.put("uid.schema", ldapConfig.getUidSchema());
        retVal.put("distinguished.name.schema", ldapConfig.getDistinguishedNameSchema());
        retVal.put("auth.type", "Simple");

        return retVal;
    }

    private Map<String, String> getWindowsLoginOptions(WindowsConfigurationElement windowsConfig) {
        Map<String, String> retVal = new HashMap<String, String>();

        String domain = windowsConfig.getDomain();

        // An empty domain falls back to the COMPUTERNAME environment variable, the local machine
        // name on Windows. System.getenv returns null when that variable is unset.
        if (domain.isEmpty()) {
            domain = System.getenv("COMPUTERNAME");
        }

        retVal.put("domain.name", domain);

        return retVal;
    }
}
