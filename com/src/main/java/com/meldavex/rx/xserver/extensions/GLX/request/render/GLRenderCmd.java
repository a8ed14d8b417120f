/*
 * Defines the single run step that each decoded GL render op uses to replay itself on a renderer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public interface GLRenderCmd {
    void run(IGLRender gl, GLXContextThreadData threadData);
}
