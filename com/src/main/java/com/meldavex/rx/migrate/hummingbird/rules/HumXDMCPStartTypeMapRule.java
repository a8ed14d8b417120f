package com.meldavex.rx.migrate.hummingbird.rules;

import com.meldavex.rx.identifiable.definition.XDMCPType;
import com.meldavex.rx.migrate.rules.AssignmentException;
import com.meldavex.rx.migrate.rules.MappedObjectRule;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Maps hummingbird XDMCP start codes "0" to "4" to XDMCPType. A code with no entry is skipped on
 * assignment rather than written as null.
 */
public class HumXDMCPStartTypeMapRule<E extends HumXDMCPStartTypeMapRule> extends MappedObjectRule<XDMCPType, E>
{
    HumXDMCPStartTypeMapRule(@NotNull Map<String, String> map, @NotNull String key, @NotNull Object element, @NotNull String elementProperty, @NotNull Map<String, XDMCPType> translationMap)
    {
        super(map, key, element, elementProperty, translationMap, XDMCPType.class);
    }

    /**
     * Helper creation method used to have more concise generics.
     * @param map The hummingbird map.
     * @param key The key in the hummingbird map.
     * @param element The RxPlus element to which the converted property should be added.
     * @param elementProperty The name of the property on the RxPlus element.
     * @return A new HumXDMCPStartTypeMapRule.
     * @see #HumXDMCPStartTypeMapRule(Map, String, Object, String, Map)
     */
    public static HumXDMCPStartTypeMapRule create(@NotNull Map<String, String> map, @NotNull String key, @NotNull Object element, @NotNull String elementProperty)
    {
        return new HumXDMCPStartTypeMapRule<HumXDMCPStartTypeMapRule>(map, key, element, elementProperty, getActionTypeMap());
    }

    /**
     * The mapped object can be null to indicate a value that is not supported.
     * If we do not have a mapped object then the property is not set.
     * @throws AssignmentException If the property cannot be set.
     */
    @Override
    public void setProperty() throws AssignmentException
    {
        // Skipping the call keeps whatever value the element property already holds.
        if (mappedObject != null)
            super.setProperty();
    }

    @NotNull
    private static Map<String, XDMCPType> getActionTypeMap()
    {
        // Both "0" and "1" map to NONE. Codes outside "0" to "4" have no entry.
        Map<String, XDMCPType> actionTypeMap = new HashMap<String, XDMCPType>();
        actionTypeMap.put("0", XDMCPType.NONE);
        actionTypeMap.put("1", XDMCPType.NONE);
        actionTypeMap.put("2", XDMCPType.DIRECT);
        actionTypeMap.put("3", XDMCPType.BROADCAST);
        actionTypeMap.put("4", XDMCPType.INDIRECT);
        return actionTypeMap;
    }
}
