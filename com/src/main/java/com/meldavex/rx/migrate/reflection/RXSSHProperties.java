/*
 * Turns the key/value pairs of one Reflection X SSH scheme into settings on an SshConfigElement,
 * using a RuleFactory bound to the same map and element. execute applies scalar options first,
 * then maps the comma-separated algorithm lists into the element's lists, then sets each user-auth
 * method's enabled flag, and finally links the shared SOCKS proxy. The per-method loop depends on
 * the PreferredAuthentications mapping having already filled the user-auth list, so the order of
 * steps in execute matters.
 */
package com.meldavex.rx.migrate.reflection;

import com.meldavex.rx.identifiable.definition.CipherElement;
import com.meldavex.rx.identifiable.definition.CipherType;
import com.meldavex.rx.identifiable.definition.DefinitionRefElement;
import com.meldavex.rx.identifiable.definition.HostAuthElement;
import com.meldavex.rx.identifiable.definition.HostAuthType;
import com.meldavex.rx.identifiable.definition.KexElement;
import com.meldavex.rx.identifiable.definition.KexType;
import com.meldavex.rx.identifiable.definition.MacElement;
import com.meldavex.rx.identifiable.definition.MacType;
import com.meldavex.rx.identifiable.definition.SocksProxyConfigElement;
import com.meldavex.rx.identifiable.definition.SshConfigElement;
import com.meldavex.rx.identifiable.definition.UserAuthElement;
import com.meldavex.rx.identifiable.definition.UserAuthType;
import com.meldavex.rx.migrate.rules.OptionalBooleanRule;
import com.meldavex.rx.migrate.rules.RuleConverter;
import com.meldavex.rx.migrate.rules.RuleFactory;
import com.meldavex.rx.migrate.rules.ValidationException;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class RXSSHProperties extends RuleConverter {

    private final @NotNull Map<String, String> propertyMap;
    private final @NotNull SshConfigElement sshConfigElement;
    private final @NotNull RuleFactory factory;
    private final SocksProxyConfigElement defaultProxyElement;


    public RXSSHProperties(@NotNull Map<String, String> propertyMap, @NotNull SshConfigElement sshConfigElement, SocksProxyConfigElement defaultProxyElement) {
        super();
        this.propertyMap = propertyMap;
        this.sshConfigElement = sshConfigElement;
        this.defaultProxyElement = defaultProxyElement;
        this.factory = new RuleFactory(propertyMap, sshConfigElement);
    }

    @Override
    public void execute() throws ValidationException {
        // An absent Port key leaves the standard SSH port 22.
        factory.executeOptionalIntegerRule("Port", "setPort", 22);
        // Each boolean rule passes a default and the property value that the per-method loop below
        // calls the opposite value: compression stays off unless the scheme says "yes", and X11
        // tunnelling stays on unless it says "no".
        factory.executeOptionalBooleanRule("Compression", "setCompress", false, "yes");
        factory.executeOptionalBooleanRule("ForwardX11ReflectionX", "setTunnelX11", true, "no");
        // Both rules call setTunnelX11, and this one runs second, so its result wins; the
        // containsKey guard keeps an absent UnsecuredX11 from resetting the value just set to the
        // rule's default.
        if(propertyMap.containsKey("UnsecuredX11")) {
            factory.executeOptionalBooleanRule("UnsecuredX11", "setTunnelX11", true, "yes");
        }
        // Only LogLevel QUIET is singled out; any other level leaves quiet mode at its default of
        // false.
        factory.executeOptionalBooleanRule("LogLevel", "setQuietMode", false, "QUIET");
        // Splits PreferredAuthentications on commas and maps the four accepted names into
        // UserAuthElement entries of the element's list, with UserAuthType.getDefaultList() passed
        // as the default.
        factory.executeListMappingRule(",", new String[]{"PreferredAuthentications"},
            new String[]{ "gssapi-with-mic", "publickey", "keyboard-interactive", "password"},
                UserAuthType.getDefaultList(), UserAuthType.getAlgorithmNames(), UserAuthElement.class, sshConfigElement.getUserAuthMethods());
        // Runs after the mapping above so it sees the elements it created; each method's own
        // enable key is named by its Reflection name, and the opposite value is "no" for a method
        // enabled by default and "yes" otherwise.
        for(UserAuthElement element : sshConfigElement.getUserAuthMethods()) {
            UserAuthType algorithm = element.getAlgorithm();
            boolean enabledByDefault = algorithm.isEnabledByDefault(false);
            String oppositeValueExpression = enabledByDefault ? "no" : "yes";
            new OptionalBooleanRule<>(propertyMap, algorithm.getReflectionName(), element, "setEnabled", enabledByDefault, oppositeValueExpression).execute();
        }
        factory.executeListMappingRule(",", new String[]{"Ciphers"},
                new String[] {"aes128-cbc", "aes128-ctr", "aes192-cbc", "aes192-ctr", "aes256-cbc", "aes256-ctr", "arcfour", "blowfish-cbc", "blowfish-ctr", "3des-cbc", "3des-ctr"},
                CipherType.getDefaultList(),
                CipherType.getReflectionNames(),
                CipherElement.class, sshConfigElement.getCipherAlgorithms());
        factory.executeListMappingRule(",", new String[]{"Macs"},
                new String[] { "hmac-md5", "hmac-md5-96", "hmac-sha1", "hmac-sha1-96", "hmac-ripemd160", "hmac-sha256", "hmac-sha512"},
                MacType.getDefaultList(),
                MacType.getReflectionNames(),
                MacElement.class, sshConfigElement.getMacAlgorithms());
        factory.executeListMappingRule(",", new String[]{"KexAlgorithms"},
                new String[] { KexType.DIFFIE_HELLMAN_GROUP_EXCHANGE_SHA256.getReflectionName(), KexType.DIFFIE_HELLMAN_GROUP_EXCHANGE_SHA1.getReflectionName(), KexType.DIFFIE_HELLMAN_GROUP1_SHA1.getReflectionName(), KexType.DIFFIE_HELLMAN_GROUP14_SHA1.getReflectionName() },
                KexType.getDefaultList(),
                KexType.getReflectionNames(),
                KexElement.class, sshConfigElement.getKexAlgorithms());
        factory.executeListMappingRule(",", new String[]{"HostKeyAlgorithms"},
                new String[] { HostAuthType.SSH_PUBLIC_KEY.getReflectionName(), HostAuthType.X509_CERTIFICATE.getReflectionName() },
                HostAuthType.getDefaultList(),
                HostAuthType.getReflectionNames(), HostAuthElement.class, sshConfigElement.getHostAuthMethods());
        // Only the exact, case-sensitive value "SOCKS" links a proxy; any other Proxy value is
        // ignored here.
        if(propertyMap.containsKey("Proxy") && propertyMap.get("Proxy").equals("SOCKS")) {
            if(defaultProxyElement == null) {
                throw new ValidationException("SSH configuration calls for SOCKS proxy, but none was found in the registry");
            }
            // The SSH config stores a reference built from the proxy's id and name, not the proxy
            // element itself.
            DefinitionRefElement defaultSocksProxyRef = new DefinitionRefElement(defaultProxyElement.getId(), defaultProxyElement.getName());
            sshConfigElement.setSocksProxyRef(defaultSocksProxyRef);
        }
    }
}
