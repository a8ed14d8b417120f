package com.meldavex.rx.migrate.reflection.rules;

import com.meldavex.rx.identifiable.definition.BlackAndWhitePixel;
import com.meldavex.rx.migrate.rules.MappedObjectRule;
import com.meldavex.rx.migrate.rules.ValidationException;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * RXBlackAndWhitePixelTypeMapRule
 */
public class RXBlackAndWhitePixelTypeMapRule<E extends RXBlackAndWhitePixelTypeMapRule>
        extends MappedObjectRule<BlackAndWhitePixel, E> {

    /**
     * Create new rule and return it.
     * @param map section data.
     * @param key the key string.
     * @param element the element on which to set the property.
     * @param property the property name.
     * @return the new rule.
     */
    public static RXBlackAndWhitePixelTypeMapRule<RXBlackAndWhitePixelTypeMapRule> create(@NotNull final Map<String, String> map,
                                                                                          @NotNull final String key,
                                                                                          @NotNull final Object element,
                                                                                          @NotNull final String property) {
        // Each call builds a new translation map.
        return new RXBlackAndWhitePixelTypeMapRule<RXBlackAndWhitePixelTypeMapRule>(
                map, key, element, property, getPixelTypeMap());
    }

    /**
     * This creates a map for black-and-white pixel type translation.
     * @return the new map.
     */
    @NotNull
    private static Map<String, BlackAndWhitePixel> getPixelTypeMap() {
        Map<String, BlackAndWhitePixel> methods = new HashMap<String, BlackAndWhitePixel>();
        // Note the pairing: "0" gives BLACK1_WHITE0 and "1" gives BLACK0_WHITE1.
        methods.put("0", BlackAndWhitePixel.BLACK1_WHITE0);
        methods.put("1", BlackAndWhitePixel.BLACK0_WHITE1);
        return methods;
    }

    /**
     * Constructor
     * @param map the section data map
     * @param key the key to use for this object
     * @param element the element we're using
     * @param property the property we're setting
     * @param translationMap the translation map
     */
    private RXBlackAndWhitePixelTypeMapRule(@NotNull final Map<String, String> map,
                                            @NotNull final String key,
                                            @NotNull final Object element,
                                            @NotNull final String property,
                                            @NotNull final Map<String, BlackAndWhitePixel> translationMap) {
        super(map, key, element, property, translationMap, BlackAndWhitePixel.class);
    }


    /**
     * super.validate() is not called, and only mappedObject is checked. A missing or unmapped
     * value becomes BLACK0_WHITE1, so after validation it cannot be told apart from an explicit
     * "1".
     */
    public void validate() throws ValidationException {
        if (mappedObject == null) {
            mappedObject = BlackAndWhitePixel.BLACK0_WHITE1;
        }
    }
}
