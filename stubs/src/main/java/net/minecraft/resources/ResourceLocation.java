// Stand-in de ResourceLocation (Minecraft 1.21.1): un id "namespace:path"; aqui todos son de minecraft.
package net.minecraft.resources;

public final class ResourceLocation {
    private final String path;

    private ResourceLocation(String path) {
        this.path = path;
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation(path);
    }

    public String getPath() {
        return path;
    }
}
