/*
 * Authenticates a user name and password through JAAS with a single login module chosen by
 * platform: a Windows native module on Windows, otherwise the PAM module configured with a PAM
 * service name. The static create method builds that one-entry configuration once and passes it to
 * a private constructor. Each authenticate call then builds a fresh LoginContext from it, runs
 * login and returns the context, turning any LoginException into an RXException.
 */
package com.meldavex.rx.service.node.authentication;

import com.meldavex.jpam.jaas.JpamLoginModule;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.NodeAuthenticationError;
import com.meldavex.rx.service.domain.authentication.AuthenticationManager;
import com.meldavex.rx.service.domain.authentication.RXConfiguration;
import com.meldavex.rx.service.domain.authentication.jaas.LoginModuleFactory;
import com.meldavex.rx.service.domain.authentication.jaas.RXLoginException;
import com.meldavex.rx.service.domain.authentication.jaas.RxInternalCallbackHandler;
import com.meldavex.rx.service.domain.authentication.jaas.WinNativeLoginModule;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.util.path.PathPolicy;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Node implementation of AuthenticationManager.
 */
public class NodeAuthenticationManager implements AuthenticationManager
    {
    /**
     * Option key read by the PAM login module for the PAM service to use; create sets it on both
     * branches of the non-Windows path.
     */
    public static final String PAM_SERVICE_NAME = "serviceName";
    /**
     * Service name used when create is given null.
     */
    public static final String DEFAULT_PAM_SERVICE_NAME = "login";

    private static final Logger logger = LogManager.getLogger();

    /**
     * The one-entry JAAS configuration built by create, shared by every authenticate call and
     * never replaced.
     */
    private final Configuration configuration;

    /**
     * Creates a new NodeAuthenticationManager using an RXConfiguration.
     * @param pamServiceName Name to use for matching a service in the PAM configuration
     * @return The NodeAuthenticationManager
     */
    public static NodeAuthenticationManager create(String pamServiceName)
        {
        AppConfigurationEntry entry;
        // Only one module is configured, flagged SUFFICIENT, so that module alone decides whether
        // the login succeeds.
        if(Platform.isWindows())
            {
            // Create a config entry for the windows login module
            Map<String, String> winLoginOptions = new HashMap<String, String>();
            // The Windows module gets an empty option map, so pamServiceName has no effect on this
            // path.
            entry = new AppConfigurationEntry(
                            WinNativeLoginModule.class.getCanonicalName(),
                            AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT,
                            winLoginOptions);
            }
        else
            {
            // Create a config entry for the pam login module
            Map<String, String> pamLoginOptions = new HashMap<String, String>();
            // For example create(null) gives the option serviceName=login, while create("rx")
            // gives serviceName=rx.
            if(pamServiceName!=null)
                {
                pamLoginOptions.put(PAM_SERVICE_NAME, pamServiceName);
                }
            else
                {
                pamLoginOptions.put(PAM_SERVICE_NAME, DEFAULT_PAM_SERVICE_NAME);
                }
            entry = new AppConfigurationEntry(JpamLoginModule.class.getCanonicalName(),
                            AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT,
                            pamLoginOptions);
            }

        AppConfigurationEntry [] entries = { entry };
        // RXConfiguration, used here as a Configuration, serves this single entry to the login
        // contexts created later.
        Configuration configuration = new RXConfiguration(entries);

        return new NodeAuthenticationManager(configuration);
        }

    /**
     * Private, so instances come only from create, which always supplies a non-null configuration.
     */
    private NodeAuthenticationManager(Configuration configuration)
        {
        this.configuration = configuration;
        }

    /**
     * Each call creates its own LoginContext; the returned context has already completed login, so
     * its subject reflects the successful authentication.
     */
    @Override
    @NotNull
    public LoginContext authenticate(String userName, CharSequence password) throws RXException
        {
        LoginContext loginContext;
        try
            {
            // Sets a static field on the PAM module class before each login, so the value is
            // shared across instances and threads. It is the absolute installed configuration
            // directory with /rxauth appended, for example /opt/app/conf becomes
            // /opt/app/conf/rxauth. It is set on Windows too, where the PAM module is not the
            // configured one.
            JpamLoginModule.pathToRxauth = PathPolicy.getServicePathPolicy().getInstalledConfDirectory().getAbsolutePath() + "/rxauth";
            loginContext = createLoginContext(new RxInternalCallbackHandler(userName, password));

            // login throws on failure, so reaching the debug line means the single SUFFICIENT
            // module accepted the credentials.
            loginContext.login();
            logger.debug("Authentication for user {} succeeded.", userName);
            }
        catch(RXLoginException e)
            {
            // An RXLoginException already carries a specific error, which becomes the
            // RXException's error, with the original kept as cause.
            logger.info("Authentication for user " + userName +" failed: " + e);
            throw new RXException(e.getError(), e);
            }
        catch(LoginException e)
            {
            // Any other login failure is reported as a generic NodeAuthenticationError; the
            // failure text goes only to the log.
            logger.info("Authentication for user " + userName +" failed: " + e);
            throw new RXException(new NodeAuthenticationError(), e);
            }
        return loginContext;
        }

    /**
     * Synchronized on this manager, so login contexts are created one at a time even when
     * authenticate runs concurrently; login itself runs outside the lock.
     */
    @NotNull
    private synchronized LoginContext createLoginContext(CallbackHandler callbackHandler) throws LoginException
        {
        return LoginModuleFactory.createLoginContext(this, callbackHandler, configuration);
        }
    }
