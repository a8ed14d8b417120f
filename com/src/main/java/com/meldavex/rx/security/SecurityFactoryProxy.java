/*
 * Builds the default SecurityFactory that RXSecurity installs. In FIPS mode it is a factory backed
 * by a Bouncy Castle HMAC-SHA512 DRBG. Otherwise it is a proxy whose SHA1PRNG-backed delegate is
 * built on a background executor thread. Both factory methods wrap their result in
 * SecurityFactoryLoggingWrapper, which forwards each lookup and logs the provider at debug level.
 * In the proxy, the constructor submits the generator task, and every overridden lookup goes
 * through getDelegate, which waits for that task once and caches its result.
 */
package com.meldavex.rx.security;

import com.meldavex.rx.util.NamedThreadFactory;
import com.meldavex.rx.util.StaticExecutorService;
import com.meldavex.rx.util.TimingLogger;
import com.meldavex.rx.util.threadpool.ThreadPoolExecutorFactory;
import com.meldavex.security.DefaultSecurityFactory;
import com.meldavex.security.SecurityFactory;

import java.rmi.dgc.VMID;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.crypto.fips.FipsDRBG;
import org.bouncycastle.util.Strings;
import org.jetbrains.annotations.NotNull;

public class SecurityFactoryProxy extends SecurityFactory
{
    /**
     * Static, so one executor serves every proxy instance. It is built lazily through create()
     * with a thread factory named SecurityFactoryProxy, and the background generation of delegates
     * runs there.
     */
    private static final StaticExecutorService executor = new StaticExecutorService()
    {
        @Override
        protected ExecutorService create()
        {
            return ThreadPoolExecutorFactory.build(0, 1, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("SecurityFactoryProxy", true), false);
        }
    };
    /**
     * Null until the first lookup. It is written only inside synchronized getDelegate, so reads
     * and writes share one lock.
     */
    private SecurityFactory delegate = null;

    /**
     * Instance field initializers run before the constructor body, so this task already exists
     * when the constructor submits it. A FutureTask runs its callable at most once and keeps the
     * result or the thrown exception, so every get sees the same factory or the same failure.
     */
    private final FutureTask<SecurityFactory> generator = new FutureTask<>(new Callable<SecurityFactory>()
    {
        @Override
        public SecurityFactory call() throws Exception
        {
            // Logs how long building the delegate took, measured from here to the log call after
            // construction.
            final TimingLogger timingLogger = new TimingLogger("SecurityFactoryProxy");
            // The callable is an anonymous inner class, so it needs the qualified outer reference
            // to reach the proxy's private instance method.
            SecurityFactory result = SecurityFactoryProxy.this.createSHA1PRNGSecurityFactory();
            timingLogger.log("delegate constructed");
            return result;
        }
    });

    private static final Logger logger = LogManager.getLogger();

    public static SecurityFactory createFIPSSecurityFactory(int securityLength)
    {
        logger.info("Initializing FIPS approved SecureRandom.");
        // Entropy from the default SecureRandom of this machine feeds the BC FIPS DRBG.
        final SecureRandom entropySource = new SecureRandom();
        // HMAC-SHA512 DRBG; its algorithm name is what the log line below reports.
        FipsDRBG.Base fipsDRBG = FipsDRBG.SHA512_HMAC;
        // The builder asks for 256-bit security strength and 256 bits of entropy. The
        // personalization string is the VMID text, which differs between VMs. build receives 16
        // bytes from entropySource.generateSeed, the flag true and a fixed byte literal.
        SecureRandom fips = fipsDRBG.fromEntropySource(entropySource, true).
                setSecurityStrength(256).
                setEntropyBitsRequired(256).
                setPersonalizationString(Strings.toUTF8ByteArray(new VMID().toString())).
                build(entropySource.generateSeed(16), true, Strings.toByteArray("J8lkj&^bn3kklLvgU1SPWAMWOtBS"));
        // Reseeds the DRBG with securityLength bytes that it generates itself. RXSecurity passes
        // its RNG_SEED_SIZE of 20, so that is 20 bytes.
        fips.setSeed(fips.generateSeed(securityLength));
        logger.info("SecureRandom Initialized. PRNG algorithm used by SecurityFactory is : " + fipsDRBG.getAlgorithm().getName());
        // The DRBG is handed to DefaultSecurityFactory, and the result is wrapped so that each
        // lookup also logs its provider.
        return new SecurityFactoryLoggingWrapper(new DefaultSecurityFactory(fips));
    }

