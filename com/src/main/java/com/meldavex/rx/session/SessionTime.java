package com.meldavex.rx.session;

import com.meldavex.rx.util.Time;

public class SessionTime {

    /**
     * Starts at 1, so the value is never zero even before the first update.
     */
    private long time = 1;

    public final long getTime() {
        return time;
    }

    public final void update() {
        //  Follow the system clock, but always move forward by at least one on every update.
        time = Math.max(time + 1, getSystemTime());

        //  Never use a value whose low 32 bits are all zero.
        if ((time & 0xFFFFFFFFL) == 0) {
            // For example, 0x1_0000_0000 becomes 0x1_0000_0001.
            time++;
        }
    }

    /**
     * The clock source can be overridden.
     */
    protected long getSystemTime() {
        return Time.milliTime();
    }

}
