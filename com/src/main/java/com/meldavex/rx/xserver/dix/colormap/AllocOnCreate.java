package com.meldavex.rx.xserver.dix.colormap;

/**
 * AllocNone means the colormap is created with no cells allocated.
 */
public enum AllocOnCreate
    {
    AllocNone,
    /**
     * AllocAll means that color cells are individually allocated as writable.
     */
    AllocAll
    }
