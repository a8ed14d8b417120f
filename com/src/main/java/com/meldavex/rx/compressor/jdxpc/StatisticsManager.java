/*
 * Accumulates compression samples into Statistics entries keyed by client, object, field and
 * cache, and turns them into summaries and reports. Each sample passed to addStatistics is fanned
 * out to every coarser key, with names replaced by null and the client by -1. The four keep flags
 * filter these keys, and lookup sums each sample into its entry, creating the entry on first use.
 * calculateStatistics must run after collection and before dumpBiggestProtocol, because it derives
 * the overhead, the buffer counts and the size-sorted per-object list that the report prints. The
 * dump methods write plain text, CSV or XML forms of the map, and reset empties it for a new run
 * while keeping the flags.
 */
package com.meldavex.rx.compressor.jdxpc;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds both the raw per-key entries and the totals derived from them; the derived fields keep
 * their initial values until calculateStatistics runs.
 */
public class StatisticsManager implements Serializable {
    /**
     * Holds one entry per distinct four-part key. Entries are only added through lookup, which the
     * dump methods also call, so reading a key that was never recorded leaves an empty entry
     * behind.
     */
    @NotNull private final Map<StatisticsKey, Statistics> map = new HashMap<>();
    /**
     * The four flags are fixed at construction and decide in addStatistic which fan-out keys are
     * stored: a dimension that is off is kept only in its summarized form (client -1 or a null
     * name).
     */
    private final boolean keepPerClientStats;
    private final boolean keepPerObjectStats;
    private final boolean keepPerFieldStats;
    private final boolean keepPerCacheStats;
    // statistics collected on calculateStatistics()
    @NotNull private Statistics protocolObjectsPerBuffer;
    private long totalBitsSent;
    private long payloadBitsSent;
    private float compressionOverhead;
    private int nEncodedBuffersWritten;
    private long nEncObjects;
    /**
     * Holds the per-object, all-client entries sorted by descending encoded bit size;
     * calculateStatistics rebuilds it on each call.
     */
    @NotNull private List<Statistics> protocolObjectList;
    private long totalEncodedBits;
    private long totalOriginalBits;
    private float totalCompressionRatio;

    public StatisticsManager(final boolean keepPerClientStats, final boolean keepPerObjectStats,
                             final boolean keepPerFieldStats, final boolean keepPerCacheStats) {
        this.keepPerClientStats = keepPerClientStats;
        this.keepPerObjectStats = keepPerObjectStats;
        this.keepPerFieldStats = keepPerFieldStats;
        this.keepPerCacheStats = keepPerCacheStats;
        this.protocolObjectsPerBuffer = new Statistics(0, "ProtocolObjectsPerBuffer", null, null);
        this.protocolObjectList = new LinkedList<>();
    }

    public float getCompressionOverhead() {
        return compressionOverhead;
    }

    public float getTotalCompressionRatio() {
        return totalCompressionRatio;
    }

    public long getTotalEncodedBits() {
        return totalEncodedBits;
    }

    public long getTotalOriginalBits() {
        return totalOriginalBits;
    }

