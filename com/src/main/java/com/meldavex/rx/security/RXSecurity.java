package com.meldavex.rx.security;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.CryptoModuleInitError;
import com.meldavex.rx.messages.general.FIPSNotAvailableError;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.util.IdentityArrayList;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.util.TimingLogger;
import com.meldavex.rx.util.shutdown.VMShutdownManager;
import com.meldavex.security.SecurityFactory;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.List;

import javax.crypto.Cipher;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.crypto.fips.FipsSelfTestFailedError;
import org.bouncycastle.jcajce.provider.BouncyCastleFipsProvider;
import org.bouncycastle.jsse.provider.BouncyCastleJsseProvider;
import org.jetbrains.annotations.NotNull;

/**
 * RXSecurity is a static helper that manages the library's dependency on cryptography.
 * It registers the necessary providers and manages locking of FIPS mode.
 *
 * <p>It is expected to be initialized at the very beginning of the program to make sure
 * no random number generation or key creation was done before registering the custom
 * cryptographic providers</p>
 *
 * @see SecurityFactory
 */
public class RXSecurity
{
    private static final Logger logger = LogManager.getLogger();
    private static final TimingLogger timingLogger = new TimingLogger("RXSecurity");

    private static final int RNG_SEED_SIZE = 20;
    /**
     * Guards init: once true, later init calls return without touching providers or mode.
     */
    private static boolean initialized = false;
    private static boolean unlimitedStrengthCrypto = false;
    private static boolean cryptoFIPS = false;
    private static boolean initialFipsMode = false;

    /**
     * Mode restored once the last lock is released while the library is in non-FIPS mode,
     * if it was initialized in FIPS mode.
     */
    private static final boolean DEFAULT_APP_FIPS_MODE = true;
    /**
     * One entry per successful lockFipsMode, matched by identity. The mode may switch only while
     * this list is empty.
     */
    @NotNull
    private static final List<Object> fipsLocks = new IdentityArrayList<Object>();

    /**
     * True only when the property is defined and explicitly false. The BC providers then take
     * first place even in non-FIPS mode.
     */
    private static final boolean FORCE_NON_FIPS_BC = SystemProperties.NonFipsSUNCrypto.isDefined() && SystemProperties.NonFipsSUNCrypto.isFalse();
    private static Provider bcJsseProvider;
    private static Provider bcCryptoProvider;

    private RXSecurity()
    {
    }

    /**
     * Initializes the library with FIPS mode required.
     *
     * @throws RXException - if mode could not be set
     */
    public static void init() throws RXException
    {
        init(LibraryFipsMode.FIPS_Required);
    }

    /**
     * Force change of FIPS setting if already set. Only to be used by tests.
     */
    public synchronized static void initForTest(LibraryFipsMode fipsRequestMode) throws RXException
    {
        // Reinitializes only when the requested mode disagrees with the current one.
        // FIPS_Requested and No_Security_Init never force it. Clearing the locks drops every
        // holder's entry without notifying the holders.
        if (initialized && (fipsRequestMode == LibraryFipsMode.FIPS_Not_Requested && cryptoFIPS ||
                            fipsRequestMode == LibraryFipsMode.FIPS_Required && !cryptoFIPS))
        {
            Security.removeProvider(bcJsseProvider.getName());
            Security.removeProvider(bcCryptoProvider.getName());
            fipsLocks.clear();
            initialized = false;
        }

        init(fipsRequestMode);
    }

    /**
     * Initializes the library with the requested application level FIPS mode. Calls after the first are ignored.
     *
     * @throws RXException - if the crypto module could not be initialized, or if FIPS_Required is requested
     *                     but FIPS mode is not available.
     */
    public static synchronized void init(LibraryFipsMode fipsRequestMode) throws RXException
    {
        if (!initialized) {
            // Must run before cryptoFIPS is computed, because it sets unlimitedStrengthCrypto.
            // No_Security_Init and FIPS_Not_Requested both end up here with cryptoFIPS false.
            validateUnlimitedStrengthCrypto(fipsRequestMode);
            cryptoFIPS = fipsRequestMode == LibraryFipsMode.FIPS_Required ||
                         (fipsRequestMode == LibraryFipsMode.FIPS_Requested && unlimitedStrengthCrypto);
            initialFipsMode = cryptoFIPS;
            Security.setProperty("ssl.KeyManagerFactory.algorithm", "PKIX");
            // Turns off JUL logging.
            java.util.logging.LogManager.getLogManager().reset();

            // Runs before the providers are created, so the properties are already set when BC is
            // loaded.
            setBouncyCastleSystemProperties();
            initializeBouncyCastle();
            addShutdownHook();

            timingLogger.log("initialization complete");
            initialized = true;
        }
    }

