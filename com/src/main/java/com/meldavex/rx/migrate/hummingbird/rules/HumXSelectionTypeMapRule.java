/*
 * Binds a stored X selection code to an XSelectionType through MappedObjectRule. The lookup map is
 * keyed by each enum constant's ordinal as a string, so the code-to-type mapping follows the
 * declaration order of XSelectionType, and reordering its constants changes how stored codes
 * migrate. setProperty passes to the superclass only when the lookup produced a type.
 */
package com.meldavex.rx.migrate.hummingbird.rules;

import com.meldavex.rx.identifiable.definition.XSelectionType;
import com.meldavex.rx.migrate.rules.AssignmentException;
import com.meldavex.rx.migrate.rules.MappedObjectRule;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Maps the hummingbird X selection code to the XSelectionType the clipboard is bound to: "0" to
 * "2" are PRIMARY, SECONDARY and CLIPBOARD, "3" to "10" the cut buffers 0 to 7. A code with no
 * entry leaves the property as it is.
 */
public class HumXSelectionTypeMapRule<E extends HumXSelectionTypeMapRule> extends MappedObjectRule<XSelectionType, E>
{
    /**
     * Package-private, so code outside this package builds the rule through create, which supplies
     * the selection map.
     */
    HumXSelectionTypeMapRule(@NotNull Map<String, String> map, @NotNull String key, @NotNull Object element, @NotNull String elementProperty, @NotNull Map<String, XSelectionType> translationMap)
    {
        super(map, key, element, elementProperty, translationMap, XSelectionType.class);
    }

    /**
     * Helper creation method used to have more concise generics.
     * @param map The hummingbird map.
     * @param key The key in the hummingbird map.
     * @param element The RxPlus element to which the converted property should be added.
     * @param elementProperty The name of the property on the RxPlus element.
     * @return A new HumXSelectionTypeMapRule.
     */
    public static HumXSelectionTypeMapRule<HumXSelectionTypeMapRule> create(@NotNull Map<String, String> map, @NotNull String key, @NotNull Object element, @NotNull String elementProperty)
    {
        // Every call builds a fresh selection map, so rules never share one.
        return new HumXSelectionTypeMapRule<HumXSelectionTypeMapRule>(map, key, element, elementProperty, getSelectionMap());
    }

    @Override
    public void setProperty() throws AssignmentException
    {
        // Without this guard, a null mapped object would reach the superclass setter.
        if (mappedObject != null)
            super.setProperty();
    }

    @NotNull
    private static Map<String, XSelectionType> getSelectionMap()
    {
        Map<String, XSelectionType> selectionMap = new HashMap<String, XSelectionType>();
        for (XSelectionType type : XSelectionType.values())
        {
            // Keys are plain decimal ordinals such as "0" or "7", so a stored code like "07" or "
            // 7" finds no entry.
            selectionMap.put(String.valueOf(type.ordinal()), type);
        }
        return selectionMap;
    }
}
