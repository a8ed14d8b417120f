package com.meldavex.rx.xserver.protocol.extensionmap;

/**
 * Thrown when a protocol opcode cannot be mapped to a known opcode.
 */
@SuppressWarnings("serial")
public class UnparseableRequestException extends RuntimeException {
}
