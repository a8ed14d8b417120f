/*
 * Rule that turns a numeric code from the configuration map into an XSelectionType, using a fixed
 * code table handed to MappedObjectRule. Whenever the base class leaves no mapped value, validate
 * sets PRIMARY, so this rule never fails.
 */
package com.meldavex.rx.migrate.reflection.rules;

import com.meldavex.rx.identifiable.definition.XSelectionType;
import com.meldavex.rx.migrate.rules.MappedObjectRule;
import com.meldavex.rx.migrate.rules.ValidationException;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * This class is used to get a {@link XSelectionType } value from its String representation.
 */
public class RXCutBufferMapRule<E extends RXCutBufferMapRule> extends MappedObjectRule<XSelectionType, E>
{

    /**
     * This is the only way to build the rule, because the constructor is private; each call builds
     * a fresh table through getSelectionTypeMap.
     */
    public static RXCutBufferMapRule<RXCutBufferMapRule> create(
            @NotNull Map<String,String> map, @NotNull String key, @NotNull Object element,
            @NotNull String elementProperty)
    {
        return new RXCutBufferMapRule<RXCutBufferMapRule>(map, key, element, elementProperty,
                getSelectionTypeMap());
    }

    @NotNull
    private static Map<String, XSelectionType> getSelectionTypeMap()
    {
        // Codes 9 through 16 map in order to cut buffers 0 through 7; for example, 12 gives
        // CUT_BUFFER3. The codes 1, 2 and 77 name the three other selections.
        Map<String, XSelectionType> selectionMap = new HashMap<String, XSelectionType>();
        selectionMap.put("1", XSelectionType.PRIMARY);
        selectionMap.put("2", XSelectionType.SECONDARY);
        selectionMap.put("77", XSelectionType.CLIPBOARD);
        selectionMap.put("9", XSelectionType.CUT_BUFFER0);
        selectionMap.put("10", XSelectionType.CUT_BUFFER1);
        selectionMap.put("11", XSelectionType.CUT_BUFFER2);
        selectionMap.put("12", XSelectionType.CUT_BUFFER3);
        selectionMap.put("13", XSelectionType.CUT_BUFFER4);
        selectionMap.put("14", XSelectionType.CUT_BUFFER5);
        selectionMap.put("15", XSelectionType.CUT_BUFFER6);
        selectionMap.put("16", XSelectionType.CUT_BUFFER7);
        return selectionMap;
    }

    private RXCutBufferMapRule(@NotNull Map<String,String> map, @NotNull String key, @NotNull Object element,
        @NotNull String elementProperty, @NotNull Map<String, XSelectionType> translationMap )
    {
        super(map, key, element, elementProperty, translationMap, XSelectionType.class);
    }

    @Override
    public void validate() throws ValidationException
    {
        // Unlike RXMethodMapRule, this method does not call super.validate and never throws; a
        // null result becomes PRIMARY.
        if (mappedObject == null)
            mappedObject = XSelectionType.PRIMARY;
    }

}
