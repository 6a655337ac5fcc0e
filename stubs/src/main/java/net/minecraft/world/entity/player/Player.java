// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this mod calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory;
    private final PlayerEnderChestContainer enderChest;

    /**
     * Takes the inventory and ender chest from the caller, where the game's Player makes both
     * itself.
     */
    protected Player(Level level, GameProfile profile, Inventory inventory, PlayerEnderChestContainer enderChest) {
        super(profile.getId(), level);
        this.profile = profile;
        this.inventory = inventory;
        this.enderChest = enderChest;
    }

    public GameProfile getGameProfile() { return profile; }
    public Inventory getInventory() { return inventory; }
    public PlayerEnderChestContainer getEnderChestInventory() { return enderChest; }
    public abstract boolean isCreative();

    /** overlay true puts the line on the action bar, false in the chat. */
    public void displayClientMessage(Component message, boolean overlay) {}

    @Override public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.armor.get(slot.ordinal() - 2);
        };
    }
}
