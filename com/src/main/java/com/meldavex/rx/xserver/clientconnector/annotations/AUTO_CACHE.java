package com.meldavex.rx.xserver.clientconnector.annotations;

import com.meldavex.rx.compressor.jdxpc.AutoCacheType;

import org.jetbrains.annotations.NotNull;

/**
 * jbridge: AutoCache the field.
 *  The field will be sent using Supercache/Transient cache technique based on
 *  AutoCacheType.
 *  The user may optionally specify the cache size (defaults to 8 entries),
 *  and may optionally supply a cache name, which can be shared by multiple fields.
 */
public @interface AUTO_CACHE {
    /**
     * Desired number of named cache entries for this field
     */
     int value() default 8; //default cache size

    /**
     * The kind of automatic cache used for this field.
     */
    @NotNull AutoCacheType cacheType() default AutoCacheType.Unspecified;

    /**
     * An optional name for the cache, so that multiple caches can share the same name
     */
    @NotNull String cacheName() default "";
}
