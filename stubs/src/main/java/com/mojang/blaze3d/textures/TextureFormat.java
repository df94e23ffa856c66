// Stand-in for blaze3d's texture formats: colour, and one channel (font coverage).
package com.mojang.blaze3d.textures;

public enum TextureFormat { RGBA8, RED8 }
