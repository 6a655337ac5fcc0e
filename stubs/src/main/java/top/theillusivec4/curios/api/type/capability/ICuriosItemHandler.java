// Stand-in for the Curios API: only what this mod reaches by reflection.
package top.theillusivec4.curios.api.type.capability;

import io.github.fabricators_of_create.porting_lib.transfer.item.ItemStackHandler;

/** An entity's curios; getEquippedCurios holds the stacks worn in its slots. */
public interface ICuriosItemHandler {
    ItemStackHandler getEquippedCurios();
}
