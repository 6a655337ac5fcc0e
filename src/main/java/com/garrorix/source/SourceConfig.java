package com.garrorix.source;

/**
 * One source's settings. radius is null for sources that do not search around the player.
 */
public record SourceConfig(String name, boolean enabled, int priority, Integer radius) {}
