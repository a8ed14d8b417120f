/*
 * Lists the ciphers the settings can name, each with a wire name, a FIPS flag and up to two
 * alternate spellings, reflection and hummingbird. The static maps translate those alternate
 * spellings back to constants, and the default list and isEnabledByDefault decide which ciphers
 * are offered. Each map call builds a fresh HashMap from values(), so callers may change the
 * result without affecting other callers.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;

/**
 * This enumeration identifies the ciphers, and indicates whether they are FIPS-approved or not.
 */
@XmlType(name = "cipher-type")
@XmlEnum
public enum CipherType implements AlgorithmType<CipherType> {
    /**
     * The CTR variants and NONE pass null as the hummingbird name, so they are left out of
     * getHummingbirdNames.
     */
    @XmlEnumValue("aes128-cbc")
    AES128_CBC("aes128-cbc", true, "aes128-cbc", "AES128-CBC"),
    @XmlEnumValue("aes128-ctr")
    AES128_CTR("aes128-ctr", true, "aes128-ctr", null),
    @XmlEnumValue("aes192-cbc")
    AES192_CBC("aes192-cbc", true, "aes192-cbc", "AES192-CBC"),
    @XmlEnumValue("aes192-ctr")
    AES192_CTR("aes192-ctr", true, "aes192-ctr", null),
    @XmlEnumValue("aes256-cbc")
    AES256_CBC("aes256-cbc", true, "aes256-cbc", "AES256-CBC"),
    @XmlEnumValue("aes256-ctr")
    AES256_CTR("aes256-ctr", true, "aes256-ctr", null),
    @XmlEnumValue("arcfour")
    ARCFOUR("arcfour", false, "arcfour", "Arcfour"),
    @XmlEnumValue("blowfish-cbc")
    BLOWFISH_CBC("blowfish-cbc", false, "blowfish-cbc", "Blowfish-CBC"),
    @XmlEnumValue("blowfish-ctr")
    BLOWFISH_CTR("blowfish-ctr", false, "blowfish-ctr", null),
    @XmlEnumValue("3des-cbc")
    TRIPLE_DES_CBC("3des-cbc", true, "3des-cbc", "3DES-CBC"),
    @XmlEnumValue("3des-ctr")
    TRIPLE_DES_CTR("3des-ctr", false, "3des-ctr", null),
    @XmlEnumValue("none")
    NONE("none", false, "none", null),
    ;

    /**
     * Puts CTR before CBC at each AES key size, then 3DES, Blowfish, Arcfour and finally NONE. It
     * includes non-FIPS ciphers and NONE, and the list returned by Arrays.asList cannot grow or
     * shrink.
     */
    public static List<CipherType> getDefaultList() {
        return Arrays.asList(AES128_CTR, AES128_CBC,
                             AES192_CTR, AES192_CBC,
                             AES256_CTR, AES256_CBC,
                             TRIPLE_DES_CTR, TRIPLE_DES_CBC,
                             BLOWFISH_CTR, BLOWFISH_CBC,
                             ARCFOUR, NONE);
    }

    /**
     * Keys are reflection names. Constants with a null reflection name are skipped, but every
     * constant shown has one, so all twelve are present.
     */
    public static Map<String, CipherType> getReflectionNames() {

        final Map<String, CipherType> names = new HashMap<>();

        for (CipherType value : values()) {
            if (value.getReflectionName() != null) {
                names.put(value.getReflectionName(), value);
            }
        }

        return names;
    }

    /**
     * Only the six constants with a non-null hummingbird name appear: the three AES CBC ciphers,
     * Arcfour, Blowfish-CBC and 3DES-CBC. A lookup of a CTR cipher or none returns null.
     */
    public static Map<String, CipherType> getHummingbirdNames() {

        final Map<String, CipherType> names = new HashMap<>();

        for (CipherType value : values()) {
            if (value.getHummingbirdName() != null) {
                names.put(value.getHummingbirdName(), value);
            }
        }

        return names;
    }

    private final String  name;
    private final boolean fips;
    private final String  reflectionName;
    private final String  hummingbirdName;

    private CipherType(String name, boolean fips, String reflectionName, String hummingbirdName) {
        this.name           = name;
        this.fips           = fips;
        this.reflectionName = reflectionName;
        this.hummingbirdName = hummingbirdName;
    }

    /**
     * Returns the constant itself, satisfying AlgorithmType's accessor without any lookup.
     */
    @Override
    @NotNull
    public CipherType getEnumValue() {
        return this;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isFips() {
        return fips;
    }

    /**
     * Is this algorithm enabled by default in the configuration settings?
     *
     * @param fipsEnabled Defines if Fips is enabled in the configuration.
     *
     * @return True if this algorithm is enabled by default.
     */
    public boolean isEnabledByDefault(boolean fipsEnabled) {
        // NONE is never enabled by default. With FIPS on, only FIPS ciphers qualify: AES128_CTR
        // gives true, ARCFOUR gives false, and TRIPLE_DES_CBC gives true while TRIPLE_DES_CTR
        // gives false. With FIPS off, every cipher except NONE gives true.
        return this != NONE && (!fipsEnabled || isFips());
    }

    public String getReflectionName() {
        return reflectionName;
    }

    public String getHummingbirdName() {
        return hummingbirdName;
    }

    /**
     * Returns the wire name, for example "aes128-cbc", rather than the constant name AES128_CBC.
     */
    @Override
    public String toString() {
        return getName();
    }
}
