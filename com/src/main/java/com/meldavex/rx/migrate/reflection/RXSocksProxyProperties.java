/*
 * Builds a new SOCKS proxy definition, with a random UUID, from a registry property map. execute
 * fills the required host, the port (default 1080), the user (default ""), and the proxy type,
 * mapping "4" and "5" to SOCKS4 and SOCKS5; it then names the proxy host:port.
 * getProxyConfigElement returns this same element, so execute must run first for it to be filled.
 */
package com.meldavex.rx.migrate.reflection;

import com.meldavex.rx.identifiable.definition.SocksProxyConfigElement;
import com.meldavex.rx.identifiable.definition.SocksProxyType;
import com.meldavex.rx.migrate.rules.MappedObjectRule;
import com.meldavex.rx.migrate.rules.RuleConverter;
import com.meldavex.rx.migrate.rules.RuleFactory;
import com.meldavex.rx.migrate.rules.ValidationException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class RXSocksProxyProperties extends RuleConverter {

    private final @NotNull Map<String, String> propertyMap;
    private final @NotNull SocksProxyConfigElement element;
    private final @NotNull RuleFactory factory;
    private final @NotNull Map<String, SocksProxyType> proxyTypeMap = new HashMap<String, SocksProxyType>() {{ put("4", SocksProxyType.SOCKS4); put("5", SocksProxyType.SOCKS5); }};

    public RXSocksProxyProperties(@NotNull Map<String, String> propertyMap) {
        super();
        this.propertyMap = propertyMap;
        this.element = new SocksProxyConfigElement();
        this.element.setId(UUID.randomUUID());
        this.factory = new RuleFactory(propertyMap, element);
    }

    @Override
    public void execute() throws ValidationException {
        factory.executeRequiredStringRule("Proxy Address", "setHost");
        factory.executeOptionalIntegerRule("Proxy Port", "setPort", 1080);
        factory.executeDefaultStringRule("Proxy User", "setUser", "");
        new MappedObjectRule<>(propertyMap, "Protocol Version", element, "setProxyType", proxyTypeMap, SocksProxyType.class).execute();
        // Set last so it uses the final host and port, e.g. host "gw" with no port gives
        // "gw:1080".
        element.setName(element.getHost() + ":" + element.getPort());
    }

    public @NotNull SocksProxyConfigElement getProxyConfigElement() {
        return this.element;
    }
}
