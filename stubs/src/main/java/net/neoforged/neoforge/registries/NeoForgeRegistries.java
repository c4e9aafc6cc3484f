/** Stand-in for NeoForge's own registries: the attachment types registered by id. */
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.attachment.AttachmentType;

public final class NeoForgeRegistries {
    public static final Map<Identifier, AttachmentType<?>> ATTACHMENT_TYPES = new LinkedHashMap<>();

    private NeoForgeRegistries() {}
}
