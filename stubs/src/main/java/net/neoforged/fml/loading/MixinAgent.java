/** Stand-in host's loader part (standing in for FML's mixin loading): a java agent applying the mods' mixin configs. */
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.IMixinService;
import org.spongepowered.asm.service.MixinService;

public final class MixinAgent {
    private static final Pattern CONFIG = Pattern.compile("config\\s*=\\s*\"([^\"]+)\"");

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        List<String> configs = new ArrayList<>();
        for (URL toml : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
            configs.addAll(mixinConfigs(toml));
        }
        if (configs.isEmpty()) {
            return;
        }
        // Mixin takes the first service listed on the class path; the ones it ships need LaunchWrapper or ModLauncher
        try (InputStream in = ClassLoader.getSystemResourceAsStream(
                "META-INF/services/" + IMixinService.class.getName())) {
            if (!new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(MixinHostService.class.getName())) {
                throw new IllegalStateException("the stubs jar must come before sponge-mixin on the class path");
            }
        }
        MixinBootstrap.init();
        // The side is always CLIENT here, even when the host runs as a dedicated server, whereas
        // the real loader sets Mixin's side from the physical side.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        configs.forEach(Mixins::addConfiguration);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = ((MixinHostService) MixinService.getService()).createTransformer();
        MixinExtrasBootstrap.init();

        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain,
                    byte[] bytes) {
                // What the transformer could change: the configs' targets and the mixins' synthetic inner classes
                String className = name == null ? null : name.replace('/', '.');
                if (loader == null || redefined != null
                        || !transformer.couldTransformClass(MixinEnvironment.getCurrentEnvironment(), className)) {
                    return null;
                }
                try {
                    return transformer.transformClassBytes(className, className, bytes);
                } catch (Throwable t) {
                    // the JVM drops what a ClassFileTransformer throws: the class loads without its mixins
                    System.err.println("Mixins not applied to " + className + ": " + t);
                    return null;
                }
            }
        });
    }

    /** The `config` of every [[mixins]] entry in one mod's neoforge.mods.toml. */
    static List<String> mixinConfigs(URL toml) throws IOException {
        List<String> configs = new ArrayList<>();
        String table = "";
        try (InputStream in = toml.openStream()) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                line = line.strip();
                Matcher config = CONFIG.matcher(line);
                if (line.startsWith("[")) {
                    table = line;
                } else if (table.equals("[[mixins]]") && config.lookingAt()) {
                    configs.add(config.group(1));
                }
            }
        }
        return configs;
    }

    /** A mixin config file, read from the class path. */
    static JsonObject config(String name) throws IOException {
        try (InputStream in = ClassLoader.getSystemResourceAsStream(name)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