    private static void initializeBouncyCastle()
    {
        // The crypto provider is registered first. In FIPS mode the JSSE provider is configured by
        // the name "BCFIPS" to use it.
        initializeBouncyCastleProvider();

        initializeBouncyCastleTLS();

        logCryptoProviders();

        timingLogger.log("security providers added");

        initializeSecurityFactory();
        timingLogger.log("SecurityFactory constructed");
    }

    private static void insertBCProvidersInSecurity(Provider provider)
    {
        // Position 1 gives the provider precedence over all others. Length + 1 appends it after
        // the existing ones.
        if (cryptoFIPS || FORCE_NON_FIPS_BC) {
            // BC providers take precedence over all others.
            Security.insertProviderAt(provider, 1);
        } else {
            // BC providers go after the existing ones.
            Security.insertProviderAt(provider, Security.getProviders().length + 1);
        }
    }

    private static void initializeSecurityFactory()
    {
        if (cryptoFIPS) {
            // RNG_SEED_SIZE is passed as the seed length, so the DRBG is reseeded with 20 bytes.
            SecurityFactory.setDefault(SecurityFactoryProxy.createFIPSSecurityFactory(RNG_SEED_SIZE));
        } else {
            SecurityFactory.setDefault(SecurityFactoryProxy.createNonFIPSSecurityFactory());
        }
    }

    private static void addShutdownHook()
    {
        VMShutdownManager.INSTANCE.addShutdownListener(new Runnable()
        {
            @Override
            public void run()
            {
                RXSecurity.removeBouncyCastleProvidersFromJVM();
            }
        });
    }

    /**
     * Removal is by provider name and does nothing for a name that is not installed. Used at VM
     * shutdown and before a mode switch.
     */
    private static void removeBouncyCastleProvidersFromJVM()
    {
        Security.removeProvider(bcCryptoProvider.getName());
        Security.removeProvider(bcJsseProvider.getName());
    }

    private static void logCryptoProviders()
    {
        if (cryptoFIPS || FORCE_NON_FIPS_BC) {
            logger.info("Crypto Provider: " + bcCryptoProvider.getInfo());
            logger.info("TLS Provider: " + bcJsseProvider.getInfo());
        } else {
            logger.info("Crypto Provider: Oracle/Sun");
            logger.info("TLS Provider: Oracle/Sun");
        }
    }

    private static void initializeBouncyCastleProvider()
    {
        // Log the mode early.
        if (cryptoFIPS) {
            logger.info("Initializing FIPS mode");
        } else {
            logger.info("Initializing non-FIPS mode");
        }

        try {
            // Construction runs the BC FIPS self tests. A failure is logged and rethrown as an
            // Error, not wrapped in RXException.
            bcCryptoProvider = new BouncyCastleFipsProvider();
            logger.debug("{} loaded by classloader {}", bcCryptoProvider, bcCryptoProvider.getClass().getClassLoader());
        } catch (FipsSelfTestFailedError selfTestFailedError) {
            logger.error("Bouncy Castle Fips Provider Self Tests failed!");
            throw selfTestFailedError; // Re-throw.
        }

        insertBCProvidersInSecurity(bcCryptoProvider);
    }

    private static void initializeBouncyCastleTLS()
    {
        if (cryptoFIPS) {
            // Construct Bouncy Castle's jsse provider in FIPS mode, backed by the BCFIPS provider.
            bcJsseProvider = new BouncyCastleJsseProvider("fips:BCFIPS");
        } else {
            bcJsseProvider = new BouncyCastleJsseProvider();
        }
        insertBCProvidersInSecurity(bcJsseProvider);
    }

