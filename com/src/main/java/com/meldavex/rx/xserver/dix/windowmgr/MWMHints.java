/*
 * Parses the five-word _MOTIF_WM_HINTS property into raw words plus typed sets and enums, then
 * works out which decorations should actually be drawn. The constructor masks each word to its
 * known bits. It keeps the function and decoration sets only when their flag bit is set, and drops
 * the InputMode or Status flag when its value is absent. calcFuncEnabledDecorations combines the
 * normalized sets once, and every is* query reads that stored result, while debug reports the raw
 * words.
 */
package com.meldavex.rx.xserver.dix.windowmgr;

import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;
import com.meldavex.rx.xserver.protocol.protocolDebug.properties.IPropertyTypeDebugger;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents the contents of the _MOTIF_WM_HINTS property.
 */
public class MWMHints implements IPropertyTypeDebugger {

    /**
     * Number of int words the parsing constructor requires of the property data.
     */
    public static final int NUM_PROP_ELEMENTS = 5;


    private final Mask rawFlags;
    private final Mask rawFunctions;
    @NotNull
    private final Mask rawDecorations;

    private final int rawInputMode;
    private final int rawStatus;


    private final Set<MWMHintsFlag> flags;
    /**
     * Null when the Functions flag bit was clear; getNormalizedFunctions then treats every
     * function as enabled.
     */
    @Nullable
    private final Set<MWMHintsFunction> functions;
    /**
     * Null when the Decorations flag bit was clear; getNormalizedDecorations then substitutes
     * every decoration.
     */
    @Nullable
    private final Set<MWMHintsDecoration> decorations;

    private final MWMHintsInputMode inputMode;

    private final MWMHintsStatus status;
    private final Set<MWMHintsDecoration> funcEnabledDecorations;




    public MWMHints(Object data) {
        int[] tempData = PropertyUtil.validateIntData( (int[])data, NUM_PROP_ELEMENTS);
        rawFlags = new Mask(tempData[0]);
        rawFunctions = new Mask(tempData[1]);
        rawDecorations = new Mask(tempData[2]);
        rawInputMode = tempData[3];
        rawStatus = tempData[4];


        // Masking with VALID_BITS keeps undefined flag bits out of the set, and the set stays
        // mutable here so InputMode and Status can still be removed below.
        EnumSet<MWMHintsFlag> tempFlags = Enumerations.toEnumSet(MWMHintsFlag.class, rawFlags.get() & MWMHintsFlag.VALID_BITS);
        functions = tempFlags.contains(MWMHintsFlag.Functions) ?
                Collections.unmodifiableSet(Enumerations.toEnumSet(MWMHintsFunction.class, rawFunctions.get() & MWMHintsFunction.VALID_BITS))
                : null
        ;
        decorations = tempFlags.contains(MWMHintsFlag.Decorations) ?
                Collections.unmodifiableSet(Enumerations.toEnumSet(MWMHintsDecoration.class, rawDecorations.get() & MWMHintsDecoration.VALID_BITS))
                : null
        ;

        // inputMode and status are only read when their flag bit is set; an invalid value clears the flag.
        inputMode = tempFlags.contains(MWMHintsFlag.InputMode) ?  Enumerations.verifyEnum(MWMHintsInputMode.class, rawInputMode) : null;
        status = tempFlags.contains(MWMHintsFlag.Status) ?  Enumerations.verifyEnum(MWMHintsStatus.class, rawStatus) : null;
        if ( inputMode == null ) tempFlags.remove(MWMHintsFlag.InputMode);
        if ( status == null ) tempFlags.remove(MWMHintsFlag.Status);


        flags = Collections.unmodifiableSet(tempFlags);

        // Must run after functions and decorations are assigned, because the calculation reads
        // both fields.
        funcEnabledDecorations = Collections.unmodifiableSet(calcFuncEnabledDecorations());
    }

    @Nullable
    public Set<MWMHintsDecoration> getDecorations() {
        return decorations;
    }

    public Set<MWMHintsFlag> getFlags() {
        return flags;
    }

    @Nullable
    public Set<MWMHintsFunction> getFunctions() {
        return functions;
    }

    public MWMHintsInputMode getInputMode() {
        return inputMode;
    }

    public MWMHintsStatus getStatus() {
        return status;
    }

    /**
     * Tests bits of rawFlags, not the cleaned flags set, so an InputMode or Status value the
     * constructor rejected is still reported.
     */
    @Override
    public void debug(ProtocolDebugBuilder builder, String label) {
        builder.description(String.format("%s %s", "_MOTIF_WM_HINTS", label), "");

        PropertyUtil.debugMask(rawFlags, builder, MWMHintsFlag.class, "flags");

        if ( rawFlags.isBitSet( MWMHintsFlag.Functions ) )
            PropertyUtil.debugMask(rawFunctions, builder, MWMHintsFunction.class, "functions");
        if ( rawFlags.isBitSet(MWMHintsFlag.Decorations) )
            PropertyUtil.debugMask(rawDecorations, builder, MWMHintsDecoration.class, "decorations");
        if ( rawFlags.isBitSet( MWMHintsFlag.InputMode ) )
            builder.enumeration("inputMode", rawInputMode, MWMHintsInputMode.class);
        if ( rawFlags.isBitSet( MWMHintsFlag.Status ) )
            builder.enumeration("status", rawStatus, MWMHintsStatus.class);


    }




