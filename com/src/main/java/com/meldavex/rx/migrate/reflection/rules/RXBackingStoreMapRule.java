package com.meldavex.rx.migrate.reflection.rules;

import com.meldavex.rx.identifiable.definition.BackingStoreType;
import com.meldavex.rx.migrate.rules.MappedObjectRule;
import com.meldavex.rx.migrate.rules.RuleFactory;
import com.meldavex.rx.migrate.rules.ValidationException;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * RXBackingStoreMapRule
 *
 * Interface: unconverted data consists of BackingStore and SaveUnders values.
 *
 * If an invalid or missing or non-numeric value is used for BackingStore,
 * 1 is assumed.  Any nonzero value of SaveUnders causes _Unders.  Therefore,
 * the following mapping is used:
 * -----------------
 * RX BackingStore  RX SaveUnders   Classic Interface
 * --------------   -------------   -------
 * 0                (Anything)      No buffering of screen cells.
 * 1                0               Save screen cell values in buffer as requested by API.
 * 1                1               Save screen cell values in buffer as requested by API. (_Unders)
 * 2                0               Save entire screen in buffer.
 * 2                1               Save entire screen in buffer. (_Unders)
 * -----------------
 */
public class RXBackingStoreMapRule<E extends RXBackingStoreMapRule>
        extends MappedObjectRule<BackingStoreType, E> {

    /**
     * Create new rule and return it.
     * @param map section data.
     * @param element the element on which to set the property.
     * @param propertyName the property name.
     * @return the new rule.
     * @throws IllegalArgumentException if any parameter is null.
     */
    public static RXBackingStoreMapRule<RXBackingStoreMapRule> create(@NotNull final Map<String, String> map,
                                                                     @NotNull final Object element,
                                                                     @NotNull final String propertyName) {
        // Each call builds a new translation map, so rules never share one.
        return new RXBackingStoreMapRule<RXBackingStoreMapRule>(map, element, propertyName, getBackingStoreMap());
    }

    /**
     * Create the mappings from backing store pair values to BackingStoreType enum values.
     * @return a map for backing store pair values to BackingStoreType.
     */
    @NotNull
    private static Map<String, BackingStoreType> getBackingStoreMap() {
        // Keys "0" to "4" are the codes convert() builds from the two settings, not raw
        // BackingStore values. "3" and "4" are reachable only through BackingStore 2.
        Map<String, BackingStoreType> methods = new HashMap<String, BackingStoreType>();
        methods.put("0", BackingStoreType.Disabled);
        methods.put("1", BackingStoreType.ByRequest);
        methods.put("2", BackingStoreType.ByRequestWithUnders);
        methods.put("3", BackingStoreType.WhenMapped);
        methods.put("4", BackingStoreType.WhenMappedWithUnders);
        return methods;
    }

    /**
     * Constructor
     * @param map the section data map
     * @param element the element we're using
     * @param propertyName the property we're setting
     * @param translationMap the translation map
     * @throws IllegalArgumentException if any parameter is null
     */
    private RXBackingStoreMapRule(@NotNull final Map<String, String> map,
                                  @NotNull final Object element,
                                  @NotNull final String propertyName,
                                  @NotNull final Map<String, BackingStoreType> translationMap) {
        // The key is empty because convert() reads BackingStore and SaveUnders itself through
        // RuleFactory.
        super(map, "", element, propertyName, translationMap, BackingStoreType.class);
    }

    public BackingStoreType getBackingStoreType() {
        return mappedObject;
    }

    /**
     * Read BackingStore and SaveUnders settings and translate it to a value.
     */
    public void convert() {
        assert element != null;
        RuleFactory ruleFactory = new RuleFactory(map, element);
        // This default applies to both settings, so a missing SaveUnders counts as unders. For
        // example, BackingStore=1 with no SaveUnders gives "2", ByRequestWithUnders.
        final int DEFAULT_VALUE = 1;
        int backingStore;
        // Get BackingStore from Reflection
        try {
            backingStore = ruleFactory.getOptionalIntegerRule(
                    "BackingStore", null, DEFAULT_VALUE).execute().getValue();
        }
        catch (ValidationException ignore) {
            // If the value fails validation, the default is used instead of passing the exception
            // on.
            backingStore = DEFAULT_VALUE;
        }

        // Get SaveUnders from Reflection
        int saveUnders;
        try {
            saveUnders = ruleFactory.getOptionalIntegerRule(
                    "SaveUnders", null, DEFAULT_VALUE).execute().getValue();
        }
        catch (ValidationException ignore) {
            saveUnders = DEFAULT_VALUE;
        }

        // Translate to string value that will be looked up in the translationMap.
        switch (backingStore) {
            case 0:
                value = "0";    // Disabled
                break;
            case 1:
                // Any nonzero SaveUnders selects the unders variant, so SaveUnders=5 gives "2".
                value = (saveUnders == 0) ? "1" : "2";  // ByRequest or ByRequestWithUnders
                break;
            case 2:
                value = (saveUnders == 0) ? "3" : "4";  // WhenMapped or WhenMappedWithUnders
                break;
            default:
                // Values outside 0 to 2, such as 3 or -1, always give "2" and ignore SaveUnders.
                value = "2";    // Error in reflection...let's use the nicest setting.
                break;
        }

        // Take the string value and use it to map a BackingStoreType.
        mappedObject = translationMap.get(value);
    }

    /**
     * Last resort setup
     * @throws ValidationException from the base validation.
     */
    public void validate() throws ValidationException {
        super.validate();
        // This covers a null lookup result and sets the same value as the default branch of
        // convert().
        if (mappedObject == null) {
            mappedObject = BackingStoreType.ByRequestWithUnders;
        }
    }
}
