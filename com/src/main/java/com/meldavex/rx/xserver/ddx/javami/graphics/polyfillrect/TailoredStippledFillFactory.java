/*
 * Generates, compiles and caches specialised stipple-fill classes at run time with javassist; each
 * class hard-codes one row of a stipple pattern and one raster operation so its iterate method
 * writes destination pixels without looping over pattern bits at run time. getTailoredClass first
 * reduces the row to its shortest repeating period and derives a class name from type, rop,
 * heuristic and pattern bits. It returns the cached Future for a known name, or else queues a task
 * on an executor configured for one thread. That task builds the class source piece by piece
 * (fields, pattern array, setters, iterate method) and passes it to a reflectively loaded Compiler
 * class. The instance field fillFromStipple is written while the pattern array is added and read
 * when iterate is written, so those two steps must run in that order.
 */
package com.meldavex.rx.xserver.ddx.javami.graphics.polyfillrect;

import com.meldavex.rx.util.NamedSingleThreadFactory;
import com.meldavex.rx.util.StaticExecutorService;
import com.meldavex.rx.util.threadpool.ThreadPoolExecutorFactory;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtNewConstructor;
import javassist.CtNewMethod;
import javassist.Loader;
import javassist.LoaderClassPath;
import javassist.NotFoundException;
import javassist.scopedpool.SoftValueHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TailoredStippledFillFactory {
    @NotNull
    private static final TailoredStippledFillFactory instance = new TailoredStippledFillFactory();
    private static final Logger logger = LogManager.getLogger();
    private static final String nl = System.getProperty("line.separator");
    private static final String generatedPackage =
            "com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.generated.";
    /**
     * Built with a core and maximum size of 1 and an unbounded LinkedBlockingQueue, so queued
     * class compilations run one after another on one named thread.
     */
    private static final StaticExecutorService executor = new StaticExecutorService() {
        @Override
        protected ExecutorService create() {
            return ThreadPoolExecutorFactory.build(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
                                                   new NamedSingleThreadFactory("synthesized class compiler", true),
                                                   false);
        }
    };

    /**
     * Selects how the generated iterate method walks the pattern: FromStipple tests the packed
     * stipple words bit by bit, FromSpan follows the precomputed run-length spans array, and
     * BestBasedOnStipplePattern chooses between them per pattern in addPatternArray. The prefix
     * goes into the generated class name, so classes built under different heuristics get distinct
     * cache keys.
     */
    public enum Heuristic {
        FromStipple ('t'),
        FromSpan ('p'),
        BestBasedOnStipplePattern ('b');

        public final char prefix;

        Heuristic(char prefix) {
            this.prefix = prefix;
        }
    }

    @NotNull
    public static TailoredStippledFillFactory getInstance() {
        return instance;
    }

    private final ClassPool pool;
    /**
     * Keyed by generated class name. SoftValueHashMap holds values through soft references, so
     * entries may be cleared under memory pressure and the class is then built again on the next
     * request. It is only read and written inside the synchronized getTailoredClass.
     */
    private final Map<String, Future<Class<ITailoredStippledFill>>> classMap;
    private Heuristic heuristic = Heuristic.BestBasedOnStipplePattern;
    /**
     * Set by addPatternArray and read by addIterateMethod, so both parts of one generated class
     * agree on whether the pattern is kept as stipple words or as spans.
     */
    private boolean fillFromStipple;

    /**
     * Adds this class's loader to the shared default pool so javassist can resolve
     * ITailoredStippledFill and ISurfaceBuffer, and imports the javami package so generated source
     * can name its classes unqualified.
     */
    public TailoredStippledFillFactory() {
        pool = ClassPool.getDefault();
        pool.appendClassPath(new LoaderClassPath(getClass().getClassLoader()));
        pool.importPackage("com.meldavex.rx.xserver.ddx.javami");
        classMap = new SoftValueHashMap<>();
    }

    public void setHeuristic(Heuristic heuristic) {
        this.heuristic = heuristic;
    }

    /**
     * Returns a future for the class that matches this pattern row and rop. The method never
     * returns null, but the future's value is null when a NotFoundException or
     * CannotCompileException occurs. Other exceptions surface from Future.get as
     * ExecutionException. stipple holds rows of stride ints with bits packed most significant
     * first, and sWidth is the row width in bits.
     */
    @Nullable
    public synchronized Future<Class<ITailoredStippledFill>> getTailoredClass(@NotNull final String type,
                                      final String rop, final int sWidth, final int[] stipple, final int stride,
                                      final int row) {
        // The shortened width, not sWidth, feeds both the name and the synthesized code, so a
        // 16-bit row that repeats every 4 bits yields the same class as the matching 4-bit row.
        final int width = shortenRepeatingStipple(sWidth, stipple, stride, row);
        final String className = getClassName(type, rop, width, stipple, stride, row);
        Future<Class<ITailoredStippledFill>> future = classMap.get(className);

        if (future != null) {
            return future;
        }

        // Work is deferred into a FutureTask, so the caller returns at once and can poll or block
        // on the result.
        final FutureTask<Class<ITailoredStippledFill>> result =
                new FutureTask<>(new Callable<Class<ITailoredStippledFill>>() {
                    @Override
                    @Nullable
                    public Class<ITailoredStippledFill> call() throws Exception {
                        // Registers an empty class in the generated package;
                        // synthesizeTailoredClass then adds the interface, constructor, fields and
                        // methods.
                        CtClass fillClass = pool.makeClass(generatedPackage + className);

                        try {
                            synthesizeTailoredClass(rop, width, row, stride, stipple, fillClass,type);
                            // A fresh javassist Loader per class loads from the pool and falls
                            // back to this factory's loader. Delegating the interface and buffer
                            // types makes them load from the parent, so the generated class
                            // implements the same ITailoredStippledFill the caller casts to. Names
                            // ending in a dot delegate whole packages.
                            Loader loader = new Loader(TailoredStippledFillFactory.this.getClass().getClassLoader(),
                                                       pool);
                            loader.delegateLoadingOf(ITailoredStippledFill.class.getName());
                            loader.delegateLoadingOf(ISurfaceBuffer.class.getName());
                            loader.delegateLoadingOf("jdk.");
                            loader.delegateLoadingOf("javassist.");

                            // Compiler is resolved in the generated package through the new loader
                            // and called reflectively as a static compile(CtClass) method. The
                            // Class it returns becomes the future's value.
                            Class<?> compilerClass =
                                    loader.loadClass(generatedPackage + "Compiler");
                            Method compileMethod = compilerClass.getMethod("compile", CtClass.class);
                            Class<ITailoredStippledFill> generated = (Class<ITailoredStippledFill>)
                                    compileMethod.invoke(null, fillClass);
                            // Detaching removes the compiled CtClass from the shared pool, so the
                            // pool does not keep every pattern's class definition.
                            fillClass.detach();
                            return generated;
                        } catch (NotFoundException e) {
                            logger.warn("could not find parent class", e);
                        } catch (CannotCompileException e) {
                            logger.warn("could not compile " + className, e);
                        }

                        return null;
                    }
                });

        // Stored before submission and inside the synchronized method, so any later call for the
        // same name gets this future even before the task has run.
        classMap.put(className, result);
        executor.submit(result);
        return result;
    }

    /**
     * Finds the smallest period that divides width and reproduces every bit of the row, or keeps
     * width when none does. Example: width 8 with bits 10101010. testWidth 1 fails at bit 1 (0 vs
     * 1), testWidth 2 matches all bits, so the result is 2. A width-7 row that mixes set and clear
     * bits has only divisor 1 to try and stays 7.
     */
    private int shortenRepeatingStipple(int width, int[] stipple, int stride, int row) {
        for (int testWidth = 1; testWidth < width; testWidth++) {
            if (width % testWidth == 0) {
                boolean fail = false;

                for (int j = testWidth; !fail && j < width; j++) {
                    if (isStippleBitSet(j, stipple, stride, row) !=
                        isStippleBitSet(j % testWidth, stipple, stride, row)) {
                        fail = true;
                    }
                }

                if (!fail) {
                    width = testWidth;
                    break;
                }
            }
        }

        return width;
    }
    
    /**
     * Bit i of the row sits in word row * stride + i / 32, counted from the most significant bit,
     * so bit 0 is mask 0x80000000 and bit 31 is mask 1.
     */
    private boolean isStippleBitSet(int i, int[] stipple, int stride, int row) {
        return (stipple[row * stride + (i >> 5)] & (1 << (31 - (i & 0x1F)))) != 0;
    }

    private void synthesizeTailoredClass(String rop, int width, int row, int stride, int[] stipple, CtClass fillClass,
                                         @NotNull String type)
                                         throws NotFoundException, CannotCompileException {
        // Bit and Nibble storage pack several pixels per int and so use int. Other types use the
        // lower-cased name as element type, e.g. Byte gives byte and the cast (byte), so int
        // arguments narrow in the setters.
        String varType = (type.equals("Bit") || type.equals("Nibble")) ? "int" : type.toLowerCase(Locale.US);
        String varCast = varType.equals("int") ? "" : "(" + varType + ")";
        CtClass parentInterface = pool.get(ITailoredStippledFill.class.getName());
        fillClass.addInterface(parentInterface);
        fillClass.addConstructor(CtNewConstructor.defaultConstructor(fillClass));

        // Fields must exist before the setters and iterate refer to them. addPatternArray also
        // fixes fillFromStipple for the later addIterateMethod call.
        addFields(width, fillClass, varType, type);
        addPatternArray(width, row, stride, stipple, fillClass);
        addSetMethods(fillClass, varType, varCast, type);

        // updateDst is a source fragment that writes one pixel at the generated field index; the
        // iterate writers paste it once per drawn pixel.
        final String updateDst;
        switch (type) {
            case "Bit":
                // For Bit storage index counts bits: index >> 5 picks the word and index & 0x1f
                // the bit. The AND masks combine otherAndMask with the reduced AND for the target
                // bit, and the XOR mask then flips it. Because & binds tighter than ^, the
                // expression is (word & mask) ^ xorMask.
                updateDst = "{ int dIndex = index >> 5; int bIndex = index & 0x1f; " +
                            "dstRawStorage[dIndex] = (dstRawStorage[dIndex] & (reducedAndMask[bIndex] | otherAndMask[bIndex])" +
                            " ^ reducedXorMask[bIndex]); } ";
                break;
            case "Nibble":
                // Nibble storage holds 8 four-bit pixels per int, so index >> 3 picks the word and
                // index & 0x7 the nibble slot, using masks that setDstBuffer builds.
                updateDst = "{ int dIndex = index >> 3; int bIndex = index & 0x7; " +
                            "dstRawStorage[dIndex] = (dstRawStorage[dIndex] & (reducedAndMask[bIndex] | otherAndMask[bIndex])" +
                            " ^ reducedXorMask[bIndex]); } ";
                break;
            default:
                // Whole-element storage uses the reduced values directly. Copy, And, Or and Xor
                // get shorter forms, and any other rop falls back to the general (dst &
                // reducedAnd) ^ reducedXor.
                switch (rop) {
                    case "Copy":
                        updateDst = "dstRawStorage[index] = reducedXor; ";
                        break;
                    case "And":
                        updateDst = "dstRawStorage[index] &= reducedAnd; ";
                        break;
                    case "Or":
                        updateDst = "dstRawStorage[index] |= reducedXor; ";
                        break;
                    case "Xor":
                        updateDst = "dstRawStorage[index] ^= reducedXor; ";
                        break;
                    default:
                        updateDst = "dstRawStorage[index] = (dstRawStorage[index] & reducedAnd) ^ reducedXor; ";
                        break;
                }
                break;
        }

        addIterateMethod(fillClass, updateDst, width, row, stride, stipple);
    }

    /**
     * WORDMASK, WORDSPERINT and the three mask arrays are declared only for Bit and Nibble, the
     * only types whose updateDst and setDstBuffer code refers to them.
     */
    private void addFields(int width, CtClass fillClass, String varType, String type) throws CannotCompileException {
        boolean needMasks = false;

        if (type.equals("Bit")) {
            fillClass.addField(CtField.make("private static final int WORDMASK = BitOperationMasks.WORDMASK;", fillClass));
            fillClass.addField(CtField.make("private static final int WORDSPERINT = BitOperationMasks.WORDSPERINT;", fillClass));
            needMasks = true;
        }

        if (type.equals("Nibble")) {
            fillClass.addField(CtField.make("private static final int WORDMASK = 0x0f;", fillClass));
            fillClass.addField(CtField.make("private static final int WORDSPERINT = 8;", fillClass));
            needMasks = true;
        }

        // srcWidth is a constant of the generated class, the shortened period. iterate uses it to
        // wrap srcIndexBitOffset and to count whole periods.
        fillClass.addField(CtField.make("private static final int srcWidth = " + width + ";", fillClass));
        fillClass.addField(CtField.make("private " + varType + " reducedXor;", fillClass));
        fillClass.addField(CtField.make("private " + varType + " reducedAnd;", fillClass));
        // index and width carry the destination position and the remaining pixel count through the
        // generated iterate body and the updateDst fragments.
        fillClass.addField(CtField.make("private int index;", fillClass));
        fillClass.addField(CtField.make("private int width;", fillClass));
        fillClass.addField(CtField.make("private " + varType + "[] dstRawStorage;", fillClass));

        if (needMasks) {
            fillClass.addField(CtField.make("private int[] reducedAndMask;", fillClass));
            fillClass.addField(CtField.make("private int[] reducedXorMask;", fillClass));
            fillClass.addField(CtField.make("private int[] otherAndMask;", fillClass));
        }
    }

    /**
     * Decides the pattern representation and emits either the row's stipple words or the spans
     * array as a static field of the generated class.
     */
    private void addPatternArray(int width, int row, int stride, int[] stipple, CtClass fillClass)
                                throws CannotCompileException {
        int[] spans = generateSpansArray(width, row, stride, stipple);

        switch (heuristic) {
            case FromSpan:
                fillFromStipple = false;
                break;
            case FromStipple:
                fillFromStipple = true;
                break;
            case BestBasedOnStipplePattern:
                // A state switch is a change between a set run and a clear run. Example: width 8,
                // row 10101010 gives 7 switches and 21 >= 8, so the stipple form is used. Row
                // 11110000 gives 1 switch and 3 < 8, so spans are used.
                fillFromStipple = (3 * getStateSwitches(spans)) >= width;
                break;
        }

        StringBuilder sb = new StringBuilder(2048);

        if (fillFromStipple) {
            writeStippleVarDecl(width, row, stride, stipple, sb);
        } else {
            writeSpansArrayDeclaration(width, spans, sb);
        }

        fillClass.addField(CtField.make(sb.toString(), fillClass));
    }

    /**
     * Steps from run to run by each entry's absolute value, which at a run's start is its full
     * length, and counts runs minus one. For spans [-3, -2, -1, 2, 1] it visits indexes 0 and 3
     * and returns 1. Empty spans return -1.
     */
    private int getStateSwitches(int[] spans) {
        int result = -1;

        for (int i= 0; i < spans.length; ) {
            int span = spans[i];
            result++;

            if (span < 0) {
                i += -span;
            } else {
                i += span;
            }
        }

        return result;
    }

    /**
     * For width > 0 every entry is nonzero, so a reader can advance by its absolute value from any
     * position, including mid-run.
     */
    private int[] generateSpansArray(final int width, final int row, final int stride, final int[] stipple) {
        int[] spans = new int[width];

        /* For every bit position, the entry holds the remaining length of its run:
         * positive values count pixels to skip (clear bits),
         * negative values count pixels to draw (set bits).
         */

        int currentRun = 0;
        int priorSpanIndex = 0;
        boolean currentBitSet;

        // Example for row 11100, width 5: currentRun goes -1, -2, -3. The clear bit at 3 flushes
        // -3, -2, -1 into entries 0 to 2 and starts +1. Bit 4 makes +2, and the final flush writes
        // 2, 1, giving [-3, -2, -1, 2, 1].
        for (int i = 0; i < width; i++) {
            currentBitSet = (stipple[row * stride + (i >> 5)] & (1 << (31 - (i & 0x1F)))) != 0;

            // A run is flushed only when the bit state changes. Counting down from the run length
            // gives every position of that run its remaining length.
            if (((currentRun > 0) && currentBitSet) || ((currentRun < 0) && !currentBitSet)) {
                while (currentRun > 0) {
                    spans[priorSpanIndex++] = currentRun--;
                }
                while (currentRun < 0) {
                    spans[priorSpanIndex++] = currentRun++;
                }
            }

            currentRun += (currentBitSet) ? -1 : 1;
        }

        // The last run is still pending after the loop and is flushed here; at most one of these
        // two loops does any work.
        while (currentRun > 0) {
            spans[priorSpanIndex++] = currentRun--;
        }

        while (currentRun < 0) {
            spans[priorSpanIndex++] = currentRun++;
        }

        return spans;
    }

    /**
     * Emits the spans as source for a static final int[] field; spans must hold at least width
     * entries.
     */
    private void writeSpansArrayDeclaration(int width, int[] spans, StringBuilder sb) {
        sb.append("private static final int[] spans = new int[] {");

        for (int i = 0; i < width; i++) {
            sb.append(spans[i]);

            if (i < width - 1) {
                sb.append(", ");

                // Breaks the source line after element 0 and then after every tenth element; this
                // only affects the layout of the generated source.
                if ((i % 10) == 0) {
                    sb.append(nl).append("        ");
                }
            }
        }

        sb.append("};").append(nl);
    }

    /**
     * Each setter is built as separate source text and compiled with its own CtNewMethod.make
     * call, with the buffer cleared in between.
     */
    private void addSetMethods(CtClass fillClass, String varType, String varCast, String type)
                              throws CannotCompileException {
        StringBuilder sb = new StringBuilder(1024);
        writeSetReducedXorMethod(varCast, sb);
        fillClass.addMethod(CtNewMethod.make(sb.toString(), fillClass));
        sb.setLength(0);
        writeSetReducedAndMethod(varCast, sb);
        fillClass.addMethod(CtNewMethod.make(sb.toString(), fillClass));
        sb.setLength(0);
        writeSetDstBufferMethod(varType, type, sb);
        fillClass.addMethod(CtNewMethod.make(sb.toString(), fillClass));
    }

    private void writeSetReducedXorMethod(String varCast, StringBuilder sb) {
        sb.append("public void setReducedXor(int value) {").append(nl);
        sb.append("    reducedXor = ").append(varCast).append("value;").append(nl);
        sb.append('}').append(nl);
    }

    private void writeSetReducedAndMethod(String varCast, StringBuilder sb) {
        sb.append("public void setReducedAnd(int value) {").append(nl);
        sb.append("    reducedAnd = ").append(varCast).append("value;").append(nl);
        sb.append('}').append(nl);
    }

    /**
     * For Bit and Nibble storage, the generated setDstBuffer reads reducedAnd and reducedXor.
     * setReducedAnd and setReducedXor must therefore be called before it, or the masks are built
     * from earlier values.
     */
    private void writeSetDstBufferMethod(String varType, String type, StringBuilder sb) {
        sb.append("public void setDstBuffer(").append(ISurfaceBuffer.class.getName()).append(" dstBuffer) {").append(nl);
        sb.append("    dstRawStorage = (" + varType + "[]) dstBuffer.getRawStorage();").append(nl);

        if (type.equals("Bit")) {
            // For Bit storage the low bit of each reduced value, masked by WORDMASK, chooses
            // between two BitOperationMasks arrays indexed by bit position.
            sb.append("    reducedAndMask = (reducedAnd   & WORDMASK) == 0 ? BitOperationMasks.ZERO_ARRAY : BitOperationMasks.SHIFTED_ONE_ARRAY;").append(nl);
            sb.append("    reducedXorMask = (reducedXor   & WORDMASK) == 0 ? BitOperationMasks.ZERO_ARRAY : BitOperationMasks.SHIFTED_ONE_ARRAY;").append(nl);
            sb.append("    otherAndMask   = BitOperationMasks.INVERSE_SHIFTED_ONE_ARRAY;").append(nl);
        } else if (type.equals("Nibble")) {
            sb.append("    reducedAndMask = new int[WORDSPERINT];").append(nl);
            sb.append("    reducedXorMask = new int[WORDSPERINT];").append(nl);
            sb.append("    otherAndMask   = new int[WORDSPERINT];").append(nl);
            sb.append("    for (int i = 0; i < WORDSPERINT; i++) {").append(nl);
            // Nibble slot i sits at shift (7 - i) * 4, so slot 0 is the top nibble. Example:
            // reducedXor 0x5 gives reducedXorMask[0] = 0x50000000 and otherAndMask[0] =
            // ~0xF0000000 = 0x0FFFFFFF, which keeps the other seven nibbles while slot 0 is ANDed
            // and XORed.
            String shift = "((7 - i) << 2)";
            sb.append("        reducedAndMask[i] = (reducedAnd & WORDMASK) << ").append(shift).append(';').append(nl);
            sb.append("        reducedXorMask[i] = (reducedXor & WORDMASK) << ").append(shift).append(';').append(nl);
            sb.append("        otherAndMask  [i] = ~(WORDMASK << ").append(shift).append(");").append(nl);
            sb.append("    }").append(nl);
        }

        sb.append('}').append(nl);
    }

    /**
     * Must run after addPatternArray, since fillFromStipple selects the iterate variant that
     * matches the static field declared there.
     */
    private void addIterateMethod(CtClass fillClass, String updateDst, int width, int row, int stride, int[] stipple)
                                 throws CannotCompileException {
        StringBuilder sb = new StringBuilder(2048);

        if (fillFromStipple) {
            writeIterateMethodFromStipple(sb, updateDst, width, row, stride, stipple);
        } else {
            writeIterateMethodFromSpans(sb, updateDst, width, row, stride, stipple);
        }

        fillClass.addMethod(CtNewMethod.make(sb.toString(), fillClass));
    }

    /**
     * The generated iterate writes bitWidth pixels from dstIndex starting at pattern phase
     * srcIndexBitOffset. It handles the partial period from that phase first, then whole periods
     * with unrolled code, then a final partial period from phase 0.
     */
    private void writeIterateMethodFromSpans(StringBuilder sb, String updateDst, int width, int row, int stride, int[] stipple) {
        sb.append("public void iterate(int dstIndex, int srcIndexBitOffset, int bitWidth) {").append(nl);
        sb.append("    width = bitWidth;").append(nl);
        sb.append("    index = dstIndex;").append(nl);

        // Offsets of a whole period or more wrap, e.g. offset 10 with srcWidth 4 becomes 2.
        sb.append("    if (srcIndexBitOffset >= srcWidth) srcIndexBitOffset = srcIndexBitOffset % srcWidth;").append(nl);

        sb.append("    if (srcIndexBitOffset > 0) {").append(nl);
        // Because each spans entry holds the remaining length of its run, starting mid-run works.
        // Spans are clipped to width, and the walk stops at the end of the pattern.
        sb.append("        while (width > 0 && srcIndexBitOffset < spans.length) {").append(nl);
        sb.append("            int span = spans[srcIndexBitOffset];").append(nl);

        sb.append("            if (span > 0) {").append(nl);
        sb.append("                if (span > width) span = width;").append(nl);
        sb.append("                srcIndexBitOffset += span; // skip to next span").append(nl);
        sb.append("                index += span;").append(nl);
        sb.append("                width -= span;").append(nl);

        sb.append("            } else {").append(nl);
        sb.append("                span = -span; // draw to next span").append(nl);
        sb.append("                if (span > width) span = width;").append(nl);
        sb.append("                srcIndexBitOffset += span;").append(nl);
        sb.append("                width -= span;").append(nl);
        sb.append("                while (span-- > 0) {").append(nl);
        sb.append("                    ").append(updateDst).append(" index++;").append(nl);
        sb.append("                }").append(nl);
        sb.append("            }").append(nl);
        sb.append("        }").append(nl);

        // Resetting the phase makes both the unrolled periods and the tail start at pattern bit 0.
        sb.append("        srcIndexBitOffset = 0; // start at beginning of spans for remaining width.").append(nl);
        sb.append("    }").append(nl);

        // Whole periods are written by straight-line code emitted from this pattern, so no spans
        // are read for them at run time.
        writeFillSrcWidthsMethod(width, row, stride, stipple, updateDst, sb);

        // After the unrolled loop, width is below srcWidth and the walk starts at 0, so the
        // clipped spans keep srcIndexBitOffset inside spans.
        sb.append("    while (width > 0) {").append(nl);
        sb.append("        int span = spans[srcIndexBitOffset];").append(nl);

        sb.append("        if (span > 0) {").append(nl);
        sb.append("            if (span > width) span = width;").append(nl);
        sb.append("            srcIndexBitOffset += span; // skip to next span").append(nl);
        sb.append("            index += span;").append(nl);
        sb.append("            width -= span;").append(nl);

        sb.append("        } else {").append(nl);
        sb.append("            span = -span; // draw to next span").append(nl);
        sb.append("            if (span > width) span = width;").append(nl);
        sb.append("            srcIndexBitOffset += span;").append(nl);
        sb.append("            width -= span;").append(nl);
        sb.append("            while (span-- > 0) {").append(nl);
        sb.append("                ").append(updateDst).append(" index++;").append(nl);
        sb.append("            }").append(nl);
        sb.append("        }").append(nl);
        sb.append("    }").append(nl);

        sb.append('}').append(nl);
    }

    /**
     * Same three-part shape as the spans version, but the partial periods test bits of the static
     * stipple words, most significant first.
     */
    private void writeIterateMethodFromStipple(StringBuilder sb, String updateDst, int width, int row, int stride, int[] stipple) {
        sb.append("public void iterate(int dstIndex, int srcIndexBitOffset, int bitWidth) {").append(nl);
        sb.append("    width = bitWidth;").append(nl);
        sb.append("    index = dstIndex;").append(nl);

        sb.append("    if (srcIndexBitOffset >= srcWidth) srcIndexBitOffset = srcIndexBitOffset % srcWidth;").append(nl);

        sb.append("    if (srcIndexBitOffset > 0) {").append(nl);
        // copyWidth is clipped to the bits left in the current period. width is reduced up front,
        // so later parts see only what remains.
        sb.append("        int copyWidth = Math.min(width, srcWidth - srcIndexBitOffset);").append(nl);
        sb.append("        int srcOff    = srcIndexBitOffset >> 5;").append(nl);
        sb.append("        int srcBitOff = srcIndexBitOffset & 0x1F;").append(nl);
        sb.append("        width -= copyWidth;").append(nl);

        sb.append("        while (copyWidth > 0 && srcOff < stipple.length) {").append(nl);
        sb.append("            int srcWord = stipple[srcOff++];").append(nl);

        // A zero word draws nothing, so index jumps past the rest of the word (32 minus the
        // starting bit, clipped to copyWidth) without testing bits.
        sb.append("            if (srcWord == 0) {").append(nl);
        sb.append("                int skip = 32 - srcBitOff;").append(nl);
        sb.append("                if (skip > copyWidth) skip = copyWidth;").append(nl);
        sb.append("                index += skip;").append(nl);
        sb.append("                copyWidth -= skip;").append(nl);

        sb.append("            } else {").append(nl);
        // The mask starts at the bit for srcBitOff and shifts right. After the first word
        // srcBitOff is 0, so later words start at the top bit.
        sb.append("                for (int i = 1 << (32 - 1 - srcBitOff); i != 0 && copyWidth > 0; i >>>= 1, copyWidth--) {").append(nl);
        sb.append("                    if ((srcWord & i) != 0) {").append(nl);
        sb.append("                        ").append(updateDst).append(nl);
        sb.append("                    }").append(nl);
        sb.append("                    index++;").append(nl);
        sb.append("                }").append(nl);
        sb.append("            }").append(nl);

        sb.append("            srcBitOff = 0;").append(nl);
        sb.append("        }").append(nl);
        sb.append("    }").append(nl);

        writeFillSrcWidthsMethod(width, row, stride, stipple, updateDst, sb);

        sb.append("    int srcOff = 0;").append(nl);
        sb.append("    while (width > 0) {").append(nl);
        // lastChunkMask is the mask one past the last wanted bit. With 32 or more bits left it is
        // 0, which the shifting mask reaches after all 32 bits. Example: width 5 gives 1 << 26, so
        // masks 1 << 31 down to 1 << 27 are tested, which is five pixels.
        sb.append("        int lastChunkMask = (width >= 32) ? 0 : (1 << (32 - 1 - width));").append(nl);
        sb.append("        width -= 32;").append(nl);
        sb.append("        int srcWord = stipple[srcOff++];").append(nl);

        sb.append("        if (srcWord != 0) {").append(nl);
        sb.append("            for (int i = 1 << (32 - 1); i != lastChunkMask; i >>>= 1) {").append(nl);
        sb.append("                if ((srcWord & i) != 0) {").append(nl);
        sb.append("                    ").append(updateDst).append(nl);
        sb.append("                }").append(nl);
        sb.append("                index++;").append(nl);
        sb.append("            }").append(nl);
        sb.append("        } else {").append(nl);
        // width was already reduced by 32, so a negative value means a partial word: width 5
        // becomes -27 and index advances by -27 + 32 = 5.
        sb.append("            index += (width >= 0) ? 32 : width + 32;").append(nl);
        sb.append("        }").append(nl);
        sb.append("    }").append(nl);

        sb.append('}').append(nl);
    }

    /**
     * Emits a loop over whole pattern periods whose body covers every bit of one period. The Java
     * parameter width is the period length, while width in the emitted text is the generated
     * field.
     */
    private void writeFillSrcWidthsMethod(int width, int row, int stride, int[] stipple, String updateDst, StringBuilder sb) {
        sb.append("    while (width >= srcWidth) {").append(nl);
        sb.append("        width -= srcWidth;").append(nl);
        emitRange(1, width, row, stride, stipple, updateDst, sb);
        sb.append("    }").append(nl);
    }

    /**
     * Writes updateDst for each set bit of positions lower to upper (1-based, testing bit i - 1).
     * It merges the index advances between writes into single index += n statements, each
     * commented with the positions it covers.
     */
    private boolean emitRange(int lower, int upper, int row, int stride, int[] stipple, String updateDst, StringBuilder sb) {
        boolean result = false;
        int firstRow = lower, bumpIndexAccumulator = 0;

        for (int i = lower; i <= upper; i++) {
            int sbLength = sb.length();

            // When a set bit follows pending advances, the fragment just appended is removed so
            // the pending index += comes first, and the fragment is then written at the new
            // position. Example: bits 1001 emit update, index += 3 (fill 1 to 3), update, index +=
            // 1 (fill 4).
            if (conditionallyAppendUpdateDst(row, stride, i - 1, stipple, updateDst, sb)
                && (bumpIndexAccumulator != 0)) {
                sb.setLength(sbLength); // back up over last check
                sb.append(" index += ").append(bumpIndexAccumulator).append("; // fill ").append(firstRow);

                if (bumpIndexAccumulator != 1) {
                    sb.append(" to ").append(firstRow + bumpIndexAccumulator - 1);
                }

                sb.append(nl);

                bumpIndexAccumulator = 0;
                firstRow = i;
                conditionallyAppendUpdateDst(row, stride, i - 1, stipple, updateDst, sb);
                result = true;
            }

            bumpIndexAccumulator += 1;
        }

        // Flushes the advance for the last write and any trailing clear bits, which leaves index
        // one past the period.
        if (bumpIndexAccumulator > 0) {
            sb.append(" index += ").append(bumpIndexAccumulator).append("; // fill ").append(firstRow);

            if (firstRow != upper) {
                sb.append(" to ").append(upper);
            }

            sb.append(nl);
        }

        return result;
    }

    /**
     * Appends updateDst when bit bitOffset of the given row is set and reports whether it did.
     */
    private boolean conditionallyAppendUpdateDst(int row, int stride, int bitOffset, int[] stipple, String updateDst, StringBuilder sb) {
        int i = row * stride + (bitOffset >> 5);

        if (isStippleBitSet(stipple[i], bitOffset)) {
            sb.append(updateDst);
            return true;
        }

        return false;
    }
    
    /**
     * Tests bit i within an already fetched word, most significant first; only the low five bits
     * of i matter.
     */
    private boolean isStippleBitSet(int src, int i) {
        return (src & (1<< (31 - (i & 0x1F)))) != 0;
    }

    /**
     * The name encodes type, rop, heuristic prefix, width and the row's bits as hex, so equal
     * inputs give the same cache key and class name.
     */
    protected String getClassName(String type, String rop, int width, int[] stipple, int stride, int row) {
        StringBuilder sb = new StringBuilder(512);
        sb.append(type);
        sb.append("ReducedStippled");
        sb.append(rop);
        sb.append(heuristic.prefix);
        sb.append("Width_");
        sb.append(width);
        sb.append("_0x");
        // Full 32-bit words are appended as 8 hex digits. A final partial word keeps only the
        // leading (width - 1) / 4 + 1 digits. Example: width 40 appends one full word, then keeps
        // 2 of the next word's 8 digits.
        int i = stride * row;

        while (width >= 32) {
            appendAs8Nibbles(stipple[i++], sb);
            width -= 32;
        }

        if (width > 0) {
            appendAs8Nibbles(stipple[i], sb);
            sb.setLength(sb.length() - (7 - ((width - 1) / 4))); // only use the needed nibbles
        }

        return sb.toString();
    }

    /**
     * Pads Integer.toHexString to 8 lower-case digits. Negative ints print in unsigned
     * two's-complement form, so every word takes exactly 8 characters.
     */
    protected void appendAs8Nibbles(int value, StringBuilder sb) {
        String hex = Integer.toHexString(value);

        for (int i=hex.length(); i < 8; i++) {
            sb.append('0');
        }
        sb.append(hex);
    }

    /**
     * Emits one hex literal per started group of 32 bits of the row, then cuts the trailing
     * separator after the loop.
     */
    private void writeStippleVarDecl(int width, int row, int stride, int[] stipple, StringBuilder sb) {
        sb.append("private static final int[] stipple = new int[] {");
        for (int i = row * stride; width > 0; i++, width -= 32) {
            sb.append("0x");
            appendAs8Nibbles(stipple[i], sb);
            sb.append(", ");
        }
        sb.setLength(sb.length() - 2);
        sb.append("};").append(nl);
    }

    /**
     * Prints generated source for a fixed 64-bit pattern without compiling anything.
     */
    public static void main(String[] args) {
        generateCode(64, 0, 4, new int[] { 0x33990000, 0xA1F40D20 });
    }

    /**
     * Uses a fresh factory and calls the writers directly with a simple updateDst. addPatternArray
     * is not run, so the stipple declaration, the spans declaration and the stipple-based iterate
     * are all printed regardless of heuristic.
     */
    private static void generateCode(int width, int row, int stride, int[] stipple) {
        TailoredStippledFillFactory factory = new TailoredStippledFillFactory();
        StringBuilder sb = new StringBuilder(2048);
        int[] spans = factory.generateSpansArray(width, row, stride, stipple);

        factory.writeStippleVarDecl(width, row, stride, stipple, sb);
        System.out.println(sb.toString());
        sb.setLength(0);
        factory.writeSpansArrayDeclaration(width, spans, sb);
        System.out.println(sb.toString());
        sb.setLength(0);
        factory.writeIterateMethodFromStipple(sb, "dstRawStorage[index] = 1;", width, row, stride, stipple);
        System.out.println(sb.toString());
    }
}
