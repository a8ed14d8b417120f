package com.meldavex.rx.xmanager.model.session;

/**
 * Marker interface
 */
public interface XSessionTraceTask extends XSessionTask {
}
