/*
 * Rule that maps a numeric visual code from the configuration map to a VisualType, using a fixed
 * table handed to MappedObjectRule. validate falls back to BestVisual when nothing matched, and
 * getVisualType returns the result.
 */
package com.meldavex.rx.migrate.reflection.rules;

import com.meldavex.rx.identifiable.definition.VisualType;
import com.meldavex.rx.migrate.rules.MappedObjectRule;
import com.meldavex.rx.migrate.rules.ValidationException;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * This class is used to get a {@link VisualType } value from its String
 * representation.
 */
public class RXVisualTypeMapRule<E extends RXVisualTypeMapRule> extends MappedObjectRule<VisualType, E>
{
    public static RXVisualTypeMapRule<RXVisualTypeMapRule> create(
            @NotNull Map<String,String> map, @NotNull String key, @NotNull Object element,
            @NotNull String elementProperty)
    {
        // This is the only way to build the rule, because the constructor is private.
        return new RXVisualTypeMapRule<RXVisualTypeMapRule>(map, key, element, elementProperty, getVisualTypeMap());
    }

    @NotNull private static Map<String, VisualType> getVisualTypeMap()
    {
        // Code 3 gives 8-bit PseudoColor and code 4 gives 24-bit TrueColor; both spellings of the
        // all-ones value give BestVisual.
        Map<String, VisualType> methodMap = new HashMap<String, VisualType>();
        methodMap.put("3", VisualType.PseudoColor8BitDepth);
        methodMap.put("4", VisualType.TrueColor24BitDepth);
        methodMap.put("4294967295", VisualType.BestVisual);
        // -1 is 4294967295 read as a signed 32-bit int.
        methodMap.put("-1", VisualType.BestVisual);

        return methodMap;
    }

    private RXVisualTypeMapRule(@NotNull Map<String,String> map, @NotNull String key, @NotNull Object element,
            @NotNull String elementProperty, @NotNull Map<String, VisualType> translationMap )
    {
        super(map, key, element, elementProperty, translationMap, VisualType.class);
    }

    public VisualType getVisualType()
    {
        return mappedObject;
    }

    /**
     * Sets a default value to Best Visual if mappedObject was not assigned a value.
     */
    @Override
    public void validate() throws ValidationException
    {
        // Like RXCutBufferMapRule, this method does not call super.validate and never throws, so
        // an unknown code still yields BestVisual.
        if (mappedObject == null)
            mappedObject = VisualType.BestVisual;
    }
}
