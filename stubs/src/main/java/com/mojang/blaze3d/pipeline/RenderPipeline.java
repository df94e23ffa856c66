// Stand-in for blaze3d's RenderPipeline: the shaders and fixed state of one kind of draw, built from snippets.
package com.mojang.blaze3d.pipeline;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_2960;

public final class RenderPipeline {
    /** Small value types for state the game describes with classes of its own; with no GL they are only carried. */
    public enum BlendFunction { TRANSLUCENT }
    /**
     * Only these depth, polygon and logic values exist here, while the game also has equal, less
     * and greater depth tests, wireframe polygons and an OR_REVERSE logic op.
     */
    public enum DepthTestFunction { NO_DEPTH_TEST, LEQUAL_DEPTH_TEST }
    public enum PolygonMode { FILL }
    public enum LogicOp { NONE }
    /**
     * The game's vertex formats are objects with many more layouts, and its draw mode has more
     * kinds than QUADS, such as lines and triangles.
     */
    public enum VertexFormat { POSITION_TEX_COLOR, POSITION_COLOR_TEX_LIGHT }
    public enum VertexFormatMode { QUADS }

    /** A partial pipeline: each present value overrides what the builder holds. */
    public record Snippet(Optional<class_2960> vertexShader, Optional<class_2960> fragmentShader,
            Optional<Map<String, String>> shaderDefines, Optional<List<String>> samplers, Optional<List<String>> uniforms,
            Optional<BlendFunction> blendFunction, Optional<DepthTestFunction> depthTestFunction,
            Optional<PolygonMode> polygonMode, Optional<Boolean> cull, Optional<Boolean> writeColor,
            Optional<Boolean> writeAlpha, Optional<Boolean> writeDepth, Optional<LogicOp> colorLogic,
            Optional<VertexFormat> vertexFormat, Optional<VertexFormatMode> vertexFormatMode) {}

    private final class_2960 location, vertexShader, fragmentShader;
    private final Map<String, String> shaderDefines;
    private final List<String> samplers, uniforms;
    private final Optional<BlendFunction> blendFunction;
    private final DepthTestFunction depthTestFunction;
    private final PolygonMode polygonMode;
    private final boolean cull, writeColor, writeAlpha, writeDepth;
    private final LogicOp colorLogic;
    private final VertexFormat vertexFormat;
    private final VertexFormatMode vertexFormatMode;
    private final float depthBiasScaleFactor, depthBiasConstant;

    private RenderPipeline(Builder b) {
        location = b.location; vertexShader = b.vertexShader; fragmentShader = b.fragmentShader;
        shaderDefines = Map.copyOf(b.shaderDefines); samplers = List.copyOf(b.samplers); uniforms = List.copyOf(b.uniforms);
        blendFunction = b.blendFunction; depthTestFunction = b.depthTestFunction; polygonMode = b.polygonMode;
        cull = b.cull; writeColor = b.writeColor; writeAlpha = b.writeAlpha; writeDepth = b.writeDepth;
        colorLogic = b.colorLogic; vertexFormat = b.vertexFormat; vertexFormatMode = b.vertexFormatMode;
        depthBiasScaleFactor = b.depthBiasScaleFactor; depthBiasConstant = b.depthBiasConstant;
    }

    /** A builder starting from the given snippets, later ones overriding earlier ones. */
    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        for (Snippet snippet : snippets) builder.apply(snippet);
        return builder;
    }

    public class_2960 getLocation() { return location; }
    public class_2960 getVertexShader() { return vertexShader; }
    public class_2960 getFragmentShader() { return fragmentShader; }
    public Map<String, String> getShaderDefines() { return shaderDefines; }
    public List<String> getSamplers() { return samplers; }
    public List<String> getUniforms() { return uniforms; }
    public Optional<BlendFunction> getBlendFunction() { return blendFunction; }
    public DepthTestFunction getDepthTestFunction() { return depthTestFunction; }
    public PolygonMode getPolygonMode() { return polygonMode; }
    public boolean isCull() { return cull; }
    public boolean isWriteColor() { return writeColor; }
    public boolean isWriteAlpha() { return writeAlpha; }
    public boolean isWriteDepth() { return writeDepth; }
    public LogicOp getColorLogic() { return colorLogic; }
    public VertexFormat getVertexFormat() { return vertexFormat; }
    public VertexFormatMode getVertexFormatMode() { return vertexFormatMode; }
    public float getDepthBiasScaleFactor() { return depthBiasScaleFactor; }
    public float getDepthBiasConstant() { return depthBiasConstant; }

    @Override public String toString() { return location + " (fragment " + fragmentShader + ")"; }

    public static final class Builder {
        private class_2960 location, vertexShader, fragmentShader;
        private Map<String, String> shaderDefines = Map.of();
        private List<String> samplers = List.of(), uniforms = List.of();
        private Optional<BlendFunction> blendFunction = Optional.empty();
        private DepthTestFunction depthTestFunction = DepthTestFunction.LEQUAL_DEPTH_TEST;
        private PolygonMode polygonMode = PolygonMode.FILL;
        private boolean cull = true, writeColor = true, writeAlpha = true, writeDepth = true;
        private LogicOp colorLogic = LogicOp.NONE;
        private VertexFormat vertexFormat;
        private VertexFormatMode vertexFormatMode;
        private float depthBiasScaleFactor, depthBiasConstant;

        private Builder() {}

        private void apply(Snippet s) {
            s.vertexShader().ifPresent(value -> vertexShader = value);
            s.fragmentShader().ifPresent(value -> fragmentShader = value);
            s.shaderDefines().ifPresent(value -> shaderDefines = value);
            s.samplers().ifPresent(value -> samplers = value);
            s.uniforms().ifPresent(value -> uniforms = value);
            if (s.blendFunction().isPresent()) blendFunction = s.blendFunction();
            s.depthTestFunction().ifPresent(value -> depthTestFunction = value);
            s.polygonMode().ifPresent(value -> polygonMode = value);
            s.cull().ifPresent(value -> cull = value);
            s.writeColor().ifPresent(value -> writeColor = value);
            s.writeAlpha().ifPresent(value -> writeAlpha = value);
            s.writeDepth().ifPresent(value -> writeDepth = value);
            s.colorLogic().ifPresent(value -> colorLogic = value);
            s.vertexFormat().ifPresent(value -> vertexFormat = value);
            s.vertexFormatMode().ifPresent(value -> vertexFormatMode = value);
        }

        /**
         * These three setters are the builder's only ones; the game's builder also sets the vertex
         * shader, blend, cull, defines, samplers, uniforms and vertex format, which here come only
         * from snippets.
         */
        public Builder withLocation(class_2960 location) { this.location = location; return this; }
        public Builder withFragmentShader(class_2960 shader) { this.fragmentShader = shader; return this; }
        public Builder withDepthBias(float scaleFactor, float constant) {
            depthBiasScaleFactor = scaleFactor;
            depthBiasConstant = constant;
            return this;
        }

        /** Fails when the location, a shader or the vertex format is missing, as a pipeline cannot be made without them. */
        public RenderPipeline build() {
            if (location == null || vertexShader == null || fragmentShader == null || vertexFormat == null || vertexFormatMode == null)
                throw new IllegalStateException("Incomplete pipeline " + location);
            return new RenderPipeline(this);
        }
    }
}
