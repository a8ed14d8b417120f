/*
 * Common checked base type for the font server failures that ReplySet throws.
 */
package com.meldavex.rx.fsprotocol.nio;

public class FontServerException extends Exception {
}
