/*
 * Declares the native entry points behind the font proxy classes. There are get/set pairs for each
 * field of each native struct, new/delete pairs that allocate and free those structs, and then
 * font-level calls that open bitmap and scalable fonts, read font info and properties, fetch
 * characters and release fonts. Java refers to every struct by a long native address; wrappers
 * such as ScalableFontRec, fsRange and xCharInfo keep that address and forward each accessor here.
 * This class holds no state, so every get reads the native struct at call time and every set
 * writes it at once. A library that supplies these symbols must be loaded before the first call,
 * or that call throws UnsatisfiedLinkError.
 */
package com.meldavex.rx.xserver.dix.font.jni;

import java.nio.ByteBuffer;

/**
 * Every accessor takes a (long jarg1, Wrapper jarg1_) pair: the address to act on plus the wrapper
 * that holds it. As a JNI argument the wrapper stays reachable until the call returns, so its
 * finalizer cannot free the struct while native code is still using it.
 */
public class RXFontProxyJNI {
    /**
     * jarg2 is the new field value. Java short is signed 16-bit, so a value must fit in
     * -32768..32767; for example (short) 40000 arrives as -25536.
     */
    public final static native void xCharInfo_leftSideBearing_set(long jarg1, xCharInfo jarg1_, short jarg2);

    public final static native short xCharInfo_leftSideBearing_get(long jarg1, xCharInfo jarg1_);

    public final static native void xCharInfo_rightSideBearing_set(long jarg1, xCharInfo jarg1_, short jarg2);

    public final static native short xCharInfo_rightSideBearing_get(long jarg1, xCharInfo jarg1_);

    public final static native void xCharInfo_characterWidth_set(long jarg1, xCharInfo jarg1_, short jarg2);

    public final static native short xCharInfo_characterWidth_get(long jarg1, xCharInfo jarg1_);

    public final static native void xCharInfo_ascent_set(long jarg1, xCharInfo jarg1_, short jarg2);

    public final static native short xCharInfo_ascent_get(long jarg1, xCharInfo jarg1_);

    public final static native void xCharInfo_descent_set(long jarg1, xCharInfo jarg1_, short jarg2);

    public final static native short xCharInfo_descent_get(long jarg1, xCharInfo jarg1_);

    public final static native void xCharInfo_attributes_set(long jarg1, xCharInfo jarg1_, int jarg2);

    public final static native int xCharInfo_attributes_get(long jarg1, xCharInfo jarg1_);

    /**
     * Returns the address of a newly allocated struct; the xCharInfo() constructor wraps it with
     * ownership set, so its delete() later hands that address to delete_xCharInfo.
     */
    public final static native long new_xCharInfo();

    /**
     * Takes only an address. xCharInfo.delete() calls it at most once per owned address and never
     * with 0, because it clears ownership and checks for a non-zero pointer first.
     */
    public final static native void delete_xCharInfo(long jarg1);

    public final static native void FontPropRec_name_set(long jarg1, FontPropRec jarg1_, int jarg2);

    public final static native int FontPropRec_name_get(long jarg1, FontPropRec jarg1_);

    public final static native void FontPropRec_value_set(long jarg1, FontPropRec jarg1_, int jarg2);

    public final static native int FontPropRec_value_get(long jarg1, FontPropRec jarg1_);

    public final static native long new_FontPropRec();

    public final static native void delete_FontPropRec(long jarg1);

    /**
     * A struct-valued field is set from another struct, passed the same way as the target: as an
     * address plus its wrapper (jarg2, jarg2_).
     */
    public final static native void CharInfoRec_metrics_set(long jarg1, CharInfoRec jarg1_, long jarg2, xCharInfo jarg2_);

    /**
     * The result is a bare address, not an object. If a caller wraps it with ownership true, that
     * wrapper's delete() will pass it to a delete_ function, so the ownership flag the caller
     * picks decides who frees it.
     */
    public final static native long CharInfoRec_metrics_get(long jarg1, CharInfoRec jarg1_);

    public final static native void CharInfoRec_bits_set(long jarg1, CharInfoRec jarg1_, String jarg2);

