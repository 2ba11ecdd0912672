// Stand-in for Dist (NeoForge): which side the game runs as.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT
}
