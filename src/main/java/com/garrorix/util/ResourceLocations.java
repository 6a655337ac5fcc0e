package com.garrorix.util;

import net.minecraft.resources.ResourceLocation;

public final class ResourceLocations {

    private ResourceLocations() {}

    /** The id, or null when the text is not a valid one. */
    public static ResourceLocation tryParse(String s) {
        return ResourceLocation.tryParse(s);
    }
}
