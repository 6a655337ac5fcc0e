// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this mod calls.
package net.minecraft.world.level.block;

public class ShulkerBoxBlock extends Block {
}
