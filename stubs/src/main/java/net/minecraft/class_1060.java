// Stand-in for Minecraft's TextureManager: the registered textures by id.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();

    /** registerTexture: a texture that replaces another under the same id closes it. */
    public void method_4616(class_2960 id, class_1044 texture) {
        class_1044 previous = textures.put(id, texture);
        if (previous != null && previous != texture) previous.close();
    }

    /** destroyTexture: unregisters and closes. */
    public void method_4615(class_2960 id) {
        class_1044 texture = textures.remove(id);
        if (texture != null) texture.close();
    }

    /** The registered ids, for the driver's texture listing. */
    public Set<class_2960> standinIds() { return textures.keySet(); }

    /** getTexture: the registered texture, or null. */
    public class_1044 method_4619(class_2960 id) { return textures.get(id); }
}
