package com.meldavex.rx.compressor.jdxpc;

// Thrown when an attempt is made to read beyond the end of a buffer.
public class EndOfBufferException extends RuntimeException {
}
