package com.garrorix.match;

import com.garrorix.GarroRixMod;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * The bundled name table (assets/garrorix/blocks.json): item ids with their Chinese names and aliases.
 */
public final class BlockData {

    private static final String RESOURCE = "/assets/garrorix/blocks.json";

    /** One table row. Aliases are never null: a missing list becomes empty. */
    public record BlockEntry(String id, String name, List<String> aliases) {
        public BlockEntry {
            if (aliases == null) aliases = List.of();
        }
    }

    /** Loaded on the first getInstance, once; the JVM makes the holder's initialization thread-safe. */
    private static final class Holder {
        static final BlockData INSTANCE = new BlockData();
    }

    private final List<BlockEntry> entries;

    private BlockData() {
        List<BlockEntry> list = new ArrayList<>();
        try (InputStream in = BlockData.class.getResourceAsStream(RESOURCE)) {
            if (in == null) {
                GarroRixMod.LOGGER.warn("[GarroRix] {} not found, name table is empty", RESOURCE);
            } else {
                try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    BlockEntry[] arr = new Gson().fromJson(r, BlockEntry[].class);
                    // A null element (a JSON null) or an empty file is skipped.
                    if (arr != null) Arrays.stream(arr).filter(Objects::nonNull).forEach(list::add);
                }
            }
        } catch (Exception e) {
            GarroRixMod.LOGGER.warn("[GarroRix] Failed to load " + RESOURCE, e);
        }
        entries = List.copyOf(list);
        GarroRixMod.LOGGER.info("[GarroRix] Loaded {} name table entries", entries.size());
    }

    public static BlockData getInstance() {
        return Holder.INSTANCE;
    }

    /** Unmodifiable, in file order. */
    public List<BlockEntry> getEntries() {
        return entries;
    }
}
