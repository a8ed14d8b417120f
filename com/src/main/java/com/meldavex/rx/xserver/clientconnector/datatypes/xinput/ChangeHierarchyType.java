package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

/**
 * enum for values for the ChangeHierarchy.type field
 */
public enum ChangeHierarchyType {
    /**
     * Unused fills ordinal 0, keeping XIAddMaster at 1 through XIDetachSlave at 4.
     */
    Unused,
    XIAddMaster,
    XIRemoveMaster,
    XIAttachSlave,
    XIDetachSlave
}