    /**
     * Compares field by field; the floats go through Float.compare, so two NaN values count as
     * equal while +0.0 and -0.0 do not.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        final StatisticsManager that = (StatisticsManager)obj;

        return (keepPerCacheStats == that.keepPerCacheStats && keepPerClientStats == that.keepPerClientStats &&
                keepPerFieldStats == that.keepPerFieldStats && keepPerObjectStats == that.keepPerObjectStats &&
                nEncObjects == that.nEncObjects && nEncodedBuffersWritten == that.nEncodedBuffersWritten &&
                payloadBitsSent == that.payloadBitsSent && totalBitsSent == that.totalBitsSent &&
                totalEncodedBits == that.totalEncodedBits && totalOriginalBits == that.totalOriginalBits &&
                map.equals(that.map) && protocolObjectList.equals(that.protocolObjectList) &&
                protocolObjectsPerBuffer.equals(that.protocolObjectsPerBuffer) &&
                Float.compare(compressionOverhead, that.compressionOverhead) == 0 &&
                Float.compare(totalCompressionRatio, that.totalCompressionRatio) == 0);

    }

    /**
     * Combines every field with the multiply-by-31 scheme, so objects that are equal under equals
     * get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = map.hashCode();
        result = 31 * result + (keepPerClientStats ? 1 : 0);
        result = 31 * result + (keepPerObjectStats ? 1 : 0);
        result = 31 * result + (keepPerFieldStats ? 1 : 0);
        result = 31 * result + (keepPerCacheStats ? 1 : 0);
        result = 31 * result + protocolObjectsPerBuffer.hashCode();
        result = 31 * result + (int)totalBitsSent;
        result = 31 * result + (int)payloadBitsSent;
        // -0.0f compares equal to +0.0f in this test, so both zeros hash to 0 even though
        // Float.compare tells them apart; unequal objects may share a hash.
        result = 31 * result + (compressionOverhead != +0.0f ? Float.floatToIntBits(compressionOverhead) : 0);
        result = 31 * result + nEncodedBuffersWritten;
        result = 31 * result + (int)nEncObjects;
        result = 31 * result + protocolObjectList.hashCode();
        result = 31 * result + (int)(totalEncodedBits ^ (totalEncodedBits >>> 32));
        result = 31 * result + (int)(totalOriginalBits ^ (totalOriginalBits >>> 32));
        result = 31 * result + (totalCompressionRatio != +0.0f ? Float.floatToIntBits(totalCompressionRatio) : 0);
        return result;
    }

    /**
     * Records one sample in the matching Statistics entry and in every aggregate entry derived from it,
     * where each of client, object, field and cache may be summarized away (client as -1, the others as null).
     * Entries are only kept for the dimensions enabled by the keepPerXXXStats flags.
     * @param clientIndex client of the sample, or -1 for none
     * @param objectName
     * @param fieldName
     * @param cacheName
     * @param originalBits
     * @param encodedBits
     * @param hit
     */
    public void addStatistics(int clientIndex, @Nullable String objectName, @Nullable String fieldName,
                              @Nullable String cacheName, int originalBits, int encodedBits, boolean hit) {
        // firstly, all 8 combinations for the given client
        if (clientIndex != -1) {
            // 1. full stat
            if (objectName != null) {
                // The nesting walks every subset of the non-null names, keeping or dropping each,
                // so k non-null names give 2^k keys per client value. Example: client 2, object
                // "A", no field and cache "C" yield (2,A,-,C), (2,A,-,-), (2,-,-,C) and (2,-,-,-)
                // here, plus the same four with client -1 below: eight samples in all when every
                // flag is on.
                if (fieldName != null) {
                    if (cacheName != null) {
                        addStatistic(clientIndex, objectName, fieldName, cacheName, originalBits, encodedBits, hit);
                    }
                    addStatistic(clientIndex, objectName, fieldName, null, originalBits, encodedBits, hit);
                }
                if (cacheName != null) {
                    addStatistic(clientIndex, objectName, null, cacheName, originalBits, encodedBits, hit);
                }
                addStatistic(clientIndex, objectName, null, null, originalBits, encodedBits, hit);
            }
            if (fieldName != null) {
                if (cacheName != null) {
                    addStatistic(clientIndex, null, fieldName, cacheName, originalBits, encodedBits, hit);
                }
                addStatistic(clientIndex, null, fieldName, null, originalBits, encodedBits, hit);
            }
            if (cacheName != null) {
                addStatistic(clientIndex, null, null, cacheName, originalBits, encodedBits, hit);
            }
            addStatistic(clientIndex, null, null, null, originalBits, encodedBits, hit);
        }

        // 8 possible summaries over all clients (clientIndex of -1)
        if (objectName != null) {
            // Runs the same subset walk with the client summarized, for every sample, including
            // those passed with clientIndex -1.
            if (fieldName != null) {
                if (cacheName != null) {
                    addStatistic(-1, objectName, fieldName, cacheName, originalBits, encodedBits, hit);
                }
                addStatistic(-1, objectName, fieldName, null, originalBits, encodedBits, hit);
            }
            if (cacheName != null) {
                addStatistic(-1, objectName, null, cacheName, originalBits, encodedBits, hit);
            }
            addStatistic(-1, objectName, null, null, originalBits, encodedBits, hit);
        }
        if (fieldName != null) {
            if (cacheName != null) {
                addStatistic(-1, null, fieldName, cacheName, originalBits, encodedBits, hit);
            }
            addStatistic(-1, null, fieldName, null, originalBits, encodedBits, hit);
        }
        if (cacheName != null) {
            addStatistic(-1, null, null, cacheName, originalBits, encodedBits, hit);
        }

        // last one always
        addStatistic(-1, null, null, null, originalBits, encodedBits, hit);
    }

