/** Stand-in for Minecraft's Screenshot: copies a render target's pixels into an image. */
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Consumer;

public class Screenshot {
    /** Hands the image to the callback, which owns and closes it. */
    public static void takeScreenshot(RenderTarget target, Consumer<NativeImage> callback) {
        NativeImage image = new NativeImage(target.width, target.height, false);
        for (int y = 0; y < target.height; y++)
            for (int x = 0; x < target.width; x++)
                image.setPixelABGR(x, y, target.pixels[x + y * target.width]);
        callback.accept(image);
    }
}
