/*
 * Fills a newly created XDMCPConfigElement from a property map by reading Host, Timeout,
 * BroadcastAddressMask, Description and Method in turn, through a factory bound to that element
 * and a method-mapping rule.
 */
package com.meldavex.rx.migrate.reflection;

import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.migrate.reflection.rules.RXXDMCPMethodMapRule;
import com.meldavex.rx.migrate.rules.AssignmentException;
import com.meldavex.rx.migrate.rules.RuleConverter;
import com.meldavex.rx.migrate.rules.RuleFactory;
import com.meldavex.rx.migrate.rules.ValidationException;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class XDMCPConnectionProperties extends RuleConverter
{
    @NotNull private final Map<String, String> propertyMap;
    @NotNull private final XDMCPConfigElement xdmcpConfigElement;

    public XDMCPConnectionProperties(Map<String, String> propertyMap)
    {
        this.propertyMap = propertyMap;
        // Created once per instance; the getter returns this same object, so the values appear
        // there once execute has run.
        this.xdmcpConfigElement = XDMCPConfigElement.create();
    }

    @NotNull
    public XDMCPConfigElement getXdmcpConfigElement()
    {
        return xdmcpConfigElement;
    }
    
    @Override
    public void execute() throws ValidationException, AssignmentException
    {
        // A new factory is built on each call, but it is always bound to the same element, so
        // repeated calls write into one shared XDMCPConfigElement.
        RuleFactory xf = new RuleFactory(propertyMap, xdmcpConfigElement);
        xf.getDefaultStringRule("Host", "setXdmcpHost", "").execute();
        xf.executeOptionalIntegerRule("Timeout", "setXdmcpTimeout", 15);
        xf.getDefaultStringRule("BroadcastAddressMask", "setXdmcpBroadcastAddress",
                                "255.255.255.255").execute();
        // The default here is the name the element already holds from create(), not a fixed
        // literal like the Host and broadcast-mask defaults.
        xf.getDefaultStringRule("Description", "setName", xdmcpConfigElement.getName()).execute();
        RXXDMCPMethodMapRule.create(propertyMap, "Method", xdmcpConfigElement, "setXdmcpType").execute();
    }
}