    /**
     * This really only add statistics if they are going to be used.
     */
    private void addStatistic(int clientIndex,
                              @Nullable String objectName, @Nullable String fieldName,
                              @Nullable String cacheName, int originalBits, int encodedBits, boolean hit) {
        // Drops a key that names a dimension whose flag is off; another call of the fan-out
        // records that dimension's summarized form, so the totals are not lost. Example: with
        // keepPerFieldStats false, (2,A,f,-) is skipped but (2,A,-,-) still receives the sample.
        if (!keepPerClientStats && clientIndex >= 0) return;
        if (!keepPerObjectStats && objectName != null) return;
        if (!keepPerFieldStats && fieldName != null) return;
        if (!keepPerCacheStats && cacheName != null) return;

        // Because lookup creates the entry on first use, the first sample for a key starts from a
        // fresh Statistics.
        lookup(clientIndex, objectName, fieldName, cacheName).add(originalBits, encodedBits, hit);
    }


    /**
     * Called once statistics are collected.
     */
    public void calculateStatistics() {
        // Reads the client-0 "TotalBits" entry, treating its original size as all bits sent and
        // its encoded size as payload bits; lookup creates the entry empty if nothing was recorded
        // under that key.
        final Statistics bitStatistics = lookup(0, "TotalBits", null, null);
        final long totalBits = bitStatistics.getOriginalBitSize();
        final long usefulBits = bitStatistics.getEncodedBitSize();
        // Gives the overhead as a percentage of total bits: 1000 total and 800 payload give (1000
        // - 800) * 100 / 1000 = 20.0. With no TotalBits samples the float division is 0/0 and
        // yields NaN rather than throwing.
        compressionOverhead = (float)((float)(totalBits - usefulBits) * 100.0 / (float)totalBits);
        protocolObjectsPerBuffer = lookup(0, "ProtocolObjectsPerBuffer", null, null);
        totalBitsSent = totalBits;
        payloadBitsSent = usefulBits;
        nEncodedBuffersWritten = protocolObjectsPerBuffer.getCount();
        nEncObjects = protocolObjectsPerBuffer.getOriginalBitSize();

        // The list and both totals are rebuilt from scratch, so repeated calls do not pile up
        // duplicates.
        protocolObjectList = new LinkedList<>();
        totalEncodedBits = 0;
        totalOriginalBits = 0;
        for (final Statistics statistics : map.values()) {
            // Counts only the per-object summaries over all clients, which exist only when
            // keepPerObjectStats is on. Each sample that has an object name lands in exactly one
            // of them, so summing them gives the protocol totals without double counting.
            if (statistics.getClientIndex() == -1 && statistics.getObjectName() != null &&
                    statistics.getFieldName() == null && statistics.getCacheName() == null) {
                // per-object summary over all clients
                totalEncodedBits += statistics.getEncodedBitSize();
                totalOriginalBits += statistics.getOriginalBitSize();
                // sort in descending order of size
                final ListIterator<Statistics> li = protocolObjectList.listIterator();
                boolean added = false;
                while (li.hasNext()) {
                    final Statistics statistics2 = li.next();
                    if (statistics.getEncodedBitSize() > statistics2.getEncodedBitSize()) {
                        // insert here (before the first smaller statistic)
                        added = true;
                        li.previous();
                        li.add(statistics);
                        break;
                    }
                }
                // No smaller entry was found, so the iterator sits at the end and add appends.
                if (!added) li.add(statistics);
            }
        }

        // Uses float division: with no per-object entries both totals are 0 and the ratio is NaN;
        // with 0 encoded bits and a positive original size it is Infinity.
        totalCompressionRatio = (float)(totalOriginalBits) / totalEncodedBits;
    }

    /**
     * Counts digits by raising a power of ten while the value is still above it. Example: 123 is
     * above 10 and then 100 but not 1000, which gives 3.
     */
    private int decimalSize(long value) {
        // how many decimal digits are needed to display the argument
        long lValue = 10l;
        int decimals;
        for (decimals = 1; value > lValue; ++decimals, lValue *= 10l){
        }
        return(decimals);
    }

