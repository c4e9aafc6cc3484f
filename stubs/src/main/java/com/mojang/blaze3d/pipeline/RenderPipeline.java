/** Stand-in for Minecraft's RenderPipeline: a named set of draw settings. */
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String location) {
}
