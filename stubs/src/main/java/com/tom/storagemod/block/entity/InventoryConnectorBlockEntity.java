// Stand-in for Tom's Simple Storage: only what this mod reaches by reflection.
package com.tom.storagemod.block.entity;

import com.tom.storagemod.util.MergedInventory;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Joins the inventories next to it into one. */
public class InventoryConnectorBlockEntity extends BlockEntity {
    private final MergedInventory merged = new MergedInventory(this);

    public InventoryConnectorBlockEntity(BlockPos pos) { super(pos); }

    public MergedInventory getMergedHandler() { return merged; }
}