    public final static native String CharInfoRec_bits_get(long jarg1, CharInfoRec jarg1_);

    public final static native long new_CharInfoRec();

    public final static native void delete_CharInfoRec(long jarg1);

    public final static native void FontInfoRec_firstCol_set(long jarg1, FontInfoRec jarg1_, int jarg2);

    public final static native int FontInfoRec_firstCol_get(long jarg1, FontInfoRec jarg1_);

    public final static native void FontInfoRec_lastCol_set(long jarg1, FontInfoRec jarg1_, int jarg2);

    public final static native int FontInfoRec_lastCol_get(long jarg1, FontInfoRec jarg1_);

    public final static native void FontInfoRec_firstRow_set(long jarg1, FontInfoRec jarg1_, int jarg2);

    public final static native int FontInfoRec_firstRow_get(long jarg1, FontInfoRec jarg1_);

    public final static native void FontInfoRec_lastRow_set(long jarg1, FontInfoRec jarg1_, int jarg2);

    public final static native int FontInfoRec_lastRow_get(long jarg1, FontInfoRec jarg1_);

    public final static native void FontInfoRec_defaultCh_set(long jarg1, FontInfoRec jarg1_, int jarg2);

    public final static native int FontInfoRec_defaultCh_get(long jarg1, FontInfoRec jarg1_);

    /**
     * These fields cross as Java long in both directions, unlike the int and short fields around
     * them, so callers pass and compare long values.
     */
    public final static native void FontInfoRec_noOverlap_set(long jarg1, FontInfoRec jarg1_, long jarg2);

    public final static native long FontInfoRec_noOverlap_get(long jarg1, FontInfoRec jarg1_);

    public final static native void FontInfoRec_terminalFont_set(long jarg1, FontInfoRec jarg1_, long jarg2);

    public final static native long FontInfoRec_terminalFont_get(long jarg1, FontInfoRec jarg1_);

    public final static native void FontInfoRec_constantMetrics_set(long jarg1, FontInfoRec jarg1_, long jarg2);

    public final static native long FontInfoRec_constantMetrics_get(long jarg1, FontInfoRec jarg1_);

    public final static native void FontInfoRec_constantWidth_set(long jarg1, FontInfoRec jarg1_, long jarg2);

    public final static native long FontInfoRec_constantWidth_get(long jarg1, FontInfoRec jarg1_);

    public final static native void FontInfoRec_inkInside_set(long jarg1, FontInfoRec jarg1_, long jarg2);

    public final static native long FontInfoRec_inkInside_get(long jarg1, FontInfoRec jarg1_);

    public final static native void FontInfoRec_inkMetrics_set(long jarg1, FontInfoRec jarg1_, long jarg2);

    public final static native long FontInfoRec_inkMetrics_get(long jarg1, FontInfoRec jarg1_);

    public final static native void FontInfoRec_allExist_set(long jarg1, FontInfoRec jarg1_, long jarg2);

    public final static native long FontInfoRec_allExist_get(long jarg1, FontInfoRec jarg1_);

    public final static native void FontInfoRec_drawDirection_set(long jarg1, FontInfoRec jarg1_, long jarg2);

    public final static native long FontInfoRec_drawDirection_get(long jarg1, FontInfoRec jarg1_);

    public final static native void FontInfoRec_cachable_set(long jarg1, FontInfoRec jarg1_, long jarg2);

    public final static native long FontInfoRec_cachable_get(long jarg1, FontInfoRec jarg1_);

    public final static native void FontInfoRec_anamorphic_set(long jarg1, FontInfoRec jarg1_, long jarg2);

    public final static native long FontInfoRec_anamorphic_get(long jarg1, FontInfoRec jarg1_);

    public final static native void FontInfoRec_maxOverlap_set(long jarg1, FontInfoRec jarg1_, short jarg2);

    public final static native short FontInfoRec_maxOverlap_get(long jarg1, FontInfoRec jarg1_);

    public final static native void FontInfoRec_pad_set(long jarg1, FontInfoRec jarg1_, short jarg2);

