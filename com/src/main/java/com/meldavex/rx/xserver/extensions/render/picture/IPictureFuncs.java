/*
 * Hook for revalidating a picture after the given attributes change.
 */
package com.meldavex.rx.xserver.extensions.render.picture;

import com.meldavex.rx.xserver.extensions.render.structures.PictureAttribute;

import java.util.Set;

public interface IPictureFuncs {
    void validatePicture(Set<PictureAttribute> stateChanges);
}
