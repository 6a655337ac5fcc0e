// Stand-in for Tom's Simple Storage: only what this mod reaches by reflection.
package com.tom.storagemod;

/** Its presence marks the mod as installed. */
public final class StorageMod {
    public static final String ID = "toms_storage";

    private StorageMod() {}
}
