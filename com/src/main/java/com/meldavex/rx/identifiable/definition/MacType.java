/*
 * Lists MAC algorithms bound to XML values, each carrying a name, a FIPS flag and two optional
 * alias names. getReflectionNames and getHummingbirdNames build fresh maps from those aliases back
 * to constants and skip null aliases, so HMAC_SHA256, HMAC_SHA512 and NONE are missing from the
 * hummingbird map. getDefaultList gives a fixed preference order, and isEnabledByDefault decides
 * for each constant, given FIPS mode, whether it starts enabled.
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

@XmlEnum
@XmlType(name = "mac-type")
public enum MacType implements AlgorithmType<MacType> {
    @XmlEnumValue("hmac-md5")
    HMAC_MD5("hmac-md5", false, "hmac-md5", "HMAC-MD5"),

    @XmlEnumValue("hmac-md5-96")
    HMAC_MD5_96("hmac-md5-96", false, "hmac-md5-96", "HMAC-MD5-96"),

    @XmlEnumValue("hmac-sha1")
    HMAC_SHA1("hmac-sha1", true, "hmac-sha1", "HMAC-SHA1"),

    @XmlEnumValue("hmac-sha1-96")
    HMAC_SHA1_96("hmac-sha1-96", false, "hmac-sha1-96", "HMAC-SHA1-96"),

    @XmlEnumValue("hmac-ripemd160")
    HMAC_RIPEMD160("hmac-ripemd160", false, "hmac-ripemd160", "HMAC-RIPEMD160"),

    @XmlEnumValue("hmac-sha256")
    HMAC_SHA256("hmac-sha256" + "," + "hmac-sha2-256", true, "hmac-sha256", null),

    @XmlEnumValue("hmac-sha512")
    HMAC_SHA512("hmac-sha512" + "," + "hmac-sha2-512", true, "hmac-sha512", null),

    @XmlEnumValue("none")
    NONE("none", false, "none", null);

    static public List<MacType> getDefaultList() {
        // Holds all eight constants with HMAC_SHA256 first and NONE last; Arrays.asList gives a
        // fixed-size list, so callers cannot add or remove entries.
        return Arrays.asList(HMAC_SHA256, HMAC_SHA1, HMAC_RIPEMD160, HMAC_SHA1_96, HMAC_MD5, HMAC_MD5_96, HMAC_SHA512, NONE);
    }

    static public Map<String,MacType> getReflectionNames() {
        // A new map is built on each call; every constant has a non-null reflection name, so all
        // eight become keys.
        Map<String, MacType> result = new HashMap<>();
        for (MacType type : values()) {
            if (type.getReflectionName() != null) {
                result.put(type.getReflectionName(), type);
            }
        }
        return result;
    }

    static public Map<String,MacType> getHummingbirdNames() {
        Map<String, MacType> result = new HashMap<>();
        for (MacType type : values()) {
            if (type.getHummingbirdName() != null) {
                result.put(type.getHummingbirdName(), type);
            }
        }
        return result;
    }

    MacType(String name, boolean fips, String reflectionName, String hummingbirdName) {
        this.name = name;
        this.fips = fips;
        this.reflectionName = reflectionName;
        this.hummingbirdName = hummingbirdName;
    }

    @NotNull
    @Override
    public MacType getEnumValue() {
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

    public boolean isEnabledByDefault(boolean fipsMode) {
        // NONE is never enabled by default; in FIPS mode only HMAC_SHA1, HMAC_SHA256 and
        // HMAC_SHA512 pass, so HMAC_MD5 gives false for true and true for false.
        return this != NONE && (!fipsMode || isFips());
    }

    public String getReflectionName() {
        return reflectionName;
    }

    public String getHummingbirdName() {
        return hummingbirdName;
    }

    @Override
    public String toString() {
        return name;
    }

    private final String name;
    private final boolean fips;
    private final String reflectionName;
    private final String hummingbirdName;
}
