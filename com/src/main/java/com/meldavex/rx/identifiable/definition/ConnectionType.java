package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * An enumeration that identifies the actual network connection type, such as Telnet, Rexec, SSH, etc.
 */
@XmlType(name = "connection-type")
@XmlEnum
public enum ConnectionType {
    /**
     * A Server that provides Telnet access.
     */
    @XmlEnumValue("telnet")
    TELNET("Telnet", false),
    /**
     * A Server that provides RExec access.
     */
    @XmlEnumValue("rexec")
    REXEC("Rexec", false),
    /**
     * A Server that provides RLogin access.
     */
    @XmlEnumValue("rlogin")
    RLOGIN("Rlogin", false),
    /**
     * A Server that provides RSh access.
     */
    @XmlEnumValue("rsh")
    RSH("Rsh", false),
    /**
     * A Server that provides SSH access.
     */
    @XmlEnumValue("ssh")
    SSH("Secure Shell", true),
    /**
     * A Server that launches commands locally.
     */
    @XmlEnumValue("exec")
    LOCAL_EXEC("Local Exec", true);

    /**
     * This is a display label and differs from the XML value, for example "Secure Shell" against
     * "ssh". Do not use it for serialization.
     */
    private final String name;
    private final boolean fips;

    private ConnectionType(String name, boolean fips) {
        this.name = name;
        // Only SSH and LOCAL_EXEC are marked as FIPS.
        this.fips = fips;
    }

    /**
     * @return The display name of this element, such as Telnet, Local Exec, etc.
     */
    public String getName() {
        return name;
    }

    /**
     * @return Whether this connection type is certified for Fips purposes.
     */
    public boolean isFips() {
        return fips;
    }
}