    /**
     * Show protocol objects that were responsible for bulk of the bits transmitted
     */
    public void dumpBiggestProtocol(@NotNull PrintStream ps) {
        // Relies on calculateStatistics having run first; before that the list is empty and the
        // overall totals are zero.
        dumpOverallStatistics(ps);
        ps.println("total original   protocol size (in bits) = " + totalOriginalBits);
        ps.println("total compressed protocol size (in bits) = " + totalEncodedBits);
        // Recomputes from the stored totals the same ratio that calculateStatistics keeps in
        // totalCompressionRatio.
        ps.printf("total compression ratio = %1$5.2f : 1%n%n", (float)totalOriginalBits / totalEncodedBits);

        // A first pass sets each column width to its longest shortened name, count or encoded-bit
        // value, never narrower than the header word; the second pass prints with those widths.
        int protocolNameSize = 1;
        int countSize = ("count".length());
        int encodedBitsSize = "encoded bits".length();
        for (final Statistics statistics : protocolObjectList) {
            // Keeps only the part after the last dot and drops a leading "Raw", so "x.y.RawFoo"
            // prints as "Foo". Object names are non-null here because calculateStatistics lists
            // only entries that have one.
            String name = statistics.getObjectName().substring(statistics.getObjectName().lastIndexOf('.')+1);
            if (name.startsWith("Raw"))
                name = name.substring(3);
            if (name.length() > protocolNameSize)
                protocolNameSize = name.length();
            countSize = Math.max(countSize, decimalSize(statistics.getCount()));
            encodedBitsSize = Math.max(encodedBitsSize, decimalSize(statistics.getEncodedBitSize()));
        }
        ps.printf("%1$" + protocolNameSize + "s %2$" + countSize + "s  %3$" + encodedBitsSize + "s" +
                "  total%%  compression ratio%n", "", "count", "encoded bits");
        // The list is in descending encoded size, so the TOP_N_ENTRIES largest entries always
        // print, and later rows print only if they pass the ratio test below.
        for (int i = 0; i < protocolObjectList.size(); ++i) {
            final Statistics statistics = protocolObjectList.get(i);

            // Gives this object's compression ratio. The total% column printed below is its share
            // of all encoded bits: 250 of 1000 prints 25.00%.
            final float compressionRatio = (float)statistics.getOriginalBitSize() / statistics.getEncodedBitSize();

            // beyond the first TOP_N_ENTRIES, only show entries with a compression ratio of at least 3
            if (i < TOP_N_ENTRIES || !(compressionRatio < 3.0)) {
                String name = statistics.getObjectName().substring(statistics.getObjectName().lastIndexOf('.')+1);
                if (name.startsWith("Raw"))
                    name = name.substring(3);
                ps.printf("%1$" + protocolNameSize + "s %2$" + countSize + "d  %3$" + encodedBitsSize + "d %4$6.2f%%%5$15.2f : 1%n",
                         name,
                         statistics.getCount(), statistics.getEncodedBitSize(),
                         (float)statistics.getEncodedBitSize() * 100.0/(float)totalEncodedBits,
                         compressionRatio);
            }
        }

        // Both cache reports read fixed keys through lookup, so they print zeros when those keys
        // were never recorded.
        dumpSuperCacheStatistics(ps);
        dumpSegmentMacroStatistics(ps);
    }

    /**
     * Writes one row in the column order of the header from dumpCSVStatistics; null names become
     * empty fields and summary rows show client -1.
     */
    private void dumpCSVStatistic(@NotNull PrintStream ps, @NotNull Statistics statistics) {
        ps.print(statistics.getClientIndex());
        ps.print(',');
        ps.print(statistics.getObjectName() == null ? "" : statistics.getObjectName());
        ps.print(',');
        ps.print(statistics.getFieldName() == null ? "" : statistics.getFieldName());
        ps.print(',');
        ps.print(statistics.getCacheName() == null ? "" : statistics.getCacheName());
        ps.print(',');
        ps.print(statistics.getCount());
        ps.print(',');
        ps.print(statistics.getOriginalBitSize());
        ps.print(',');
        ps.print(statistics.getEncodedBitSize());
        ps.print(',');
        ps.print(statistics.getOriginalBitSizeSquared());
        ps.print(',');
        ps.print(statistics.getEncodedBitSizeSquared());
        ps.print(',');
        ps.print(statistics.getMinEncodedBitSize());
        ps.print(',');
        ps.print(statistics.getMaxEncodedBitSize());
        ps.print(',');
        ps.print(statistics.getHits());
        ps.print(',');
        ps.println(statistics.getMisses());
    }

