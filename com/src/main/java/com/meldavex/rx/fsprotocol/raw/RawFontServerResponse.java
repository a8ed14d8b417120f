/*
 * Empty marker interface; it declares no methods, so implementing it adds no behaviour.
 */
package com.meldavex.rx.fsprotocol.raw;

public interface RawFontServerResponse
{
}
