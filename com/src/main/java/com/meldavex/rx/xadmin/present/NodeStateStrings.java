/*
 * Supplies display text for node states: one shared instance gives EnumStrings the XAdmin resource
 * bundle and a map from three NodeState constants to keys in that bundle.
 */
package com.meldavex.rx.xadmin.present;

import com.meldavex.rx.xadmin.model.NodeState;
import com.meldavex.rx.xmanager.view.EnumStrings;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class NodeStateStrings extends EnumStrings<NodeState>{
    public static final NodeStateStrings strings = new NodeStateStrings();

    private static synchronized Map<NodeState, String> createKeys() {
        HashMap<NodeState, String> keys = new HashMap<NodeState, String>();
        keys.put(NodeState.ONLINE, "LABEL_NodeStateOnline");
        keys.put(NodeState.OFFLINE, "LABEL_NodeStateOffline");
        keys.put(NodeState.IDLE, "LABEL_NodeStateIdle");
        return keys;
    }

    private NodeStateStrings() {
        super(ResourceBundle.getBundle("com.meldavex.rx.xadmin.view.XAdmin"), createKeys());
    }
}