    /**
     * Dump statistics as some sort of comma separated value list of data.
     *
     * @param list If null, then all statistics contained in this StatisticsManager is dumped.
     */
    public void dumpCSVStatistics(@Nullable List<Statistics> list, @NotNull PrintStream ps) {
        // With a null list the rows follow HashMap iteration order, which is unspecified. A passed
        // list, such as one from getStatistics, prints in its own order.
        ps.println("RX compression statistics:");
        ps.print("Client,Object,Field,Cache,count,original bit size,encoded bit size, original^2, encoded^2,");
        ps.println("min encoded, max encoded, hits, misses");
        if (list == null) {
            // just do the entire map
            for (final Statistics statistics : map.values()) {
                dumpCSVStatistic(ps, statistics);
            }
        } else {
            for (final Statistics statistics : list) {
                dumpCSVStatistic(ps, statistics);
            }
        }
    }

    /**
     * The average divides by nEncodedBuffersWritten as floats, so with no buffers recorded it
     * prints NaN or Infinity instead of throwing.
     */
    private void dumpOverallStatistics(@NotNull PrintStream ps) {
        ps.printf("total   bits sent    = %1$7d%n", totalBitsSent);
        ps.printf("payload bits sent    = %1$7d%n", payloadBitsSent);
        ps.printf("compression overhead = %1$6.2f%%%n", compressionOverhead);
        ps.println();
        ps.printf("n encoded buffers written       =%1$7d%n", nEncodedBuffersWritten);
        ps.printf("total number of encoded objects =%1$7d%n", nEncObjects);
        ps.printf("average number of encoded objects per buffer =%1$6.2f%n", (float)nEncObjects / nEncodedBuffersWritten);
        ps.println();
    }

    public void dumpSuperCacheStatistics(@NotNull PrintStream ps) {
        final String superCacheName = "SuperCache.get";
        // Reads the aggregate entries recorded at client 0 under the "all Builder classes" field.
        // The freed-entry line takes its count from the entry count and its hits from the original
        // bit size.
        final Statistics turnoverStats = lookup(0, "SuperCache.freeEntry", "all Builder classes", "");
        final Statistics foundStats = lookup(0, superCacheName, "all Builder classes", "");
        // dump gets and hits

        ps.println();
        ps.printf("SuperCache statistics:");
        ps.println();
        ps.printf("freed %1$d entries; %2$d hits had occurred on those entries%n",
                turnoverStats.getCount(), turnoverStats.getOriginalBitSize());
        ps.printf("searched for %1$d protocol objects in superCache; %2$d hits, %3$d misses%n",
                foundStats.getCount(), foundStats.getHits(), foundStats.getMisses());
        ps.println();
        ps.printf("     hits   misses%n");
        // sorted by field name
        Map<String, Statistics> gets = new TreeMap<>();
        Map<String, Statistics> frees= new TreeMap<>();
        for (final Statistics statistic : map.values()) {
            if (statistic.getObjectName() != null && statistic.getObjectName().equals(superCacheName) &&
                    statistic.getFieldName() != null && !statistic.getFieldName().equals("all Builder classes")) {
                gets.put(statistic.getFieldName(), statistic);
            } else if (statistic.getObjectName() != null && statistic.getObjectName().equals("SuperCache.freeEntry") &&
                    statistic.getFieldName() != null && !statistic.getFieldName().equals("all Builder classes")) {
                frees.put(statistic.getFieldName(), statistic);
            }
        }

        for (final Statistics get : gets.values()) {
            final String s = get.getFieldName();
            ps.printf("%2$8d %3$8d %1$s%n", s, get.getHits(), get.getMisses());
        }

        // The flush table is skipped entirely when no entries were freed.
        if (turnoverStats.getCount() == 0) return;
        ps.println();
        ps.printf("   flushes%n");
        for (final Statistics freeEntries : frees.values()) {
            final String s = freeEntries.getFieldName();
            ps.printf("%2$8d %1$s%n", s, freeEntries.getCount());
        }
    }

    public void dumpSegmentMacroStatistics(@NotNull PrintStream ps) {
        // Follows the same layout as the SuperCache summary, using the "All segment macro types"
        // aggregate keys at client 0; no per-type breakdown is printed.
        final Statistics turnoverStats = lookup(0, "SegmentMacroCache.free", "All segment macro types", "");
        final Statistics foundStats = lookup(0, "SegmentMacroCache.get", "All segment macro types", "");
        // dump gets and hits

        ps.println();
        ps.printf("PatternSegmentMacro cache statistics:");
        ps.println();
        ps.printf("freed %1$d entries; %2$d hits had occurred on those entries%n",
                turnoverStats.getCount(), turnoverStats.getOriginalBitSize());
        ps.printf("searched for %1$d protocol objects in macro cache; %2$d hits, %3$d misses%n",
                foundStats.getCount(), foundStats.getHits(), foundStats.getMisses());
        ps.println();
    }

