// Stand-in for Minecraft's TextureSetup: the texture view and sampler one draw uses.
package net.minecraft;

import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

public record class_11231(GpuTextureView view, GpuSampler sampler) {
    public static class_11231 method_70902(GpuTextureView view, GpuSampler sampler) { return new class_11231(view, sampler); }
}
