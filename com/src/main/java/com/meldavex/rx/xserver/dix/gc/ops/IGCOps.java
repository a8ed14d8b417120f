/*
 * Joins validation and every drawing operation into one interface, so a single object such as
 * GCOps can serve all requests.
 */
package com.meldavex.rx.xserver.dix.gc.ops;

public interface IGCOps extends IGCOpsValidate, IGCOpsCopyArea, IGCOpsCopyPlane, IGCOpsFillPolygon, IGCOpsFillSpans,
		IGCOpsImageText, IGCOpsPolyArc, IGCOpsPolyFillArc, IGCOpsPolyFillRectangle,
		IGCOpsPolyLine, IGCOpsPolyPoint, IGCOpsPolyRectangle, IGCOpsPolySegment,
		IGCOpsPolyText, IGCOpsPutImage {
}
