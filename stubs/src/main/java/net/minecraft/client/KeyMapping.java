// Stand-in de KeyMapping (Minecraft 1.21.1): una tecla con nombre y los clics que tiene pendientes.
package net.minecraft.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class KeyMapping {
    /** Teclas registradas con RegisterKeyMappingsEvent; solo a ellas llegan las pulsaciones. */
    public static final List<KeyMapping> REGISTERED = new CopyOnWriteArrayList<>();

    private final int key;
    private int clickCount;

    public KeyMapping(String name, int key, String category) {
        this.key = key;
    }

    /** Pulsa la tecla (codigo GLFW): un clic pendiente en cada KeyMapping registrado con ella. */
    public static void click(int key) {
        for (KeyMapping m : REGISTERED) {
            if (m.key == key) m.clickCount++;
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