    public final static native short FontInfoRec_pad_get(long jarg1, FontInfoRec jarg1_);

    /**
     * Takes the same address-plus-wrapper form as CharInfoRec_metrics_set; the matching getter
     * returns only an address.
     */
    public final static native void FontInfoRec_maxbounds_set(long jarg1, FontInfoRec jarg1_, long jarg2, xCharInfo jarg2_);

    public final static native long FontInfoRec_maxbounds_get(long jarg1, FontInfoRec jarg1_);

    public final static native void FontInfoRec_minbounds_set(long jarg1, FontInfoRec jarg1_, long jarg2, xCharInfo jarg2_);

    public final static native long FontInfoRec_minbounds_get(long jarg1, FontInfoRec jarg1_);

    public final static native void FontInfoRec_ink_maxbounds_set(long jarg1, FontInfoRec jarg1_, long jarg2, xCharInfo jarg2_);

    public final static native long FontInfoRec_ink_maxbounds_get(long jarg1, FontInfoRec jarg1_);

    public final static native void FontInfoRec_ink_minbounds_set(long jarg1, FontInfoRec jarg1_, long jarg2, xCharInfo jarg2_);

    public final static native long FontInfoRec_ink_minbounds_get(long jarg1, FontInfoRec jarg1_);

    public final static native void FontInfoRec_fontAscent_set(long jarg1, FontInfoRec jarg1_, short jarg2);

    public final static native short FontInfoRec_fontAscent_get(long jarg1, FontInfoRec jarg1_);

    public final static native void FontInfoRec_fontDescent_set(long jarg1, FontInfoRec jarg1_, short jarg2);

    public final static native short FontInfoRec_fontDescent_get(long jarg1, FontInfoRec jarg1_);

    public final static native void FontInfoRec_nprops_set(long jarg1, FontInfoRec jarg1_, int jarg2);

    public final static native int FontInfoRec_nprops_get(long jarg1, FontInfoRec jarg1_);

    public final static native void FontInfoRec_props_set(long jarg1, FontInfoRec jarg1_, long jarg2, FontPropRec jarg2_);

    public final static native long FontInfoRec_props_get(long jarg1, FontInfoRec jarg1_);

    public final static native void FontInfoRec_isStringProp_set(long jarg1, FontInfoRec jarg1_, String jarg2);

    public final static native String FontInfoRec_isStringProp_get(long jarg1, FontInfoRec jarg1_);

    public final static native long new_FontInfoRec();

    public final static native void delete_FontInfoRec(long jarg1);

    public final static native void FontRec_refcnt_set(long jarg1, FontRec jarg1_, int jarg2);

    public final static native int FontRec_refcnt_get(long jarg1, FontRec jarg1_);

    public final static native void FontRec_info_set(long jarg1, FontRec jarg1_, long jarg2, FontInfoRec jarg2_);

    public final static native long FontRec_info_get(long jarg1, FontRec jarg1_);

    /**
     * Java char is an unsigned 16-bit type, so these fields are set and read as numbers from 0 to
     * 65535, not as text.
     */
    public final static native void FontRec_bit_set(long jarg1, FontRec jarg1_, char jarg2);

    public final static native char FontRec_bit_get(long jarg1, FontRec jarg1_);

    public final static native void FontRec__byte_set(long jarg1, FontRec jarg1_, char jarg2);

    public final static native char FontRec__byte_get(long jarg1, FontRec jarg1_);

    public final static native void FontRec_glyph_set(long jarg1, FontRec jarg1_, char jarg2);

    public final static native char FontRec_glyph_get(long jarg1, FontRec jarg1_);

    public final static native void FontRec_scan_set(long jarg1, FontRec jarg1_, char jarg2);

    public final static native char FontRec_scan_get(long jarg1, FontRec jarg1_);

    public final static native void FontRec_format_set(long jarg1, FontRec jarg1_, long jarg2);

    public final static native long FontRec_format_get(long jarg1, FontRec jarg1_);

    public final static native void FontRec_maxPrivate_set(long jarg1, FontRec jarg1_, int jarg2);

    public final static native int FontRec_maxPrivate_get(long jarg1, FontRec jarg1_);

