/*
 * Forwards picture validation to the operations object the picture returns from getOps. The
 * picture reference is kept in a protected field so subclasses can reach it.
 */
package com.meldavex.rx.xserver.extensions.render.picture;

import com.meldavex.rx.xserver.extensions.render.structures.Picture;
import com.meldavex.rx.xserver.extensions.render.structures.PictureAttribute;

import java.util.Set;

public class PictureFuncs implements IPictureFuncs {
    protected final Picture picture;

    public PictureFuncs(Picture picture) {
        this.picture = picture;
    }

    @Override
    public void validatePicture(Set<PictureAttribute> stateChanges) {
        picture.getOps().validate(stateChanges);
    }
}
