/*
 * Lists the Composite request types, and is the opcode type that CompositeExtensionRequest binds
 * to every request.
 */
package com.meldavex.rx.xserver.extensions.composite.request;

public enum CompositeOpCode {
    CompositeQueryVersion,
    CompositeRedirectWindow,
    CompositeRedirectSubwindows,
    CompositeUnredirectWindow,
    CompositeUnredirectSubwindows,
    CompositeCreateRegionFromBorderClip,
    CompositeNameWindowPixmap,
    CompositeGetOverlayWindow,
    CompositeReleaseOverlayWindow
}
