// Stand-in for Forge (1.20.1) networking, enough for the Forge classes to compile.
package net.minecraftforge.fml;

public enum LogicalSide { CLIENT, SERVER }
