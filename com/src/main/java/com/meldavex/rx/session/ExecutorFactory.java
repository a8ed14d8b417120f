/*
 * Supplies the NioExecutor that serves a given X server end point.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.nio.executor.NioExecutor;

interface ExecutorFactory {
   NioExecutor getExecutor(XServerEndPoint endPoint);
}
