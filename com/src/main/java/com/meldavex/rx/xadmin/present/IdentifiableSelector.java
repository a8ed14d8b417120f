/*
 * Callback that selects one model item given its UUID.
 */
package com.meldavex.rx.xadmin.present;

import java.util.UUID;

public interface IdentifiableSelector {

    void select(UUID uuid);

}
