package com.meldavex.rx.xserver.dix.windowmgr.settingsmgr;

/**
 * Valid types for an XSetting
 */
public enum XSettingType {
    /**
     * Type is a {@code CARD32}
     */
    Integer,

    /**
     * Type is length-prefixed string of bytes
     */
    String,

    /**
     * Type is {@code CARD16} values, encoded in this order:
     *
     * <pre>
     *      red
     *      blue
     *      green
     *      alpha
     * </pre>
     *
     */
    Color,
}
