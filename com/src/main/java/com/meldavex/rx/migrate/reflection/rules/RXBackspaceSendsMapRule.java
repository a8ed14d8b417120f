package com.meldavex.rx.migrate.reflection.rules;

import com.meldavex.rx.identifiable.definition.BackspaceSendsType;
import com.meldavex.rx.migrate.rules.MappedObjectRule;
import com.meldavex.rx.migrate.rules.ValidationException;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * RXBackspaceSendsMapRule
 */
public class RXBackspaceSendsMapRule<E extends RXBackspaceSendsMapRule>
        extends MappedObjectRule<BackspaceSendsType, E> {

    /**
     * Create new rule and return it.
     * @param map section data.
     * @param key the key string.
     * @param element the element on which to set the property.
     * @param property the property name.
     * @return the new rule.
     */
    public static RXBackspaceSendsMapRule<RXBackspaceSendsMapRule> create(@NotNull final Map<String, String> map,
                                                                          @NotNull final String key,
                                                                          @NotNull final Object element,
                                                                          @NotNull final String property) {
        // Each call builds a new translation map.
        return new RXBackspaceSendsMapRule<RXBackspaceSendsMapRule>(map, key, element, property, getMethodMap());
    }

    /**
     * Create the mappings from backspace sends ordinals values to BackspaceSendsType enum values.
     * @return a map for backspace sends ordinal values to BackspaceSendsType.
     */
    @NotNull
    private static Map<String, BackspaceSendsType> getMethodMap() {
        // The keys are the ordinal strings 0 to 2. Any other value leaves mappedObject null until
        // validate() runs.
        Map<String, BackspaceSendsType> methods = new HashMap<String, BackspaceSendsType>();
        methods.put("0", BackspaceSendsType.Backspace);
        methods.put("1", BackspaceSendsType.Delete);
        methods.put("2", BackspaceSendsType.ControlH);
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
    private RXBackspaceSendsMapRule(@NotNull final Map<String, String> map,
                                    @NotNull final String key,
                                    @NotNull final Object element,
                                    @NotNull final String property,
                                    @NotNull final Map<String, BackspaceSendsType> translationMap) {
        super(map, key, element, property, translationMap, BackspaceSendsType.class);
    }

    public BackspaceSendsType getBackspaceSendsType() {
        return mappedObject;
    }

    /**
     * super.validate() is not called, and nothing here throws. A missing key or an unmapped value
     * quietly becomes Backspace, the same result as "0".
     */
    public void validate() throws ValidationException {
        if (value == null || mappedObject == null) {
            mappedObject = BackspaceSendsType.Backspace;
        }
    }
}
