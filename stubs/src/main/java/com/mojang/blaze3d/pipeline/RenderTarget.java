/** Stand-in for Minecraft's RenderTarget: a frame buffer, here holding the pixels it is given. */
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public int width;
    public int height;
    /** Row-major ABGR pixels, top row first. */
    public int[] pixels;

    public RenderTarget(int width, int height) {
        this(width, height, new int[width * height]);
    }

    public RenderTarget(int width, int height, int[] pixels) {
        if (pixels.length != width * height) throw new IllegalArgumentException("Pixel count does not match size");
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }
}
