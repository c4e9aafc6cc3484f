/** Stand-in for NeoForge's AttachmentHolder, the base of entities: stores attachment values, created from their default on first read. */
package net.neoforged.neoforge.attachment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public abstract class AttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getData(Supplier<AttachmentType<T>> type) {
        AttachmentType<T> t = type.get();
        return (T) attachments.computeIfAbsent(t, k -> t.defaultValue.get());
    }

    @SuppressWarnings("unchecked")
    public <T> T setData(Supplier<AttachmentType<T>> type, T data) {
        return (T) attachments.put(type.get(), data);
    }

    /** What a player clone does: after a death only copyOnDeath types are carried over, otherwise all. */
    public void copyAttachmentsFrom(AttachmentHolder original, boolean death) {
        original.attachments.forEach((type, value) -> {
            if (!death || type.copyOnDeath) attachments.put(type, value);
        });
    }
}
