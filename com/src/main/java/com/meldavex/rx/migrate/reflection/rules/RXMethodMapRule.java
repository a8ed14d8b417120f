/*
 * Rule that maps the connection method text from the configuration map to a ConnectionType, using
 * a fixed name table given to MappedObjectRule. validate runs the base checks and then fails,
 * naming the raw value, when no type was found. getConnectionType exposes the result afterwards.
 */
package com.meldavex.rx.migrate.reflection.rules;

import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.migrate.rules.MappedObjectRule;
import com.meldavex.rx.migrate.rules.ValidationException;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * This class is used to get a {@link com.meldavex.rx.identifiable.definition.ConnectionType } value from its String
 * representation.
 */
public class RXMethodMapRule<E extends RXMethodMapRule> extends MappedObjectRule<ConnectionType, E>
{
    /**
     * This is the only way to build the rule, because the constructor is private; each call builds
     * a fresh table.
     */
    public static RXMethodMapRule<RXMethodMapRule> create(
            @NotNull Map<String,String> map, @NotNull String key, @NotNull Object element,
            @NotNull String elementProperty)
    {
        return new RXMethodMapRule<RXMethodMapRule>(map, key, element, elementProperty, getMethodMap());
    }

    @NotNull private static Map<String, ConnectionType> getMethodMap()
    {
        Map<String, ConnectionType> methodMap = new HashMap<String, ConnectionType>();
        // Two names, SECURE SHELL and OPENSSH, both give SSH, so the table has six keys but five
        // distinct types.
        methodMap.put("REXEC", ConnectionType.REXEC);
        methodMap.put("RSH", ConnectionType.RSH);
        methodMap.put("RLOGIN", ConnectionType.RLOGIN);
        methodMap.put("TELNET", ConnectionType.TELNET);
        methodMap.put("SECURE SHELL", ConnectionType.SSH);
        methodMap.put("OPENSSH", ConnectionType.SSH);
        
        return methodMap;
    }

    private RXMethodMapRule(@NotNull Map<String,String> map, @NotNull String key, @NotNull Object element,
            @NotNull String elementProperty, @NotNull Map<String, ConnectionType> translationMap )
    {
        super(map, key, element, elementProperty, translationMap, ConnectionType.class);
    }

    /**
     * Null when no table entry matched; validate throws in that case.
     */
    public ConnectionType getConnectionType ()
    {
        return mappedObject;
    }

    @Override
    public void validate() throws ValidationException
    {
        super.validate();
        
        if (mappedObject != null)
            return;
        
        // value is the raw string held by the base class, so the message shows the text that found
        // no entry.
        throw new ValidationException("unsupported connection method: " + value);
    }

}