    public static SecurityFactory createNonFIPSSecurityFactory()
    {
        // Returns at once. The SHA1PRNG delegate is still being built on the executor thread, and
        // the first lookup through the wrapper waits for it.
        return new SecurityFactoryLoggingWrapper(new SecurityFactoryProxy());
    }

    /**
     * Private, so the only instances are the ones createNonFIPSSecurityFactory makes and wraps.
     */
    private SecurityFactoryProxy()
    {
        executor.submit(generator);
    }

    @NotNull
    private synchronized SecurityFactory getDelegate()
    {
        if (delegate == null) {
            try {
                delegate = generator.get();
            } catch (InterruptedException | ExecutionException e) {
                // Both interruption and a failure inside the callable, such as the
                // IllegalStateException from createSHA1PRNGSecurityFactory, reach callers as an
                // unchecked RuntimeException wrapping the cause. A stored failure repeats on every
                // later call, because delegate stays null.
                throw new RuntimeException(e);
            }
        }
        return delegate;
    }

    private SecurityFactory createSHA1PRNGSecurityFactory()
    {
        try {
            // SHA1PRNG is requested by name, so the JCA searches the registered providers in
            // preference order. Which provider serves it therefore depends on where RXSecurity
            // inserted the Bouncy Castle providers.
            SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
            logger.info("PRNG algorithm used by SecurityFactory is : " + secureRandom.getAlgorithm());
            return new DefaultSecurityFactory(secureRandom);
        } catch (NoSuchAlgorithmException nsae) {
            // Should never happen
            throw new IllegalStateException("Could not create Random Number Generator", nsae);
        }
    }

    /**
     * This and each lookup below block on first use until the background delegate is ready, then
     * forward the argument unchanged.
     */
    @Override
    public CertificateFactory getCertificateFactory(String type) throws CertificateException
    {
        return getDelegate().getCertificateFactory(type);
    }

    @Override
    public Cipher getCipher(String transform) throws NoSuchPaddingException, NoSuchAlgorithmException
    {
        return getDelegate().getCipher(transform);
    }

    @Override
    public KeyAgreement getKeyAgreement(String algorithm) throws NoSuchAlgorithmException
    {
        return getDelegate().getKeyAgreement(algorithm);
    }

    @Override
    public KeyFactory getKeyFactory(String algorithm) throws NoSuchAlgorithmException
    {
        return getDelegate().getKeyFactory(algorithm);
    }

    @Override
    public KeyPairGenerator getKeyPairGenerator(String algorithm) throws NoSuchAlgorithmException
    {
        return getDelegate().getKeyPairGenerator(algorithm);
    }

    @Override
    public KeyStore getKeyStore(String type) throws KeyStoreException
    {
        return getDelegate().getKeyStore(type);
    }

    @Override
    public Mac getMac(String algorithm) throws NoSuchAlgorithmException
    {
        return getDelegate().getMac(algorithm);
    }

    @Override
    public MessageDigest getMessageDigest(String algorithm) throws NoSuchAlgorithmException
    {
        return getDelegate().getMessageDigest(algorithm);
    }

    @Override
    public SecretKeyFactory getSecretKeyFactory(String algorithm) throws NoSuchAlgorithmException
    {
        return getDelegate().getSecretKeyFactory(algorithm);
    }

    @Override
    public SecureRandom getSecureRandom()
    {
        return getDelegate().getSecureRandom();
    }

    @Override
    public Signature getSignature(String algorithm) throws NoSuchAlgorithmException
    {
        return getDelegate().getSignature(algorithm);
    }

    /**
     * Decorator returned by both factory methods. Each method first asks the wrapped factory for
     * the object, then logs its algorithm or type with the provider name, and returns the same
     * object untouched. Exceptions from the wrapped factory pass straight through, and nothing is
     * logged for them.
     */
    private static class SecurityFactoryLoggingWrapper extends SecurityFactory
    {
        private SecurityFactory original;
        /**
         * Checking isEnabled before each log call avoids building the concatenated message strings
         * when debug logging is off.
         */
        private static final Level LOG_LEVEL = Level.DEBUG;

        public SecurityFactoryLoggingWrapper(SecurityFactory original)
        {
            this.original = original;
        }

        @Override
        public CertificateFactory getCertificateFactory(String type) throws CertificateException
        {
            CertificateFactory certFactory = original.getCertificateFactory(type);
            if (logger.isEnabled(LOG_LEVEL)) {
                logger.log(LOG_LEVEL, "Provider used for CertificateFactory (" + certFactory.getType() + "): " + certFactory.getProvider().getName());
            }
            return certFactory;
        }