    public final static native long new_FontRec();

    public final static native void delete_FontRec(long jarg1);

    public final static native void fsRange_min_char_high_set(long jarg1, fsRange jarg1_, short jarg2);

    public final static native short fsRange_min_char_high_get(long jarg1, fsRange jarg1_);

    public final static native void fsRange_min_char_low_set(long jarg1, fsRange jarg1_, short jarg2);

    public final static native short fsRange_min_char_low_get(long jarg1, fsRange jarg1_);

    public final static native void fsRange_max_char_high_set(long jarg1, fsRange jarg1_, short jarg2);

    public final static native short fsRange_max_char_high_get(long jarg1, fsRange jarg1_);

    public final static native void fsRange_max_char_low_set(long jarg1, fsRange jarg1_, short jarg2);

    public final static native short fsRange_max_char_low_get(long jarg1, fsRange jarg1_);

    public final static native long new_fsRange();

    public final static native void delete_fsRange(long jarg1);

    public final static native void ScalableFontRec_values_supplied_set(long jarg1, ScalableFontRec jarg1_, int jarg2);

    public final static native int ScalableFontRec_values_supplied_get(long jarg1, ScalableFontRec jarg1_);

    /**
     * The matrix crosses as a Java double[]. A Java array cannot alias the native field, so
     * changing an array returned by the getter has no effect until it is passed back through this
     * setter.
     */
    public final static native void ScalableFontRec_pixel_matrix_set(long jarg1, ScalableFontRec jarg1_, double[] jarg2);

    public final static native double[] ScalableFontRec_pixel_matrix_get(long jarg1, ScalableFontRec jarg1_);

    public final static native void ScalableFontRec_point_matrix_set(long jarg1, ScalableFontRec jarg1_, double[] jarg2);

    public final static native double[] ScalableFontRec_point_matrix_get(long jarg1, ScalableFontRec jarg1_);

    public final static native void ScalableFontRec_pixel_set(long jarg1, ScalableFontRec jarg1_, int jarg2);

    public final static native int ScalableFontRec_pixel_get(long jarg1, ScalableFontRec jarg1_);

    public final static native void ScalableFontRec_point_set(long jarg1, ScalableFontRec jarg1_, int jarg2);

    public final static native int ScalableFontRec_point_get(long jarg1, ScalableFontRec jarg1_);

    public final static native void ScalableFontRec_x_set(long jarg1, ScalableFontRec jarg1_, int jarg2);

    public final static native int ScalableFontRec_x_get(long jarg1, ScalableFontRec jarg1_);

    public final static native void ScalableFontRec_y_set(long jarg1, ScalableFontRec jarg1_, int jarg2);

    public final static native int ScalableFontRec_y_get(long jarg1, ScalableFontRec jarg1_);

    public final static native void ScalableFontRec_width_set(long jarg1, ScalableFontRec jarg1_, int jarg2);

    public final static native int ScalableFontRec_width_get(long jarg1, ScalableFontRec jarg1_);

    public final static native void ScalableFontRec_xlfdName_set(long jarg1, ScalableFontRec jarg1_, String jarg2);

    public final static native String ScalableFontRec_xlfdName_get(long jarg1, ScalableFontRec jarg1_);

    public final static native long new_ScalableFontRec();

    public final static native void delete_ScalableFontRec(long jarg1);

    public final static native void FontPropResult_name_set(long jarg1, FontPropResult jarg1_, String jarg2);

    public final static native String FontPropResult_name_get(long jarg1, FontPropResult jarg1_);

    public final static native void FontPropResult_isStringProp_set(long jarg1, FontPropResult jarg1_, int jarg2);

    public final static native int FontPropResult_isStringProp_get(long jarg1, FontPropResult jarg1_);

    /**
     * value has only a getter, which returns an address as a long. There is no matching setter, so
     * this field can only be changed through whatever that address refers to.
     */
    public final static native long FontPropResult_value_get(long jarg1, FontPropResult jarg1_);

    public final static native long new_FontPropResult();

    public final static native void delete_FontPropResult(long jarg1);