    public Set<MWMHintsDecoration> getFuncEnabledDecorations() {
        return funcEnabledDecorations;
    }

    /**
     * Removes and adds in place on the set from getNormalizedDecorations, so that method must
     * return a fresh mutable set. Example: with decorations null the start set is every
     * decoration; if the normalized functions are {Move, Close}, then ResizeHandle, Minimize and
     * Maximize are dropped, leaving Border, Title and Menu.
     */
    private Set<MWMHintsDecoration> calcFuncEnabledDecorations() {
        Set<MWMHintsDecoration> result = getNormalizedDecorations();
        Set<MWMHintsFunction> funcs = getNormalizedFunctions();

        // Drop decorations whose backing function is not enabled.
        for (Iterator<MWMHintsDecoration> iter = result.iterator(); iter.hasNext(); ) {
            MWMHintsDecoration dec = iter.next();
            MWMHintsFunction func = dec.getFunc();
            if (func != null && ! funcs.contains(func)) {
                iter.remove();
            }
        }

        // If the client has certain decorations, make sure that a title is also included, otherwise they are of no practical use...

        if (!result.contains(MWMHintsDecoration.Title) && (result.contains(MWMHintsDecoration.Menu) || result.contains(MWMHintsDecoration.Minimize) || result.contains(MWMHintsDecoration.Maximize))) {
            // Example: normalized decorations {Border, Menu} with every function enabled lose
            // nothing, and Menu pulls in Title, giving {Border, Title, Menu}.
            result.add(MWMHintsDecoration.Title);
        }

        return result;
    }

    /**
     * A clear Decorations flag means every concrete decoration; otherwise the parsed set goes
     * through PropertyUtil.getNormalizedEnumSet.
     */
    public Set<MWMHintsDecoration> getNormalizedDecorations() {
        return decorations == null ? getEveryDecoration() : PropertyUtil.getNormalizedEnumSet(MWMHintsDecoration.class, decorations);
    }

    public Set<MWMHintsFunction> getNormalizedFunctions() {
        return functions == null ? getEveryFunction() : PropertyUtil.getNormalizedEnumSet(MWMHintsFunction.class, functions);
    }




    /**
     * Returns a new mutable EnumSet on each call without the All marker, so it holds the six
     * concrete decorations from Border to Maximize.
     */
    public static Set<MWMHintsDecoration> getEveryDecoration() {
        // Every individual decoration, without the All marker
        Set<MWMHintsDecoration> decorations = EnumSet.allOf(MWMHintsDecoration.class);
        decorations.remove(MWMHintsDecoration.All);
        return decorations;
    }

    /**
     * Same rule for functions: a fresh set of the five concrete ones, Resize, Move, Minimize,
     * Maximize and Close.
     */
    public static Set<MWMHintsFunction> getEveryFunction() {
        Set<MWMHintsFunction> functions = EnumSet.allOf(MWMHintsFunction.class);
        functions.remove(MWMHintsFunction.All);
        return functions;
    }

    public boolean isUndecorated() {
        return getFuncEnabledDecorations().isEmpty();
    }

    /**
     * Compares with the six concrete decorations, so an All member has no effect here, and any
     * decoration dropped for a disabled function makes this false.
     */
    public boolean isFullyDecorated() {
        return getFuncEnabledDecorations().containsAll(getEveryDecoration());
    }


    public boolean isBordered() {
        // A resize handle implies a border.
        return getFuncEnabledDecorations().contains(MWMHintsDecoration.Border) || getFuncEnabledDecorations().contains(MWMHintsDecoration.ResizeHandle);
    }

    /**
     * On Windows a surviving Maximize decoration also counts as resizable, even without
     * ResizeHandle.
     */
    public boolean isResizable() {
        return getFuncEnabledDecorations().contains(MWMHintsDecoration.ResizeHandle)
                || (Platform.isWindows() && isMaximize())
        ;
    }

    public boolean isTitled() {
        return getFuncEnabledDecorations().contains(MWMHintsDecoration.Title);
    }

    public boolean isMenu() {
        return getFuncEnabledDecorations().contains(MWMHintsDecoration.Menu);
    }

    public boolean isMinimize() {
        return getFuncEnabledDecorations().contains(MWMHintsDecoration.Minimize);
    }

    public boolean isMaximize() {
        return getFuncEnabledDecorations().contains(MWMHintsDecoration.Maximize);
    }


    public boolean isNoMinOrMax() {
        return !isMinimize() && !isMaximize();
    }



    /**
     * Yields three words, flags, functions and decorations, with the Functions and Decorations
     * flag bits set and each mask holding its All constant.
     */
    public static int[] getRawDefaults() {
        return new int[] {
                new Mask(EnumSet.of(MWMHintsFlag.Functions, MWMHintsFlag.Decorations)).get(),
                new Mask(EnumSet.of(MWMHintsFunction.All)).get(),
                new Mask(EnumSet.of(MWMHintsDecoration.All)).get(),
        };
    }


    /**
     * Goes through the full parsing constructor, so DEFAULTS carries the same derived sets as any
     * parsed instance.
     */
    public static final MWMHints DEFAULTS = new MWMHints(getRawDefaults());
}
