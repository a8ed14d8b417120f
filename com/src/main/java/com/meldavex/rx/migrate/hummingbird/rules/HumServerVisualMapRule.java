package com.meldavex.rx.migrate.hummingbird.rules;

import com.meldavex.rx.identifiable.definition.VisualType;
import com.meldavex.rx.migrate.rules.MappedObjectRule;
import com.meldavex.rx.migrate.rules.ValidationException;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Take the server visual property from the hummingbird file and convert it to the appropriate
 * VisualType in RxPlus.
 */
public class HumServerVisualMapRule<E extends HumServerVisualMapRule> extends MappedObjectRule<VisualType, E>
{
    HumServerVisualMapRule(@NotNull Map<String, String> map, @NotNull String key, @NotNull Object element, @NotNull String elementProperty, @NotNull Map<String, VisualType> translationMap)
    {
        super(map, key, element, elementProperty, translationMap, VisualType.class);
    }

    /**
     * Helper creation method used to have more concise generics.
     * @param map The hummingbird map.
     * @param key The key in the hummingbird map.
     * @param element The RxPlus element to which the converted property should be added.
     * @param elementProperty The name of the property on the RxPlus element.
     * @return A new HumServerVisualMapRule.
     * @see #HumServerVisualMapRule(Map, String, Object, String, Map)
     */
    public static HumServerVisualMapRule<HumServerVisualMapRule> create(@NotNull Map<String, String> map, @NotNull String key, @NotNull Object element, @NotNull String elementProperty)
    {
        return new HumServerVisualMapRule<HumServerVisualMapRule>(map, key, element, elementProperty, getMethodMap());
    }

    @NotNull
    private static Map<String, VisualType> getMethodMap()
    {
        // Only codes "0", "4" and "6" are listed. Any code that leaves mappedObject null falls
        // back to BestVisual in validate.
        Map<String, VisualType> methodMap = new HashMap<String, VisualType>();
        methodMap.put("0", VisualType.PseudoColor8BitDepth);
        methodMap.put("4", VisualType.TrueColor24BitDepth);
        methodMap.put("6", VisualType.BestVisual);
        return methodMap;
    }

    /**
     * super.validate is not called, so a missing or unknown visual never fails. The default is
     * only applied if this runs before the property is set.
     */
    @Override
    public void validate() throws ValidationException
    {
        if (mappedObject == null)
            mappedObject = VisualType.BestVisual;
    }
}
