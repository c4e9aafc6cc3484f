/** Stand-in for Minecraft's ModelLayerLocation: names one bakeable model layer. */
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public record ModelLayerLocation(Identifier model, String layer) {
}
