/*
 * Keeps running totals for a group of items: a count, packet and protocol byte sums, a total time
 * and an average time. Each setter fires a property change only when the value actually differs.
 * accum adds or subtracts one item's byte sizes and adjusts the count by one. accumTime then
 * shifts the total time and recomputes the average from the count held at that moment, so the
 * average reflects whichever accum calls came before it.
 */
package com.meldavex.rx.replay.aversion3.model.statistics;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;

/**
 * Collection of statistics data for an item in a session, which can be used as a summary for many items.
 */
public class StatisticsData extends AbstractBean {
    /**
     * Property descriptors passed to firePropertyChange so listeners can tell which field changed.
     */
    public static final Property<StatisticsData,Integer> COUNT = Property.get(StatisticsData.class,Integer.class,"count");
    public static final Property<StatisticsData,Long> PACKET_SIZE = Property.get(StatisticsData.class,Long.class,"packetSize");
    public static final Property<StatisticsData,Long> PROTOCOL_SIZE = Property.get(StatisticsData.class,Long.class,"protocolSize");
    public static final Property<StatisticsData,Float> TIME = Property.get(StatisticsData.class,Float.class,"time");
    public static final Property<StatisticsData,Float> AVERAGE_TIME = Property.get(StatisticsData.class,Float.class,"avgTime");

    private int count;
    private long packetSize;
    private long protocolSize;
    private float time;
    private float avgTime;

    /**
     * Fields start at zero, so these setters see no difference and fire no events during
     * construction.
     */
    public StatisticsData() {
        clear();
    }

    public final int getCount() {
        return count;
    }

    public final void setCount(int inCount) {
        if (count != inCount) {
            int temp = count;
            count = inCount;
            firePropertyChange(COUNT,temp,count);
        }
    }

    public final long getPacketSize() {
        return packetSize;
    }

    public final void setPacketSize(long inPacketSize) {
        if (packetSize != inPacketSize) {
            long temp = packetSize;
            packetSize = inPacketSize;
            firePropertyChange(PACKET_SIZE,temp,packetSize);
        }
    }

    public final long getProtocolSize() {
        return protocolSize;
    }

    public final void setProtocolSize(long inProtocolSize) {
        if (protocolSize != inProtocolSize) {
            long temp = protocolSize;
            protocolSize = inProtocolSize;
            firePropertyChange(PROTOCOL_SIZE,temp,protocolSize);
        }
    }

    public final float getTime() {
        return time;
    }

    public final void setTime(float inTime) {
        // Float.compare is used instead of != so that NaN counts as equal to NaN, which stops
        // repeated events for it.
        if (Float.compare(time,inTime)!=0) {
            float temp = time;
            time = inTime;
            firePropertyChange(TIME,temp,time);
        }
    }

    public final float getAvgTime() {
        return avgTime;
    }

    public final void setAvgTime(float inAvgTime) {
        if (Float.compare(avgTime,inAvgTime)!=0) {
            float temp = avgTime;
            avgTime = inAvgTime;
            firePropertyChange(AVERAGE_TIME,temp,avgTime);
        }
    }

    /**
     * Goes through the setters rather than the fields, so listeners are told about each value that
     * was non-zero.
     */
    public final void clear() {
        setCount(0);
        setPacketSize(0);
        setProtocolSize(0);
        setTime(0);
        setAvgTime(0);
    }

    public void accum(StatisticsAddRemove action, long pPacketBytes, long pProtocolBytes) {
        int pCount = 1;
        // Remove negates every delta, so one code path handles both actions; count 3 with packet
        // 300, removing 100 bytes, gives count 2 and packet 200.
        if (action == StatisticsAddRemove.Remove) {
            pCount *= -1;
            pPacketBytes *= -1;
            pProtocolBytes *= -1;
        }

        setCount(count + pCount);
        setPacketSize(packetSize + pPacketBytes);
        setProtocolSize(protocolSize + pProtocolBytes);
    }

    public void accumTime(StatisticsAddRemove action, float pTime) {
        if (action == StatisticsAddRemove.Remove) {
            pTime *= -1;
        }
        setTimeAndAverage(time + pTime);
    }

    private void setTimeAndAverage(float pTime) {
        setTime(pTime);
        // A zero count yields 0 instead of dividing by zero; time 6.0 over count 3 gives 2.0.
        setAvgTime(count == 0 ? 0 : pTime / (float)count);
    }
}
