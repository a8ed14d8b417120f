package com.meldavex.rx.service.security;

import com.meldavex.security.SecurityFactory;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.jetbrains.annotations.NotNull;

class RandomSerialNumberGenerator implements SerialNumberGenerator {
    private final SecureRandom random;

    RandomSerialNumberGenerator() {
        this(SecurityFactory.getDefault().getSecureRandom());
    }

    RandomSerialNumberGenerator(final SecureRandom random) {
        this.random = random;
    }

    @Override
    public @NotNull BigInteger generate() {
        // 16 random bytes form a big-endian two's-complement number.
        final byte[] serialNumber = new byte[16];
        random.nextBytes(serialNumber);

        // Clear the sign bit of the most significant byte.  The
        // serial number needs to be greater than zero.
        serialNumber[0] &= 0x7F;

        // With bit 7 of the first byte cleared, the result is never negative and holds at most 127
        // significant bits.
        return new BigInteger(serialNumber);
    }
}
