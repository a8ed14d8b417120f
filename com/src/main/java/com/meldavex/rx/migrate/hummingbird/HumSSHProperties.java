/*
 * Copies SSH connection settings from a flat key-to-text property map onto an SshConfigElement
 * through a RuleFactory bound to that element. execute() first handles the port and X11
 * tunnelling, then runs one list-mapping rule per algorithm family: user authentication, ciphers,
 * MACs and key exchange. Each of these rules writes into the matching list that the element
 * already owns. The map and element are fixed at construction, so every execute() call targets the
 * same element.
 */
package com.meldavex.rx.migrate.hummingbird;

import com.meldavex.rx.identifiable.definition.CipherElement;
import com.meldavex.rx.identifiable.definition.CipherType;
import com.meldavex.rx.identifiable.definition.KexElement;
import com.meldavex.rx.identifiable.definition.KexType;
import com.meldavex.rx.identifiable.definition.MacElement;
import com.meldavex.rx.identifiable.definition.MacType;
import com.meldavex.rx.identifiable.definition.SshConfigElement;
import com.meldavex.rx.identifiable.definition.UserAuthElement;
import com.meldavex.rx.identifiable.definition.UserAuthType;
import com.meldavex.rx.migrate.rules.RuleConverter;
import com.meldavex.rx.migrate.rules.RuleFactory;
import com.meldavex.rx.migrate.rules.ValidationException;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class HumSSHProperties extends RuleConverter
{
    @NotNull
    private final Map<String, String> propertyMap;
    @NotNull
    private final SshConfigElement sshConfigElement;

    public HumSSHProperties( final @NotNull Map<String, String> propertyMap, final @NotNull SshConfigElement sshConfigElement )
    {
        this.propertyMap = propertyMap;
        this.sshConfigElement = sshConfigElement;
    }


    @Override
    public void execute() throws ValidationException
    {
        // The factory is built per call and bound to sshConfigElement, so every setter name passed
        // below is invoked on that element.
        RuleFactory factory = new RuleFactory(propertyMap, sshConfigElement);

        // The key and setter name come first, and 22 is the default argument, the standard SSH
        // port.
        factory.executeOptionalIntegerRule("IP Port","setPort", 22);
        // 'On' is the comparison text passed for this key, where the server converter passes '1',
        // '0' or '!0' for its flags.
        factory.executeOptionalBooleanRule("Tunnel X11", "setTunnelX11", false, "On");
        // Each list rule gets a single-space string, then the selected-list key before the
        // default-order key, a fallback array, the type's default list and its Hummingbird name
        // table, the element class to build, and the live destination list taken from the element.
        // The authentication fallback here is the single entry '0'.
        factory.executeListMappingRule(" ",
                                        new String[]{"Selected Authentication List", "Default Order Authentication List"},
                                        new String[]{"0"},
                                        UserAuthType.getDefaultList(),
                                        UserAuthType.getHummingbirdNames(),
                                        UserAuthElement.class,
                                        sshConfigElement.getUserAuthMethods());

        factory.executeListMappingRule(" ",
                                        new String[]{"Selected Encryption Algorithm List", "Default Order Encryption Algorithm List"},
                                        new String[]{"AES128-CBC", "3DES-CBC", "Blowfish-CBC", "AES192-CBC", "AES256-CBC"},
                                        CipherType.getDefaultList(),
                                        CipherType.getHummingbirdNames(),
                                        CipherElement.class,
                                        sshConfigElement.getCipherAlgorithms());

        factory.executeListMappingRule(" ",
                                        new String[]{"Selected MAC Algorithm List", "Default Order MAC Algorithm List"},
                                        new String[]{"HMAC-SHA1", "HMAC-SHA1-96", "HMAC-MD5", "HMAC-MD5-96"},
                                        MacType.getDefaultList(),
                                        MacType.getHummingbirdNames(),
                                        MacElement.class,
                                        sshConfigElement.getMacAlgorithms());

        // Unlike the literal arrays above, the KEX fallback is built from the Hummingbird names of
        // KexType constants, so it follows that enum's naming.
        factory.executeListMappingRule(" ",
                                        new String[]{"Selected KEX Algorithm List", "Default Order KEX Algorithm List"},
                                        new String[]{KexType.DIFFIE_HELLMAN_GROUP_EXCHANGE_SHA256.getHummingbirdName(),
                                                            KexType.DIFFIE_HELLMAN_GROUP_EXCHANGE_SHA1.getHummingbirdName(),
                                                            KexType.DIFFIE_HELLMAN_GROUP1_SHA1.getHummingbirdName(),
                                                            KexType.DIFFIE_HELLMAN_GROUP14_SHA1.getHummingbirdName()},
                                        KexType.getDefaultList(),
                                        KexType.getHummingbirdNames(),
                                        KexElement.class,
                                        sshConfigElement.getKexAlgorithms());
    }
}
