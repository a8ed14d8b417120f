/*
 * A name collection whose entries also carry font info; it adds no members of its own.
 */
package com.meldavex.rx.xserver.dix.font.fpe;

public class FontNamesWithInfo extends FontNameCollection<FontNameWithInfo> {
}
