/*
 * Each constant defines a pairwise test for whether one rectangle may follow another under its
 * ordering rule. validateRectangles applies that test to every adjacent pair in an array and
 * rejects the first failing pair with BadMatch.
 */
package com.meldavex.rx.xserver.dix.structures;

import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import org.jetbrains.annotations.NotNull;

public enum ClipOrdering {
    UnSorted {
        @Override
        public boolean isRectsInOrder(XRectangle present, XRectangle next) {
            // Nothing is implied
            return true;
        }
    },

    YSorted {
        @Override
        public boolean isRectsInOrder(@NotNull XRectangle present, @NotNull XRectangle next) {
            return next.getY() >= present.getY();
        }
    },

    YXSorted {
        @Override
        public boolean isRectsInOrder(@NotNull XRectangle present, @NotNull XRectangle next) {
            return next.getY() > present.getY() || ((next.getY() == present.getY()) &&
                (next.getX() >= present.getX()));
        }
    },

    YXBanded {
        @Override
        public boolean isRectsInOrder(@NotNull XRectangle present, @NotNull XRectangle next) {
            // Rectangles in the same band need the same height and must not overlap along x. For
            // example, present at y=0, h=10, x=0, w=5 accepts next at y=0, h=10, x=5. It rejects
            // next at y=5, because a new band must start at or below y=10.
            boolean result;
            if (next.getY() == present.getY()) {
                result = next.getHeight() == present.getHeight() &&
                    next.getX() >= (present.getX() + present.getWidth());
            } else {
                result = next.getY() >= (present.getY() + present.getHeight());
            }

            return result;
        }
    };

    /**
     * An empty or one-element array passes, because the loop has no pair to check.
     */
    public void validateRectangles(@NotNull XRectangle[] rectangles) throws ErrorException {
        for (int i = 0; i < rectangles.length - 1; i++) {
            if (!isRectsInOrder(rectangles[i], rectangles[i + 1])) {
                throw new ErrorException("Rectangles are not in the correct order", ErrorCode.BadMatch);
            }
        }
    }

    public abstract boolean isRectsInOrder(XRectangle present, XRectangle next);
}
