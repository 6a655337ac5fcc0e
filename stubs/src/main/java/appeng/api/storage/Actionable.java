// Stand-in for Applied Energistics 2's API: only what this mod reaches by reflection.
package appeng.api.storage;

public enum Actionable { MODULATE, SIMULATE }
