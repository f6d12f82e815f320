package com.ixrovel.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Palette colors picked from album art, kept per album id for the running process.
 */
public class PaletteCache {
    private static final PaletteCache instance = new PaletteCache();
    private final Map<Long, int[]> colorMap = new HashMap<>();

    public static PaletteCache getInstance() {
        return instance;
    }

    public Map<Long, int[]> getColorMap() {
        return colorMap;
    }
}
