// Stand-in de Dist (NeoForge): el lado en que corre el juego.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
