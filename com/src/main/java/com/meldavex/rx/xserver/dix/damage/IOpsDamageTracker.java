/*
 * Contract for starting, querying and ending damage tracking around drawing operations.
 */
package com.meldavex.rx.xserver.dix.damage;

public interface IOpsDamageTracker {
    boolean isOpsTracking();
    boolean isStartOpsTracking();
    void stopOpsTracking();
}
