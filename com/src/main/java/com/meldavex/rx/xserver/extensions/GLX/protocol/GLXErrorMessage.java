/*
 * Collects the human-readable text for each GLX error kind as public string constants. The class
 * holds no state, and its private constructor keeps it from being created.
 */
package com.meldavex.rx.xserver.extensions.GLX.protocol;

import org.jetbrains.annotations.NotNull;

/**
 * Basic GLX error messages.
 */
public class GLXErrorMessage {
    private GLXErrorMessage() {
        // Avoid instantiating utility class
    }

    /**
     * Each of these is a compile-time constant, so referencing classes inline the text when
     * compiled and must be rebuilt to pick up a changed message.
     */
    public static final @NotNull String GLX_BAD_CONTEXT = "Bad context";
    public static final @NotNull String GLX_BAD_CONTEXTSTATE = "Bad context state";
    public static final @NotNull String GLX_BAD_DRAWABLE = "Bad drawable";
    public static final @NotNull String GLX_BAD_PIXMAP = "Bad pixmap";
    public static final @NotNull String GLX_BAD_CONTEXTTAG = "Invalid context tag";
    public static final @NotNull String GLX_BAD_CURRENTWINDOW = "Bad current window";
    public static final @NotNull String GLX_BAD_RENDER_REQUEST = "Render request contains invalid parameter";
    public static final @NotNull String GLX_UNSUPPORTED_VENDORPRIVATE_RQ = "Vendor-specific request is not supported";
    public static final @NotNull String GLX_BAD_FBCONFIG = "FBConfig is illegal";
    public static final @NotNull String GLX_BAD_PBUFFER = "Pbuffer is illegal";
    public static final @NotNull String GLX_BAD_PROFILE_ARB = "Incompatible profile specified";
}
