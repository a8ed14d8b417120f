/*
 * Holds the report-level integer from a request and turns it into a DamageReportLevel only when
 * validate is called, raising BadValue when the number matches none of that enum's values.
 */
package com.meldavex.rx.xserver.extensions.damage.datatypes;

import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.damage.structures.DamageReportLevel;
import com.meldavex.rx.xserver.protocol.datatypes.BaseDataForRequest;

import org.jetbrains.annotations.NotNull;

public class REPORT_LEVEL extends BaseDataForRequest {
    private final int raw;

    public REPORT_LEVEL(Request r, int raw) {
        super(r);
        this.raw = raw;
    }

    @NotNull
    public DamageReportLevel validate() throws ErrorException {
        // No conversion happens before this call.
        return Request.verifyEnum(DamageReportLevel.class, raw, "Invalid damage report level", ErrorCode.BadValue);
    }
}
