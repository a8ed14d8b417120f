package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

/**
 * enum values for XIAttachSlave/XIDetachSlave XIAttachSlaveInfo.type values
 */
public enum ChangeHierarchyAttachType {
    /**
     * Unused fills ordinal 0, so XIAttachToMaster is 1 and XIFloating 2.
     */
    Unused,
    XIAttachToMaster,
    XIFloating
}
