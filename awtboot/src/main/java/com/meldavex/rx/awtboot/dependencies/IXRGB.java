package com.meldavex.rx.awtboot.dependencies;

/**
 * Converts only from protocol values to local ones; no reverse conversion is declared.
 */
public interface IXRGB
{
    // Convert protocol color (16-bit) to locally scaled color.
    int scaledProtocolColor(int protocolColor);

}
