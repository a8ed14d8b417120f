/*
 * Lists the X protocol extension kinds. Each BasicXExtension in XExtensionSettings is tagged with
 * one of them, and only part of the list is used there.
 */
package com.meldavex.rx.xmanager.model.server;

public enum XProtocolExtType {
    COMPOSITE,
    DAMAGE,
    DECXtrap,
    DOUBLE_BUFFER,
    EVI,
    GLX,
    GP_MIT_SHM,
    MIT_SHM,
    MIT_SUNDRY,
    MULTIBUFFER,
    RENDER,
    SECURITY,
    SHAPE,
    TOGCUP,
    WRQ_ADMIN,
    WRQ_XPRINT,

    X_BIG_REQUEST,
    X_FIXES,
    XC_MISC,
    XC_APP_GROUP,
    X_DIRECT_ACCESS,
    XF86_BIG_FONT,
    X_INPUT,
    X_KEYBOARD,
    X_TEST,
    SYNC,
    BIG_FONT,
    PSEUDO_REQUESTS,
    REFLECTION_WINDOW_MANAGER,
    REFLECTION_INPUT_METHOD,
    XGE,
    RANDR,
    XINERAMA,
    X_RESOURCE
}
