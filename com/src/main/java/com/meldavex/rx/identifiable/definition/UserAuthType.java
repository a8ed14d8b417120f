/*
 * Lists the SSH user-authentication methods. Each constant carries its protocol method name plus a
 * reflectionName and a hummingbirdName, and has its own XML value. The static lookups each build a
 * new map from one of those names back to the constant, and getDefaultList gives the preferred
 * order. isEnabledByDefault decides which methods are on when no choice has been made.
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
 * @exclude
 */
@XmlEnum
@XmlType(name = "user-auth-type")
public enum UserAuthType implements AlgorithmType<UserAuthType>
{
    @XmlEnumValue("public-key")
    PUBLIC_KEY("publickey", "RSAAuthentication", "1"),

    @XmlEnumValue("keyboard-interactive")
    KEYBOARD_INTERACTIVE("keyboard-interactive", "KbdInteractiveAuthentication", "3"),

    @XmlEnumValue("password")
    PASSWORD("password", "PasswordAuthentication", "0"),

    @XmlEnumValue("gssapi")
    GSSAPI("gssapi-with-mic", "GssapiAuthentication", "");

    private final String name;
    private final String reflectionName;
    private final String hummingbirdName;

    /**
     * Returns a new fixed-size list on each call, with GSSAPI first and PASSWORD last; adding or
     * removing elements throws, but elements may be replaced.
     */
    public static List<UserAuthType> getDefaultList()
    {
        return Arrays.asList(GSSAPI, PUBLIC_KEY, KEYBOARD_INTERACTIVE, PASSWORD);
    }

    public static Map<String, UserAuthType> getAlgorithmNames()
    {
        // Builds a new map on each call; every constant passes the null check, because each
        // constructor argument is a non-null literal, so all four are keyed.
        Map<String, UserAuthType> algorithmNames = new HashMap<String, UserAuthType>();
        for (UserAuthType type : UserAuthType.values())
        {
            if (type.getName() != null)
            {
                algorithmNames.put(type.getName(), type);
            }
        }

        return algorithmNames;
    }

    public static Map<String, UserAuthType> getReflectionNames()
    {
        Map<String, UserAuthType> algorithmNames = new HashMap<String, UserAuthType>();
        for (UserAuthType type : UserAuthType.values())
        {
            if (type.getReflectionName() != null)
            {
                algorithmNames.put(type.getReflectionName(), type);
            }
        }

        return algorithmNames;
    }

    public static Map<String, UserAuthType> getHummingbirdNames()
    {
        Map<String, UserAuthType> algorithmNames = new HashMap<String, UserAuthType>();
        for (UserAuthType type : UserAuthType.values())
        {
            if (type.getHummingbirdName() != null)
            {
                algorithmNames.put(type.getHummingbirdName(), type);
            }
        }

        return algorithmNames;
    }

    UserAuthType(String name, String reflectionName, String hummingbirdName)
    {
        this.name = name;
        this.reflectionName = reflectionName;
        this.hummingbirdName = hummingbirdName;
    }

    @Override public @NotNull UserAuthType getEnumValue()
    {
        // Refers to the constant itself, letting AlgorithmType users get back the enum value.
        return UserAuthType.this;
    }

    @Override public String getName()
    {
        return name;
    }

    @Override public boolean isFips()
    {
        return true;
    }

    public boolean isEnabledByDefault(boolean fipsEnabled)
    {
        // isFips always returns true here, so only GSSAPI is off by default. For example, PASSWORD
        // with FIPS on gives true && (false || true), which is true, and GSSAPI is false whatever
        // the flag.
        return this != GSSAPI && (!fipsEnabled || isFips());
    }

    public String getReflectionName()
    {
        return reflectionName;
    }

    public String getHummingbirdName()
    {
        return hummingbirdName;
    }

    @Override public String toString()
    {
        // Prints the protocol method name, not the constant's name; for example, PUBLIC_KEY prints
        // "publickey".
        return name;
    }
}
