/*
 * Switches a texture to linear filtering through reflection. It calls a filtering setter when the
 * texture has one, and otherwise writes a linear sampler taken from the render system's sampler
 * cache into a private field. The sampler the texture reports before the change is added to a set
 * backed by a WeakHashMap, which owns() checks, so a sampler can still be collected once nothing
 * else refers to it.
 */
package com.braroza;

import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.class_1044;

/** Enables linear filtering for the font texture. */
public final class FontSmoothing {
    private static final Set<Object> OWNED = Collections.newSetFromMap(new WeakHashMap<>());

    private FontSmoothing() {}

    public static boolean owns(Object sampler) {
        return OWNED.contains(sampler);
    }

    public static void apply(class_1044 texture) {
        try {
            try {
                // Records the sampler the accessor returns at this point, which is the one in
                // place before the filtering change below.
                OWNED.add(class_1044.class.getMethod("method_68004").invoke(texture));
            } catch (NoSuchMethodException old) {
                // No sampler accessor, so there is nothing to record.
            }
            try {
                // The two flags are passed as true and false.
                class_1044.class.getMethod("method_4527", boolean.class, boolean.class)
                        .invoke(texture, true, false);
            } catch (NoSuchMethodException modern) {
                // Without the filtering setter, swap in a linear sampler taken from the shared sampler cache.
                Object cache = RenderSystem.class.getMethod("getSamplerCache").invoke(null);
                Class<?> filterMode = Class.forName("com.mojang.blaze3d.textures.FilterMode");
                Object linear = filterMode.getField("LINEAR").get(null);
                Object sampler = cache.getClass().getMethod("method_75294", filterMode).invoke(cache, linear);
                // The sampler is written straight into the private field, so setAccessible must
                // succeed first.
                Field field = class_1044.class.getDeclaredField("field_63613");
                field.setAccessible(true);
                field.set(texture, sampler);
            }
        } catch (ReflectiveOperationException unsupported) {
            // Any class, method or field lookup that fails, or any reflected call that throws,
            // ends up here. Only a warning is logged, and steps that already ran, such as the
            // recorded sampler, stay in effect.
            VideoMenuClient.LOGGER.warn("EVATEX font filtering unavailable", unsupported);
        }
    }
}
