/*
 * Keeps the current JAAS Configuration for domain logins and authenticates users against it.
 * configure stores a DomainElement and rebuilds the Configuration through ConfigurationFactory
 * only when its authentication settings differ. The recovery mode listener rebuilds it whenever
 * recovery mode changes, so either source of change replaces the configuration that authenticate
 * uses. configure must run before authentication or the current-type getters, since domainElement
 * and configuration start as null.
 */
package com.meldavex.rx.service.domain.authentication;

import com.meldavex.jpam.jaas.JpamLoginModule;
import com.meldavex.rx.identifiable.definition.AuthSystemType;
import com.meldavex.rx.identifiable.definition.DomainElement;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.domain.DomainAuthenticationError;
import com.meldavex.rx.service.domain.LocalRepositorySessionFactoryForSubject;
import com.meldavex.rx.service.domain.authentication.jaas.LoginModuleFactory;
import com.meldavex.rx.service.domain.authentication.jaas.RXLoginException;
import com.meldavex.rx.service.domain.authentication.jaas.RxInternalCallbackHandler;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.util.path.PathPolicy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Populates and tracks configuration of all possible authentication methods.
 * 
 */
@SuppressWarnings ("synthetic-access")
public class DomainAuthenticationManager implements AuthenticationManager {
    @SuppressWarnings ("StaticVariableMayNotBeInitialized")
    private static final Logger logger = LogManager.getLogger();

    private final RecoveryModeManager recoveryModeManager;

    private final ConfigurationFactory configurationFactory;
    // Fixed at construction to three types: Internal, LDAP and one platform-specific type, held in
    // an unmodifiable list.
    private final List<AuthSystemType> supportedAuthTypes;

    private DomainElement domainElement;

    private Configuration configuration;

    // Compares only what ConfigurationFactory reads. That is the authentication type and, for
    // LDAP, Windows and PAM, that type's configuration element; for Internal, matching types are
    // enough. The identity check also makes two nulls equal, while a single null is unequal.
    static boolean isAuthConfigurationEqual(DomainElement element1, DomainElement element2) {
        if (element1 == element2) {
            return true;
        } else if ((element1 == null) || (element2 == null)) {
            return false;
        }

        boolean retVal;

        if (element1.getAuthenticationType() != element2.getAuthenticationType()) {
            retVal = false;
        } else if (element1.getAuthenticationType() == AuthSystemType.LDAP) {
            retVal = element1.getLdapConfiguration().equals(element2.getLdapConfiguration());
        } else if (element1.getAuthenticationType() == AuthSystemType.Windows) {
            retVal = element1.getWindowsConfiguration().equals(element2.getWindowsConfiguration());
        } else if (element1.getAuthenticationType() == AuthSystemType.PAM) {
            retVal = element1.getPamConfiguration().equals(element2.getPamConfiguration());
        } else {
            retVal = true;  // Must be Internal, nothing to check
        }

        return retVal;
    }

    public DomainAuthenticationManager(final LocalRepositorySessionFactoryForSubject repositorySessionFactory, final RecoveryModeManager recoveryModeManager) {
        this.recoveryModeManager = recoveryModeManager;

        this.configurationFactory = ConfigurationFactory.getInstance(repositorySessionFactory);
        
        this.recoveryModeManager.addListener(new MyRecoveryModeListener());

        List<AuthSystemType> authTypes = new ArrayList<AuthSystemType>();

        authTypes.add(AuthSystemType.Internal);

        authTypes.add(AuthSystemType.LDAP);

        // The third type depends on the platform, matching the platform checks in
        // ConfigurationFactory.
        authTypes.add(Platform.isWindows() ? AuthSystemType.Windows : AuthSystemType.PAM);

        supportedAuthTypes = Collections.unmodifiableList(authTypes);
    }

    public synchronized void configure(DomainElement element) {
        // Skips the rebuild when only non-authentication settings changed. The first call always
        // stores its element, since a null stored element never equals a non-null one.
        if (!isAuthConfigurationEqual(domainElement, element)) {
            domainElement = element;

            updateConfiguration();
        }
    }

    public List<AuthSystemType> getSupportedAuthTypes() {
        return supportedAuthTypes;
    }

    public synchronized AuthSystemType getCurrentAuthType() {
        // Throws NullPointerException if configure has not run.
        return domainElement.getAuthenticationType();
    }

    public synchronized boolean isAutoAddUsers() {
        return domainElement.isAutoPopulateUsers();
    }

    public void setRecoveryModeEnabled(boolean enabled) throws RXException {
        // This method does no rebuild itself; any rebuild comes from the listener registered in
        // the constructor.
        recoveryModeManager.setEnabled(enabled);
    }

    /**
     * Create a login context for the given credentials with the current configuration and
     * log in with it.
     *
     * @param userName The username to authenticate with.
     * @param password The password to authenticate with.
     * @throws RXException Thrown if authentication fails.
     * @return The logged-in context.
     */
    @Override
    public @NotNull LoginContext authenticate(final String userName, final CharSequence password) throws RXException {
        try {
            // Tell the PAM login module where the installed rxauth helper is.
            JpamLoginModule.pathToRxauth = PathPolicy.getServicePathPolicy().getInstalledConfDirectory().getAbsolutePath() 
                                                     + "/rxauth";

            // The handler supplies the given credentials to the login modules. The context uses
            // the configuration as it stands at this moment.
            LoginContext lc = createLoginContext(new RxInternalCallbackHandler(userName, password));

            // login runs outside the instance lock, so a configuration change during a login does
            // not wait for it.
            lc.login();

            logger.debug("Authentication for user {} succeeded.", userName);

            return lc;
        } catch (RXLoginException e) {
            logger.info("Authentication for user " + userName + " failed: " + e.getMessage());

            throw new RXException(e.getError(), e);
        } catch (LoginException e) {
            logger.info("Authentication for user " + userName + " failed: " + e.getMessage());

            throw new RXException(new DomainAuthenticationError(), e);
        }
    }

    private synchronized void updateConfiguration() {
        // Reads the recovery flag at rebuild time, so the new configuration reflects the current
        // state of both recovery mode and the domain settings.
        configuration = configurationFactory.create(domainElement, recoveryModeManager.isEnabled());
    }

    private synchronized @NotNull LoginContext createLoginContext(CallbackHandler callbackHandler) throws LoginException {
        // Synchronized so the configuration field is read under the same lock that configure and
        // the listener hold when replacing it.
        return LoginModuleFactory.createLoginContext(this, callbackHandler, configuration);
    }

    private class MyRecoveryModeListener implements RecoveryModeListener {

        @Override
        public void changed() {
            // Runs on whatever thread notifies the listener and takes the instance lock through
            // updateConfiguration.
            updateConfiguration();
        }
    }
}
