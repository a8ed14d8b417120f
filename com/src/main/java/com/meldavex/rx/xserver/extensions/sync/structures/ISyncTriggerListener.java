/*
 * Serializable callback that a SyncTrigger calls when its condition is met.
 */
package com.meldavex.rx.xserver.extensions.sync.structures;

import java.io.Serializable;

public interface ISyncTriggerListener extends Serializable
{
    void onTriggered();
}