    /**
     * Each any flag switches off that dimension's test; otherwise the value must match exactly,
     * and Objects.equals lets a null name select summary entries. Example: (-1, false, "A", false,
     * null, false, null, true) returns every all-client entry for object "A" with no field,
     * whatever its cache.
     */
    @NotNull public List<Statistics> getStatistics(int clientIndex, boolean anyClient, String objectName, boolean anyObject,
                                                  String fieldName, boolean anyField, String cacheName, boolean anyCache) {
        List<Statistics> result = new LinkedList<>();
        for (final Statistics statistics : map.values()) {
            // summary entries carry null names
            if ((anyClient || statistics.getClientIndex() == clientIndex) &&
                (anyObject || Objects.equals(statistics.getObjectName(), objectName)) &&
                (anyField || Objects.equals(statistics.getFieldName(), fieldName)) &&
                (anyCache || Objects.equals(statistics.getCacheName(), cacheName)))
                result.add(statistics);
        }
        return(result);
    }

    /**
     * Writes one Statistic element per entry in list order. The client attribute appears only when
     * it is at least 0 and each name only when non-null, so summary entries carry fewer
     * attributes.
     */
    public void getXMLRepresentation(@NotNull List<Statistics> list, @NotNull PrintWriter writer) {
        writer.println("<RXStatistics>");
        for (final Statistics statistics : list) {
            writer.print("  <Statistic");
            if (statistics.getClientIndex() >= 0)
                writer.print(" client=\""+statistics.getClientIndex()+"\"");
            if (statistics.getObjectName() != null)
                writer.print(" object=\""+statistics.getObjectName()+"\"");
            if (statistics.getFieldName() != null)
                writer.print(" field=\""+statistics.getFieldName()+"\"");
            if (statistics.getCacheName() != null)
                writer.print(" cache=\""+statistics.getCacheName()+"\"");
            writer.println(">");

            writer.println("    <count>"+statistics.getCount()+"</count>");
            writer.println("    <originalBitSize>"+statistics.getOriginalBitSize()+"</originalBitSize>");
            writer.println("    <encodedBitSize>"+statistics.getEncodedBitSize()+"</encodedBitSize>");
            writer.println("    <originalBitSizeSquared>"+statistics.getOriginalBitSizeSquared()+"</originalBitSizeSquared>");
            writer.println("    <encodedBitSizeSquared>"+statistics.getEncodedBitSizeSquared()+"</encodedBitSizeSquared>");
            writer.println("    <minEncodedBitSize>"+statistics.getMinEncodedBitSize()+"</minEncodedBitSize>");
            writer.println("    <maxEncodedBitSize>"+statistics.getMaxEncodedBitSize()+"</maxEncodedBitSize>");
            writer.println("    <hits>"+statistics.getHits()+"</hits>");
            writer.println("    <misses>"+statistics.getMisses()+"</misses>");
            writer.println("  </Statistic>");
        }
        writer.println("</RXStatistics>");
    }

    /**
     * Gets or creates the entry for the four-part key. The entry returned is the one held in the
     * map, so callers update it in place.
     */
    public Statistics lookup(final int clientIndex, @Nullable final String objectName,
                             @Nullable final String fieldName, @Nullable final String cacheName) {
        Statistics result;
        final StatisticsKey key = new StatisticsKey(clientIndex, objectName, fieldName, cacheName);
        if ((result = map.get(key)) == null) {
            result = new Statistics(clientIndex, objectName, fieldName, cacheName);
            map.put(key, result);
        }
        return(result);
    }

    /**
     * Keeps the four flags and clears everything else. The ProtocolObjectsPerBuffer entry is put
     * back into the map at once, so the field points at the same entry that lookup returns for
     * that key.
     */
    public void reset() {
        map.clear();
        protocolObjectsPerBuffer = lookup(0, "ProtocolObjectsPerBuffer", null, null);
        totalBitsSent = 0;
        payloadBitsSent = 0;
        compressionOverhead = 0;
        nEncodedBuffersWritten = 0;
        nEncObjects = 0;
        protocolObjectList = new LinkedList<>();
        totalEncodedBits = 0;
        totalOriginalBits = 0;
        totalCompressionRatio = 0;
    }

    /**
     * Sets how many of the largest per-object rows dumpBiggestProtocol prints whatever their
     * compression ratio.
     */
    private final static int TOP_N_ENTRIES = 15;
}
