/*
 * Keeps one shared registry of ItemSource objects and decides which ones to take from, using
 * per-name SourceConfigs loaded once when the singleton is built. takeAny walks the enabled and
 * available sources in ascending priority. It stops at the first success or at the first failure
 * that does not ask to continue. Sources that decline or throw are recorded in a trace that
 * becomes the final failure reason. getStatusList lists every registered source for display,
 * including disabled and unconfigured ones.
 */
package com.garrorix.source;

import com.garrorix.GarroRixMod;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Data source manager — singleton. Collects all registered sources, takes by configured priority order.
 *
 * Note: sources are de-duplicated by name via Objects.equals.
 */
public class SourceManager {

    private static SourceManager INSTANCE;

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized SourceManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SourceManager();
        }
        return INSTANCE;
    }

    /**
     * A copy-on-write list lets takeAny and the status methods iterate while register adds; each
     * loop sees a snapshot and cannot throw ConcurrentModificationException.
     */
    private final List<ItemSource> sources = new CopyOnWriteArrayList<>();
    private final SourceConfigs configs = SourceConfigs.load();

    /** Register a source. Registering the same name twice is a no-op. */
    public void register(ItemSource source) {
        if (source == null) return;
        // Names are compared linearly, so the first source registered under a name wins and later
        // ones are ignored.
        for (ItemSource s : sources) {
            if (Objects.equals(s.name(), source.name())) return;
        }
        sources.add(source);
        GarroRixMod.LOGGER.info("Registered ItemSource: {}", source.name());
    }

    /**
     * Iterate configured sources by priority, return the first successful take result.
     * A hard failure is returned at once; returns fail if no source handled the item.
     */
    public SourceResult takeAny(Player player, String itemId, int desiredAmount) {
        // The list is rebuilt on every call, so changes to config or availability apply to the
        // next request.
        List<ItemSource> ordered = getOrderedEnabledSources();

        boolean isServerSide = player instanceof ServerPlayer;
        String sideTag = isServerSide ? "SERVER" : "CLIENT-only";
        GarroRixMod.LOGGER.info("[GarroRix] takeAny '{}' x{} side={} via {} sources: {}",
                itemId, desiredAmount, sideTag, ordered.size(),
                ordered.stream().map(ItemSource::name).toList());

        StringBuilder trace = new StringBuilder();
        // For example, with A declining (continue), B throwing and C declining, the reason ends
        // with the trace "A,B(err),C". If a source hard-fails, its own result is returned and
        // later sources are never tried.
        for (ItemSource source : ordered) {
            try {
                SourceResult r = source.take(player, itemId, desiredAmount);
                if (r.success()) {
                    GarroRixMod.LOGGER.info("[GarroRix] '{}' succeeded via {} x{}",
                            itemId, source.name(), r.amountTaken());
                    return r;
                }
                if (r.shouldContinue()) {
                    GarroRixMod.LOGGER.debug("[GarroRix] '{}' notHandled at {}, trying next",
                            itemId, source.name());
                    if (trace.length() > 0) trace.append(",");
                    trace.append(source.name());
                } else {
                    GarroRixMod.LOGGER.info("[GarroRix] '{}' hard-fail at {}: {}",
                            itemId, source.name(), r.reason());
                    return r;
                }
            } catch (Exception e) {
                GarroRixMod.LOGGER.error("[GarroRix] Source '{}' threw exception for '{}'",
                        source.name(), itemId, e);
                if (trace.length() > 0) trace.append(",");
                trace.append(source.name()).append("(err)");
            }
        }
        // Also reached when no source is enabled; the trace is then empty.
        String reason = "未找到该物品（已尝试: " + trace + "）";
        GarroRixMod.LOGGER.info("[GarroRix] '{}' miss in all {} sources", itemId, ordered.size());
        return SourceResult.fail(reason);
    }

    /** Sources enabled and currently available in this environment, sorted by priority. */
    public List<ItemSource> getOrderedEnabledSources() {
        List<ItemSource> result = new ArrayList<>();
        for (ItemSource s : sources) {
            SourceConfig c = configs.get(s.name());
            // A source without a config entry is never included, which keeps configs.get non-null
            // for the sort below.
            if (c != null && c.enabled() && s.isAvailable()) {
                result.add(s);
            }
        }
        // Lower priority values come first, and List.sort is stable, so ties keep registration
        // order.
        result.sort(Comparator.comparingInt(s -> configs.get(s.name()).priority()));
        return result;
    }

    /** Unfiltered status list — shows all registered sources + state + availability for GUI display. */
    public List<SourceStatus> getStatusList() {
        List<SourceStatus> list = new ArrayList<>();
        for (ItemSource s : sources) {
            SourceConfig c = configs.get(s.name());
            // A source with no config is reported as disabled but still listed.
            boolean enabled = c != null && c.enabled();
            boolean available = s.isAvailable();
            list.add(new SourceStatus(s, enabled, available));
        }
        // Unconfigured sources sort last through MAX_VALUE.
        list.sort(Comparator.comparingInt(s -> {
            SourceConfig c = configs.get(s.name());
            return c != null ? c.priority() : Integer.MAX_VALUE;
        }));
        return list;
    }

    public SourceConfigs configs() {
        return configs;
    }

    /** Snapshot record — one source's name + config + availability. */
    public record SourceStatus(ItemSource source, boolean enabled, boolean available) {
        public String name() { return source.name(); }
        public SourceConfig config() {
            // Looks the config up live through the singleton, so it reflects the current config
            // and is null for an unconfigured source.
            return SourceManager.getInstance().configs.get(source.name());
        }
    }
}
