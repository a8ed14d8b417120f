/*
 * Gives each XDMCPType constant a resource key in the XManager bundle and hands the bundle and key
 * map to EnumStrings through one shared instance.
 */
package com.meldavex.rx.xmanager.view.session;

import com.meldavex.rx.identifiable.definition.XDMCPType;
import com.meldavex.rx.xmanager.view.EnumStrings;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class XDMCPTypeStrings extends EnumStrings<XDMCPType> {
    /**
     * Shared instance; the constructor is private, so this is the only one.
     */
    public static final XDMCPTypeStrings strings = new XDMCPTypeStrings();

    /**
     * Builds a new map on each call; the constructor calls it once, and all four constants shown
     * get a key.
     */
    private static synchronized Map<XDMCPType, String> createKeys() {
        Map<XDMCPType, String> keys = new HashMap<XDMCPType, String>();

        keys.put(XDMCPType.BROADCAST, "XDMCPSettingsDLG_LIST_VALUE_XdmcpType_Broadcast");
        keys.put(XDMCPType.DIRECT, "XDMCPSettingsDLG_LIST_VALUE_XdmcpType_Direct");
        keys.put(XDMCPType.INDIRECT, "XDMCPSettingsDLG_LIST_VALUE_XdmcpType_Indirect");
        keys.put(XDMCPType.NONE, "XDMCPSettingsDLG_LIST_VALUE_XdmcpType_None");
        
        return keys;
    }

    private XDMCPTypeStrings() {
        super(ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager"), createKeys());
    }
}
