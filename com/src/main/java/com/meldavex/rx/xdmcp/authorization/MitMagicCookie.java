package com.meldavex.rx.xdmcp.authorization;

import com.meldavex.security.SecurityFactory;

import org.jetbrains.annotations.Nullable;

/**
 * An Authorization sub-class that provides access to the cookie value. Creates a new random cookie when the
 * no-argument create method is called.
 * 
 */
public class MitMagicCookie extends Authorization {
    /**
     * create(byte[]) rejects cookies of any other length.
     */
    private static final int VALID_COOKIE_LENGTH = 16;
    
    /**
     * Fills a 16-byte cookie from the secure random source. Because the length always matches,
     * this never returns null.
     */
    public static MitMagicCookie create() {
        byte[] data = new byte[VALID_COOKIE_LENGTH];
        SecurityFactory.getInstance().getSecureRandom().nextBytes(data);
        return create(data);
    }
    
    @Nullable
    public static MitMagicCookie create(byte[] data) {
        if (data.length == VALID_COOKIE_LENGTH) {
            return new MitMagicCookie(data);
        } else {
            return null;
        }
    }
    
    private MitMagicCookie(byte[] data) {
        super(AuthorizationType.MIT_MAGIC_COOKIE_1.getName(), data);
    }
}
