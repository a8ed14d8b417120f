/*
 * Maps a composite request to a dedicated composer class, built by reflection from a class name
 * made out of the formats, repeat mode, operator and optional component-alpha format. Each class
 * name is resolved once and its constructor cached, including misses, so later calls with the same
 * combination skip class loading. A null result means no dedicated composer exists; a composer
 * class that exists but is malformed throws instead.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer;

import com.meldavex.rx.xserver.extensions.render.ddx.java2d.ComposerRepeat;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.PictOp;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.PictFormat;

import java.awt.image.BufferedImage;
import java.lang.reflect.Constructor;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the dedicated composer for a destination format, source format, source repeat, operation
 * and, for component alpha, the format of the component alpha mask. The composers live in
 * packages named after that combination, e.g. dest_a8.src_a8r8g8b8.repeat_none.camask_r8g8b8
 * holds ComposeOver, and ComposeAlphaCopy and ComposeInForCA stand for the two reserved
 * operations. Component alpha composers take the mask image in their constructor.
 */
public final class ComposerFactory {

    /** Constructor of each composer class looked up so far, empty where no such class exists. */
    private static final ConcurrentHashMap<String, Optional<Constructor<? extends IComposer>>> constructors = new ConcurrentHashMap<>();

    private ComposerFactory() {
    }

    /**
     * @return the composer for the combination, or null when none exists and the caller must
     *         compose by other means
     */
    @Nullable
    public static IComposer build(@NotNull PictFormat dstFormat, @NotNull PictFormat srcFormat, @NotNull ComposerRepeat repeat,
                                  @NotNull PictOp op, @Nullable PictFormat caFormat, @Nullable BufferedImage caMask) {
        // An unsupported repeat mode returns null before any name is built, so nothing is cached
        // for it.
        if (repeat == ComposerRepeat.NotSupported) {
            return null;
        }
        // Component alpha applies only when both format and mask are given; either one alone
        // yields the non-CA name and constructor.
        final boolean isCA = caFormat != null && caMask != null;
        // Locale.ROOT keeps the lowercased names independent of the default locale. For example,
        // A8 over A8R8G8B8 with no repeat, a R8G8B8 mask and Over gives the package name plus
        // ".dest_a8.src_a8r8g8b8.repeat_none.camask_r8g8b8.ComposeOver".
        final String className = ComposerFactory.class.getPackage().getName()
                + ".dest_" + dstFormat.name().toLowerCase(Locale.ROOT)
                + ".src_" + srcFormat.name().toLowerCase(Locale.ROOT)
                + (repeat == ComposerRepeat.Single ? ".repeat_1x1" : ".repeat_none")
                + (isCA ? ".camask_" + caFormat.name().toLowerCase(Locale.ROOT) : "")
                + ".Compose" + getOpName(op);

        // Misses are cached as empty Optionals, so a missing class is looked up only once. isCA
        // always matches the key, because the camask part appears in the name exactly when isCA is
        // true.
        final Optional<Constructor<? extends IComposer>> constructor = constructors.computeIfAbsent(className,
                name -> findConstructor(name, isCA));
        if (!constructor.isPresent()) {
            return null;
        }
        try {
            // Only the constructor is cached; every call builds a new composer, passing the mask
            // when component alpha is used.
            return isCA ? constructor.get().newInstance(caMask) : constructor.get().newInstance();
        } catch (ReflectiveOperationException e) {
            // Reflection failures at creation become unchecked exceptions rather than a null
            // result.
            throw new IllegalStateException("Cannot create the composer " + className, e);
        }
    }

    @NotNull
    private static String getOpName(@NotNull PictOp op) {
        // The two reserved operators get fixed names; every other operator uses its enum name as
        // is, e.g. Over gives ComposeOver.
        switch (op) {
            case RESERVED_ALPHACOPY:
                return "AlphaCopy";
            case RESERVED_INFORCA:
                return "InForCA";
            default:
                return op.name();
        }
    }

    @NotNull
    private static Optional<Constructor<? extends IComposer>> findConstructor(@NotNull String className, boolean isCA) {
        try {
            // asSubclass throws ClassCastException if the named class does not implement
            // IComposer; that exception is not caught here.
            final Class<? extends IComposer> composerClass = Class.forName(className).asSubclass(IComposer.class);
            return Optional.of(isCA ? composerClass.getConstructor(BufferedImage.class) : composerClass.getConstructor());
        } catch (ClassNotFoundException e) {
            return Optional.empty();
        } catch (NoSuchMethodException e) {
            // A class that exists without the needed constructor is treated as an error, not as a
            // missing composer.
            throw new IllegalStateException("The composer " + className + " lacks the expected constructor", e);
        }
    }
}
