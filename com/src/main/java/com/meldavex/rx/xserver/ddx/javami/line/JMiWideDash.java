package com.meldavex.rx.xserver.ddx.javami.line;

import com.meldavex.rx.xserver.ddx.mi.line.MiWideDash;

/**
 * Draws dashed lines with a solid fill, wide or zero-width. The dashes, joins, caps and the
 * background of double dashes are computed by the shared mi wide-dash code, which collects the
 * spans of each call and fills them at the end.
 */
public class JMiWideDash extends MiWideDash
{
}