    public final static native void FontPropResult_value_strValue_set(long jarg1, FontPropResult_value jarg1_, String jarg2);

    public final static native String FontPropResult_value_strValue_get(long jarg1, FontPropResult_value jarg1_);

    public final static native void FontPropResult_value_intValue_set(long jarg1, FontPropResult_value jarg1_, int jarg2);

    public final static native int FontPropResult_value_intValue_get(long jarg1, FontPropResult_value jarg1_);

    public final static native long new_FontPropResult_value();

    public final static native void delete_FontPropResult_value(long jarg1);


    /**
     * Takes one String and returns nothing. Any failure inside cannot come back as a return value;
     * it can only surface as a Java exception raised from native code.
     */
    public final static native void InitializeRXFonts(String jarg1);

    /**
     * Each String has a separate int length argument (jarg1len, jarg2len) that the caller
     * supplies, since nothing here derives it. If native code reads the ByteBuffer by address,
     * only a direct buffer works, because JNI's GetDirectBufferAddress returns NULL for heap
     * buffers. The FontRec target comes last as address plus wrapper (jarg6, jarg6_).
     */
    public final static native int OpenBitmapFont(String jarg1, int jarg1len, String jarg2, int jarg2len, ByteBuffer jarg3, long jarg4, long jarg5, long jarg6, FontRec jarg6_);

    public final static native long new_FreeTypeInstance();

    public final static native void delete_FreeTypeInstance(long jarg1);

    /**
     * GetFreeTypeInstance and DestroyFreeTypeInstance act on an instance passed as address plus
     * wrapper. They are separate from the new_/delete_ pair that allocates and frees the
     * FreeTypeInstance struct itself.
     */
    public final static native int GetFreeTypeInstance(long jarg1, FreeTypeInstance jarg1_);

    public final static native void DestroyFreeTypeInstance(long jarg1, FreeTypeInstance jarg1_);

    /**
     * Takes the inputs of OpenBitmapFont, preceded by a FreeTypeInstance. Before the target
     * FontRec it adds a ScalableFontRec (jarg7, jarg7_), an int and a long[]. A long[] crosses JNI
     * as a Java array, so any values native code writes into it come back only in that array, not
     * through the int result.
     */
    public final static native int OpenScalableFont(long jarg1, FreeTypeInstance jarg1_, String jarg2, int jarg2len, String jarg3, int jarg3len, ByteBuffer jarg4, long jarg5, long jarg6, long jarg7, ScalableFontRec jarg7_, int jarg8, long[] jarg9, long jarg10, FontRec jarg10_);

    /**
     * Has the same shape as OpenScalableFont, but it targets a FontInfoRec and lacks the two plain
     * long arguments that come before the ScalableFontRec there. GetInfoBitmapFont relates to
     * OpenBitmapFont in the same way.
     */
    public final static native int GetInfoScalableFont(long jarg1, FreeTypeInstance jarg1_, String jarg2, int jarg2len, String jarg3, int jarg3len, ByteBuffer jarg4, long jarg5, ScalableFontRec jarg5_, int jarg6, long[] jarg7, long jarg8, FontInfoRec jarg8_);

    public final static native int GetFontProperties(long jarg1, FontInfoRec jarg1_, long[] jarg2);

    public final static native int GetInfoBitmapFont(String jarg1, int jarg1len, String jarg2, int jarg2len, ByteBuffer jarg3, long jarg4, FontInfoRec jarg4_);

    /**
     * The byte[][] is an array of Java arrays. Native code can fill or replace its rows, but the
     * caller fixes the outer length before the call.
     */
    public final static native int GetFontCharacters(long jarg1, FontRec jarg1_, int jarg2, int jarg3, long[] jarg4, long[] jarg5, byte[][] jarg6);

    /**
     * Unlike delete_FontRec, which takes only an address, this call also takes the FontRec
     * wrapper, which stays reachable until the native call returns.
     */
    public final static native void ReleaseFont(long jarg1, FontRec jarg1_);

    public final static native void ReleaseFontInfo( long jarg1, FontInfoRec jarg1_ );
}
