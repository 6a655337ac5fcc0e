// Stand-in for Applied Energistics 2's API: only what this mod reaches by reflection.
package appeng.api.networking.security;

/** Who acts on the network. */
public interface IActionSource {}
