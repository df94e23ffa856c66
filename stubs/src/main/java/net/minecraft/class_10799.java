// Stand-in for Minecraft's table of render pipelines (RenderPipelines): the GUI ones the mod and the stand-in draw with.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.pipeline.RenderPipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline.DepthTestFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline.VertexFormat;
import com.mojang.blaze3d.pipeline.RenderPipeline.VertexFormatMode;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class class_10799 {
    /** A textured quad on the screen. */
    public static final RenderPipeline field_56883 = gui("gui_textured", VertexFormat.POSITION_TEX_COLOR);
    /** Text from a colour glyph atlas and from a one-channel coverage atlas; stand-in names, as the mod names neither. */
    public static final RenderPipeline TEXT = gui("text", VertexFormat.POSITION_COLOR_TEX_LIGHT);
    public static final RenderPipeline TEXT_INTENSITY = gui("text_intensity", VertexFormat.POSITION_COLOR_TEX_LIGHT);

    private class_10799() {}

    private static RenderPipeline gui(String name, VertexFormat format) {
        Optional<class_2960> shader = Optional.of(class_2960.method_60655("minecraft", "core/" + name));
        return RenderPipeline.builder(new RenderPipeline.Snippet(shader, shader, Optional.of(Map.of()),
                        Optional.of(List.of("Sampler0")), Optional.of(List.of("Projection")), Optional.of(BlendFunction.TRANSLUCENT),
                        Optional.of(DepthTestFunction.NO_DEPTH_TEST), Optional.empty(), Optional.of(false), Optional.empty(),
                        Optional.empty(), Optional.of(false), Optional.empty(), Optional.of(format), Optional.of(VertexFormatMode.QUADS)))
                .withLocation(class_2960.method_60655("minecraft", "pipeline/" + name))
                .build();
    }
}
