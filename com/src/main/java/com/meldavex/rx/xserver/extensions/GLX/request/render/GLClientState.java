/*
 * Bit flags for kinds of client-side vertex arrays, each a distinct power of two so several fit in
 * one int.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

public interface GLClientState {
    /**
     * ORing flags combines them, e.g. GL_VERTEX_ARRAY | GL_COLOR_ARRAY gives 0x0005, and (mask &
     * GL_COLOR_ARRAY) != 0 tests one.
     */
    int GL_VERTEX_ARRAY             = 0x0001;
    int GL_NORMAL_ARRAY             = 0x0002;
    int GL_COLOR_ARRAY              = 0x0004;
    int GL_INDEX_ARRAY              = 0x0008;
    int GL_TEXTURE_COORD_ARRAY      = 0x0010;
    int GL_EDGE_FLAG_ARRAY          = 0x0020;
    int GL_SECONDARY_COLOR_ARRAY    = 0x0040;
    int GL_FOG_COORD_ARRAY          = 0x0080;
}