        @Override
        public Cipher getCipher(String transform) throws NoSuchPaddingException, NoSuchAlgorithmException
        {
            Cipher cipher = original.getCipher(transform);
            if (logger.isEnabled(LOG_LEVEL)) {
                logger.log(LOG_LEVEL, "Provider used for Cipher (" + cipher.getAlgorithm() + "): " + cipher.getProvider().getName());
            }
            return cipher;
        }

        @Override
        public KeyAgreement getKeyAgreement(String algorithm) throws NoSuchAlgorithmException
        {
            KeyAgreement keyAgreement = original.getKeyAgreement(algorithm);
            if (logger.isEnabled(LOG_LEVEL)) {
                logger.log(LOG_LEVEL, "Provider used for KeyAgreement (" + keyAgreement.getAlgorithm() + "): " + keyAgreement.getProvider().getName());
            }
            return keyAgreement;
        }

        @Override
        public KeyFactory getKeyFactory(String algorithm) throws NoSuchAlgorithmException
        {
            KeyFactory keyFactory = original.getKeyFactory(algorithm);
            if (logger.isEnabled(LOG_LEVEL)) {
                logger.log(LOG_LEVEL, "Provider used for KeyFactory (" + keyFactory.getAlgorithm() + "): " + keyFactory.getProvider().getName());
            }
            return keyFactory;
        }

        @Override
        public KeyPairGenerator getKeyPairGenerator(String algorithm) throws NoSuchAlgorithmException
        {
            KeyPairGenerator keyPairGenerator = original.getKeyPairGenerator(algorithm);
            if (logger.isEnabled(LOG_LEVEL)) {
                logger.log(LOG_LEVEL, "Provider used for KeyPairGenerator (" + keyPairGenerator.getAlgorithm() + "): " + keyPairGenerator.getProvider().getName());
            }
            return keyPairGenerator;
        }

        @Override
        public KeyStore getKeyStore(String type) throws KeyStoreException
        {
            KeyStore keyStore = original.getKeyStore(type);
            if (logger.isEnabled(LOG_LEVEL)) {
                logger.log(LOG_LEVEL, "Provider used for KeyStore (" + keyStore.getType() + "): " + keyStore.getProvider().getName());
            }
            return keyStore;
        }

        @Override
        public Mac getMac(String algorithm) throws NoSuchAlgorithmException
        {
            Mac mac = original.getMac(algorithm);
            if (logger.isEnabled(LOG_LEVEL)) {
                logger.log(LOG_LEVEL, "Provider used for Mac (" + mac.getAlgorithm() + "): " + mac.getProvider().getName());
            }
            return mac;
        }

        @Override
        public MessageDigest getMessageDigest(String algorithm) throws NoSuchAlgorithmException
        {
            MessageDigest messageDigest = original.getMessageDigest(algorithm);
            if (logger.isEnabled(LOG_LEVEL)) {
                logger.log(LOG_LEVEL, "Provider used for MessageDigest (" + messageDigest.getAlgorithm() + "): " + messageDigest.getProvider().getName());
            }
            return messageDigest;
        }

        @Override
        public SecretKeyFactory getSecretKeyFactory(String algorithm) throws NoSuchAlgorithmException
        {
            SecretKeyFactory secretKeyFactory = original.getSecretKeyFactory(algorithm);
            if (logger.isEnabled(LOG_LEVEL)) {
                logger.log(LOG_LEVEL, "Provider used for SecretKeyFactory (" + secretKeyFactory.getAlgorithm() + "): " + secretKeyFactory.getProvider().getName());
            }
            return secretKeyFactory;
        }

        @Override
        public SecureRandom getSecureRandom()
        {
            SecureRandom secureRandom = original.getSecureRandom();
            if (logger.isEnabled(LOG_LEVEL)) {
                // With no argument to echo, the logged algorithm is whatever the wrapped factory's
                // SecureRandom reports. This is how to tell which random source is actually in
                // use.
                logger.log(LOG_LEVEL, "Provider used for SecureRandom (" + secureRandom.getAlgorithm() + "): " + secureRandom.getProvider().getName());
            }
            return secureRandom;
        }

        @Override
        public Signature getSignature(String algorithm) throws NoSuchAlgorithmException
        {
            Signature signature = original.getSignature(algorithm);
            if (logger.isEnabled(LOG_LEVEL)) {
                logger.log(LOG_LEVEL, "Provider used for Signature (" + signature.getAlgorithm() + "): " + signature.getProvider().getName());
            }
            return signature;
        }
    }
}
