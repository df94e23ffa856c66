/*
 * Derives a copy of a render pipeline that keeps every setting of the source but uses the
 * core/ui_text fragment shader from the evatexbackgroundvideo namespace, and caches one copy per
 * source. Sources are matched by reference, so two distinct pipeline objects each get their own
 * copy even if their settings are equal.
 */
package com.braroza;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.IdentityHashMap;
import java.util.Optional;

import net.minecraft.class_2960;

/** Duplicates the vanilla UI font pipeline before changing its fragment shader. */
public final class FontCoverage {
    /**
     * Keyed by reference identity, and entries are never removed, so each derived pipeline is
     * built once and then reused.
     */
    private static final IdentityHashMap<RenderPipeline, RenderPipeline> CACHE = new IdentityHashMap<>();

    private FontCoverage() {}

    public static RenderPipeline pipeline(RenderPipeline source) {
        // The map size seen inside the mapping function is the number of copies already made, so
        // the first source gets pipeline/ui_text_0 and the second pipeline/ui_text_1, giving each
        // copy its own location.
        return CACHE.computeIfAbsent(source, original -> {
            // Every setting, including the original fragment shader, is copied into the snippet
            // first, and the builder then replaces only the fragment shader.
            RenderPipeline.Snippet snippet = new RenderPipeline.Snippet(
                    Optional.of(original.getVertexShader()), Optional.of(original.getFragmentShader()),
                    Optional.of(original.getShaderDefines()), Optional.of(original.getSamplers()),
                    Optional.of(original.getUniforms()), original.getBlendFunction(),
                    Optional.of(original.getDepthTestFunction()), Optional.of(original.getPolygonMode()),
                    Optional.of(original.isCull()), Optional.of(original.isWriteColor()),
                    Optional.of(original.isWriteAlpha()), Optional.of(original.isWriteDepth()),
                    Optional.of(original.getColorLogic()), Optional.of(original.getVertexFormat()),
                    Optional.of(original.getVertexFormatMode()));
            // Depth bias is not part of the snippet, so it is carried over here.
            return RenderPipeline.builder(snippet)
                    .withLocation(class_2960.method_60655("evatexbackgroundvideo", "pipeline/ui_text_" + CACHE.size()))
                    .withFragmentShader(class_2960.method_60655("evatexbackgroundvideo", "core/ui_text"))
                    .withDepthBias(original.getDepthBiasScaleFactor(), original.getDepthBiasConstant())
                    .build();
        });
    }
}
