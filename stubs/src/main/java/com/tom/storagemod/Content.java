// Stand-in for Tom's Simple Storage: only what this mod reaches by reflection.
package com.tom.storagemod;

import java.util.function.Supplier;

import com.tom.storagemod.components.WorldPos;
import net.minecraft.core.component.DataComponentType;

public final class Content {
    /** On a wireless terminal stack: the storage terminal it is bound to. */
    public static final Entry<DataComponentType<WorldPos>> boundPosComponent =
            new Entry<>(new DataComponentType<>(StorageMod.ID + ":bound_pos"));

    private Content() {}

    /** A registered object. */
    public static final class Entry<T> implements Supplier<T> {
        private final T value;
        Entry(T value) { this.value = value; }
        @Override public T get() { return value; }
    }
}
