package com.meldavex.rx.migrate.hummingbird.rules;

import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.migrate.rules.MappedObjectRule;
import com.meldavex.rx.migrate.rules.ValidationException;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Take the "Connect Method" property from the hummingbird file and convert it to the appropriate
 * ConnectionType in RxPlus.
 */
public class HumMethodMapRule<E extends HumMethodMapRule> extends MappedObjectRule<ConnectionType, E>
{
    HumMethodMapRule(@NotNull Map<String, String> map, @NotNull String key, @NotNull Object element, @NotNull String elementProperty, @NotNull Map<String, ConnectionType> translationMap)
    {
        super(map, key, element, elementProperty, translationMap, ConnectionType.class);
    }

    /**
     * Helper creation method used to have more concise generics.
     * @param map The hummingbird map.
     * @param key The key in the hummingbird map.
     * @param element The RxPlus element to which the converted property should be added.
     * @param elementProperty The name of the property on the RxPlus element.
     * @return A new HumMethodMapRule.
     * @see #HumMethodMapRule(Map, String, Object, String, Map)
     */
    public static HumMethodMapRule<HumMethodMapRule> create(@NotNull Map<String, String> map, @NotNull String key, @NotNull Object element, @NotNull String elementProperty)
    {
        return new HumMethodMapRule<HumMethodMapRule>(map, key, element, elementProperty, getMethodMap());
    }

    @NotNull
    private static Map<String, ConnectionType> getMethodMap()
    {
        // A new table is built for each rule, so no two rules share it. Codes with no entry here,
        // such as "2", "3" or "5", have no ConnectionType.
        Map<String, ConnectionType> methodMap = new HashMap<String, ConnectionType>();
        methodMap.put("0", ConnectionType.REXEC);
        methodMap.put("1", ConnectionType.RSH);
        methodMap.put("4", ConnectionType.RLOGIN);
        methodMap.put("6", ConnectionType.TELNET);
        methodMap.put("7", ConnectionType.SSH);
        return methodMap;
    }

    /**
     * Get the converted ConnectionType for the value found in the hummingbird key specified.
     * @return The converted connection type.
     */
    public ConnectionType getConnectionType()
    {
        return mappedObject;
    }

    /**
     * Perform normal MappedObjectRule conversion, then check for a hummingbird Kerberos Support setting.  If
     * Kerberos V5 support is set on a Telnet connection, the mapped connection type is cleared.
     */
    @Override
    public void convert()
    {
        super.convert();

        // Only a present connect method that mapped to Telnet is checked again. A missing key
        // skips the Kerberos lookup.
        if ((value != null) && (mappedObject == ConnectionType.TELNET))
        {
            String kerberos = map.get("Kerberos V5 Support");
            // Only the exact string "1" counts. Any other value, or no Kerberos key, keeps TELNET.
            if (kerberos != null && kerberos.equals("1"))
            {
                mappedObject = null;
            }
        }
    }

    /**
     * Check that this property was converted.
     * @throws ValidationException If the property was not set to a valid connection type.
     */
    @Override
    public void validate() throws ValidationException
    {
        super.validate();
        // Null here covers both an unmapped code and a Telnet connection that convert cleared for
        // Kerberos V5. Both are reported as unsupported.
        if (mappedObject == null)
            throw new ValidationException("unsupported connection method: " + value);
    }
}
