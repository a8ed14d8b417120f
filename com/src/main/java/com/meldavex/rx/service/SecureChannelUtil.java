package com.meldavex.rx.service;

import com.meldavex.rx.nio.channel.ssl.SecureChannelDecoratorFactory;
import com.meldavex.rx.security.RXSecurity;

import javax.net.ssl.SSLContext;

/**
 * Utility class for the creation of secure channels.
 */
public class SecureChannelUtil {

    /**
     * Only static methods; not meant to be instantiated.
     */
    private SecureChannelUtil() {

    }

    /**
     * creates an instance of SecureChannelDecoratorFactory for use with the service.
     * @param context a custom server SSL Context representing the certificate we want to use.
     * @return an instance of SecureChannelDecoratorFactory.
     */
    public static SecureChannelDecoratorFactory createDecoratorFactory(SSLContext context) {
        // FIPS mode is read on each call, so each factory uses the mode in effect when it was
        // created.
        return SecureChannelDecoratorFactory.getInstance(context, RXSecurity.isFipsMode());
    }
}
