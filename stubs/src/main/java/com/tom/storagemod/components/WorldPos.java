// Stand-in for Tom's Simple Storage: only what this mod reaches by reflection.
package com.tom.storagemod.components;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record WorldPos(ResourceKey<Level> dim, BlockPos pos) {}
