/*
 * Holds the raw parts of a sync trigger and turns them into a SyncTrigger: the counter id is
 * resolved through COUNTER, the value type and test type are mapped to their enums, and the value
 * is carried over as given.
 */
package com.meldavex.rx.xserver.extensions.sync.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawCOUNTER;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.sync.structures.Counter;
import com.meldavex.rx.xserver.extensions.sync.structures.SyncTestType;
import com.meldavex.rx.xserver.extensions.sync.structures.SyncTrigger;
import com.meldavex.rx.xserver.extensions.sync.structures.SyncValueType;
import com.meldavex.rx.xserver.protocol.datatypes.BaseDataForRequest;

import org.jetbrains.annotations.NotNull;

public class TRIGGER extends BaseDataForRequest {
    /**
     * When true, a counter id of 0 stands for no counter and yields a null counter in the result.
     */
    private final boolean noneAllowed;
    private final @NotNull RawCOUNTER rawCounter;
    private final int rawValueType;
    private final long value;
    private final int rawTestType;

    public TRIGGER(Request r, boolean noneAllowed, int rawCounterID, int rawValueType, long value, int rawTestType) {
        super(r);
        this.noneAllowed = noneAllowed;
        rawCounter = new RawCOUNTER(rawCounterID);
        this.rawValueType = rawValueType;
        this.value = value;
        this.rawTestType = rawTestType;
    }

    /**
     * Validate everything inside this TRIGGER and return the resulting
     * SyncTrigger.
     * @return The SyncTrigger based on these fields that has been validated
     * @throws com.meldavex.rx.xserver.dix.xerror.ErrorException Something is messed up with a field
     */
    public @NotNull SyncTrigger validate() throws ErrorException {
        // Checked in this order, so a bad counter is reported before a bad value type or test
        // type. If noneAllowed is false, an id of 0 goes through the COUNTER lookup like any other
        // id.
        Counter counter = rawCounter.xid == 0 && noneAllowed ? null : new COUNTER(request, rawCounter).validate();
        SyncValueType valueType = Request.verifyEnum(SyncValueType.class, rawValueType, "Invalid value type");
        // Both enum checks go through Request.verifyEnum with their own message, so a failure
        // names which field was wrong.
        SyncTestType testType = Request.verifyEnum(SyncTestType.class, rawTestType, "Invalid test type");
        return new SyncTrigger(counter, valueType, value, testType);
    }
}
