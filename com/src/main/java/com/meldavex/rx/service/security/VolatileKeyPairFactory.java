/*
 * Singleton KeyPairFactory that generates a key pair on the first request for an algorithm and
 * size. It returns that same pair for every later request with the same combination. Pairs live
 * only in the map of the single instance, so they are shared by every caller in the process and
 * are gone when it ends.
 */
package com.meldavex.rx.service.security;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.security.SecurityFactory;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maintains an in-memory set of generated keys for reuse.
 */
public class VolatileKeyPairFactory implements KeyPairFactory {
    private static final VolatileKeyPairFactory instance = new VolatileKeyPairFactory();

    public static VolatileKeyPairFactory getInstance() {
        return instance;
    }

    /**
     * Map key that combines algorithm name and size. Equality compares both, and hashCode is 31 ×
     * algorithm.hashCode() + size, so ("RSA", 2048) and ("RSA", 4096) are distinct entries.
     */
    private static class KeyType {
        @NotNull
        public final String algorithm;
        public final int size;

        private KeyType(@NotNull String algorithm, int size) {
            this.algorithm = algorithm;
            this.size = size;
        }

        @Override
        public boolean equals(@Nullable Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            KeyType keyType = (KeyType)o;

            return size == keyType.size && algorithm.equals(keyType.algorithm);
        }

        @Override
        public int hashCode() {
            int result = algorithm.hashCode();
            result = 31 * result + size;
            return result;
        }
    }

    private final Map<KeyType, KeyPair> keys = new HashMap<>();

    private VolatileKeyPairFactory() {
    }

    @Override
    public KeyPair create(String algorithm, int size) throws RXException {
        KeyType type = new KeyType(algorithm, size);
        KeyPair keyPair = keys.get(type);
        // Example: the first create("RSA", 2048) generates and stores a pair, and a second call
        // finds it and returns the identical object.
        if (keyPair == null) {
            keyPair = generateKeyPair(algorithm, size);
            keys.put(type, keyPair);
        }
        return keyPair;
    }

    private KeyPair generateKeyPair(String algorithm, int size) throws RXException {
        try {
            KeyPairGenerator generator = SecurityFactory.getInstance().getKeyPairGenerator(algorithm);
            generator.initialize(size);
            return generator.generateKeyPair();
        }
        catch (NoSuchAlgorithmException e) {
            // An unknown algorithm becomes an RXInternalError with the original exception as
            // cause. Nothing is stored, so a later call tries again.
            throw new RXException(new RXInternalError(), e);
        }
    }
}
