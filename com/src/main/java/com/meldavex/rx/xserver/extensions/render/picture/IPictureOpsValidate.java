/*
 * Contract to refresh internal state after the listed picture attributes change.
 */
package com.meldavex.rx.xserver.extensions.render.picture;

import com.meldavex.rx.xserver.extensions.render.structures.PictureAttribute;

import java.util.Set;

public interface IPictureOpsValidate {
    void validate(Set<PictureAttribute> stateChanges);
}
