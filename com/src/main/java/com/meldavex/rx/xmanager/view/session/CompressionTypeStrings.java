/*
 * Maps the three CompressionType values, NEVER, DYNAMIC and ALWAYS, to their XManager
 * resource-bundle keys and passes that map with the XManager bundle to the EnumStrings superclass.
 */
package com.meldavex.rx.xmanager.view.session;

import com.meldavex.rx.identifiable.definition.CompressionType;
import com.meldavex.rx.xmanager.view.EnumStrings;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class CompressionTypeStrings extends EnumStrings<CompressionType>
{
    private static synchronized Map<CompressionType, String> createKeys()
    {
        Map<CompressionType, String> keys = new HashMap<CompressionType, String>();
        keys.put(CompressionType.NEVER, "SessionDefDLG_AdvancedP_LIST_CompressionType_Never");
        keys.put(CompressionType.DYNAMIC, "SessionDefDLG_AdvancedP_LIST_CompressionType_Dynamic");
        keys.put(CompressionType.ALWAYS, "SessionDefDLG_AdvancedP_LIST_CompressionType_Always");

        return keys;
    }

    /**
     * Created once when the class loads; the private constructor makes it the only instance, and
     * other panels such as the compression combo's renderer use it.
     */
    public static final CompressionTypeStrings strings = new CompressionTypeStrings();

    private CompressionTypeStrings()
    {
        super(ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager"), createKeys());
    }
}