    private static void setBouncyCastleSystemProperties()
    {
        // Allow RSA keys to be used for more than one purpose.
        System.setProperty("org.bouncycastle.rsa.allow_multi_use", "true");

        // Disable EC MQV.
        System.setProperty("org.bouncycastle.ec.disable_mqv", "true");
        if (cryptoFIPS) {
            // When true, only FIPS Approved algorithms may be used.
            System.setProperty("org.bouncycastle.fips.approved_only", "true");
        }
    }

    private static void validateUnlimitedStrengthCrypto(LibraryFipsMode fipsRequestMode) throws RXException
    {
        try {
            // The JDK returns Integer.MAX_VALUE only under an unrestricted policy; a limited
            // policy gives a finite value such as 128.
            int allowAes = Cipher.getMaxAllowedKeyLength("AES");
            unlimitedStrengthCrypto = (allowAes == Integer.MAX_VALUE);
            if (!unlimitedStrengthCrypto) {
                logger.warn("The JRE is not configured for unlimited strength cryptography.  Neither export-controlled crypto algorithms nor FIPS mode will be available.");
            }
        } catch (NoSuchAlgorithmException e) {
            throw new RXException(new CryptoModuleInitError(), e);
        }

        // No error is thrown if the fips mode is FIPS_Requested but unlimited strength crypto is not allowed.
        if ((fipsRequestMode == LibraryFipsMode.FIPS_Required) && !unlimitedStrengthCrypto) {
            throw new RXException(new FIPSNotAvailableError());
        }
    }

    /**
     * Lock the application in FIPS mode ON or OFF.  The mode can only be changed while no locks are held.
     * Each successful lockFipsMode call requires a matching unlockFipsMode call once
     * the application no longer needs that mode.
     *
     * @param enableFIPS - TRUE to set FIPS mode, FALSE to disable FIPS mode
     * @param requestor  - FipsMode instance requesting the lock on this mode (used to track requested count)
     * @return true if setting FIPS mode was successful
     * @throws RXException - if this class has not been initialized
     */
    public static synchronized boolean lockFipsMode(boolean enableFIPS, Object requestor) throws RXException
    {
        if (!initialized) {
            throw new RXException(new RXInternalError());
        }

        boolean enableChangeOK = false;
        // Requesting the current mode always succeeds. Switching succeeds only while no locks are
        // held. On false the requestor is not recorded.
        if (isFipsMode() == enableFIPS) {
            enableChangeOK = true; // already in the requested fips mode
        } else if (fipsLocks.isEmpty()) {
            setApplicationMode(enableFIPS);
            enableChangeOK = true;
        }
        if (enableChangeOK) {
            fipsLocks.add(requestor);
        }
        return enableChangeOK;
    }

    private static void setApplicationMode(boolean enableFIPS)
    {
        cryptoFIPS = enableFIPS;

        logger.info(String.format("%s FIPS mode", isFipsMode() ? "Entering" : "Leaving"));

        // Providers are removed and reinstalled in the new mode, and the default SecurityFactory
        // is replaced as well.
        removeBouncyCastleProvidersFromJVM();
        initializeBouncyCastle();
    }

    /**
     * Unlock this FIPS Mode setting.  Must be called once for each successful lockFipsMode.
     *
     * @param requestor - FipsMode instance requesting the lock on this mode (used to track requested count)
     */
    public static synchronized void unlockFipsMode(Object requestor)
    {
        // Removes one entry, matched by identity. When the last lock goes while the library is in
        // non-FIPS mode, it returns to FIPS if it was initialized in FIPS mode.
        fipsLocks.remove(requestor);
        if (fipsLocks.isEmpty() && !isFipsMode() && initialFipsMode) {
            setApplicationMode(DEFAULT_APP_FIPS_MODE);
        }
    }

    /**
     * @return true if the library is currently in FIPS mode.
     */
    public static synchronized boolean isFipsMode()
    {
        return cryptoFIPS;
    }

    /**
     * @return true if the JRE allows unlimited strength cryptography, which FIPS mode requires.
     */
    public static synchronized boolean isFIPSModeAvailable()
    {
        return unlimitedStrengthCrypto;
    }
}
