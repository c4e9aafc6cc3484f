/**
 * The stand-in host (standing in for FML's mod loading and for the game's integrated server with one local client):
 * loads the mods found on the class path as the loader would, then runs the server and the client in this process,
 * one tick at a time. The client's copy of each player follows the server's player after every tick.
 */
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.client.renderstate.AvatarRenderStateModifier;
import net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class GameHost {
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static GameHost running;

    public final Dist dist;
    public final IEventBus modBus = BusBuilder.builder().build();
    public final ModContainer container = new ModContainer();
    public final List<Object> mods = new ArrayList<>();
    public final List<Class<?>> subscribers = new ArrayList<>();
    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel overworld = new ServerLevel(server, Level.OVERWORLD);
    public final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
    public final RegisterRenderStateModifiersEvent renderStates = new RegisterRenderStateModifiersEvent();
    public final Minecraft minecraft = Minecraft.getInstance();

    private GameHost(Dist dist) {
        this.dist = dist;
    }

    /** The host of this process: started on first use as a client with its integrated server. */
    public static synchronized GameHost get() {
        if (running == null) running = start(Dist.CLIENT);
        return running;
    }

    /** Loads every mod on the class path for the given side and starts the server (and, on a client, the client). */
    public static GameHost start(Dist dist) {
        GameHost host = new GameHost(dist);
        try {
            host.load();
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("The mods could not be loaded", e);
        }
        return host;
    }

    private void load() throws IOException, ReflectiveOperationException {
        ClassLoader loader = GameHost.class.getClassLoader();
        List<Class<?>> entries = new ArrayList<>();
        for (URL toml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            String text = read(toml.openStream());
            MOD_ID.matcher(text).results().forEach(m -> ModList.get().loaded.add(m.group(1)));
            List<String> skipped = new ArrayList<>();
            for (String config : MixinAgent.mixinConfigs(toml)) {
                skipped.add(MixinAgent.config(config).get("package").getAsString() + ".");
            }
            for (String name : classNames(toml)) {
                // The mixin package is applied by the agent and never loaded as classes of its own.
                if (skipped.stream().anyMatch(name::startsWith)) continue;
                Class<?> type = Class.forName(name, false, loader);
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && Arrays.asList(mod.dist()).contains(dist)) entries.add(type);
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                if (subscriber != null && Arrays.asList(subscriber.value()).contains(dist)) subscribers.add(type);
            }
        }
        // The common entry point is built before the side-only ones.
        entries.sort((a, b) -> b.getAnnotation(Mod.class).dist().length - a.getAnnotation(Mod.class).dist().length);
        for (Class<?> entry : entries) {
            mods.add(entry.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container));
        }
        subscribers.forEach(NeoForge.EVENT_BUS::register);

        ServerLifecycleHooks.currentServer = server;
        server.levels.put(overworld.dimension(), overworld);
        PacketDistributor.serverPayloads = post(modBus, new RegisterPayloadHandlersEvent());
        PacketDistributor.clientPayloads = post(modBus, new RegisterPayloadHandlersEvent());
        if (dist == Dist.CLIENT) {
            PacketDistributor.clientHandlers = post(modBus, new RegisterClientPayloadHandlersEvent());
            post(modBus, renderStates);
            post(modBus, new EntityRenderersEvent.AddLayers(new EntityModelSet()));
            post(modBus, new FMLClientSetupEvent()).work.forEach(Runnable::run);
            minecraft.level = new ClientLevel(overworld.dimension());
        }
        post(NeoForge.EVENT_BUS, new RegisterCommandsEvent(server.commands));
        if (dist == Dist.CLIENT) post(NeoForge.EVENT_BUS, new RegisterClientCommandsEvent(clientCommands));
    }

    private static <E extends Event> E post(IEventBus bus, E event) {
        bus.post(event);
        return event;
    }

    private static String read(InputStream in) throws IOException {
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The classes that stand beside the mods.toml: in its folder tree or in its jar. */
    private static List<String> classNames(URL toml) throws IOException {
        List<String> names = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class")).forEach(names::add);
            }
        } else {
            Path root = Path.of(toml.getPath()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                files.map(p -> root.relativize(p).toString().replace('\\', '/')).filter(n -> n.endsWith(".class"))
                        .forEach(names::add);
            }
        }
        names.replaceAll(n -> n.substring(0, n.length() - ".class".length()).replace('/', '.'));
        names.removeIf(n -> n.endsWith("module-info") || n.endsWith("package-info"));
        return names;
    }

    /**
     * Logs a player in: the server's player joins the overworld; on a client the first one is the local player and
     * each later one an avatar in the client's level. Each sees the others start tracking.
     */
    public ServerPlayer join(String name) {
        UUID id = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, overworld, id, name);
        player.setPos(0.5, 64, 0.5);
        player.onGround = true;
        server.getPlayerList().players.add(player);
        overworld.entities.add(player);
        if (dist == Dist.CLIENT) {
            AbstractClientPlayer client;
            if (minecraft.player == null) {
                minecraft.player = new LocalPlayer(minecraft.level, new GameProfile(id, name));
                minecraft.cameraEntity = minecraft.player;
                client = minecraft.player;
            } else {
                client = new RemotePlayer(minecraft.level, new GameProfile(id, name));
            }
            minecraft.level.players().add(client);
            minecraft.level.entities.add(client);
            follow(client, player);
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            if (other == player) continue;
            NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(other, player));
            NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, other));
        }
        return player;
    }

    /** Respawns a player after death: a new server player takes its place and keeps what is copied on death. */
    public ServerPlayer respawn(ServerPlayer original) {
        ServerPlayer player = new ServerPlayer(server, original.level(), original.getUUID(), original.name);
        player.copyAttachmentsFrom(original, true);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(player, original));
        List<ServerPlayer> players = server.getPlayerList().players;
        players.set(players.indexOf(original), player);
        overworld.entities.set(overworld.entities.indexOf(original), player);
        return player;
    }

    /** One tick of the server, then one of the client. */
    public void tick() {
        server.tickCount++;
        for (ServerLevel level : server.levels.values()) level.gameTime++;
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            player.tickCount++;
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        if (dist != Dist.CLIENT) return;
        minecraft.level.gameTime = overworld.gameTime;
        for (AbstractClientPlayer client : minecraft.level.players()) {
            ServerPlayer player = server.getPlayerList().getPlayer(client.getUUID());
            if (player != null) follow(client, player);
            client.tickCount++;
        }
        if (minecraft.player != null) minecraft.gameRenderer.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    /** The client's copy of a player takes the server's position, rotation and stance. */
    private static void follow(AbstractClientPlayer client, ServerPlayer player) {
        client.xOld = client.position.x;
        client.yOld = client.yo = client.position.y;
        client.zOld = client.position.z;
        client.position = player.position;
        client.yRot = player.yRot;
        client.xRot = player.xRot;
        client.yBodyRot = player.yBodyRot;
        client.onGround = player.onGround;
        client.pose = player.pose;
        client.sleepingPos = player.sleepingPos;
    }

    /** Runs a server command as the player, as if typed in chat; returns the source that holds any failures. */
    public CommandSourceStack command(ServerPlayer player, String command) {
        return server.performCommand(new CommandSourceStack(player), command);
    }

    /** Runs a client-side command typed by the local player. */
    public void clientCommand(String command) throws CommandSyntaxException {
        clientCommands.execute(command, new CommandSourceStack(null));
    }

    /** A payload sent to the server from this player's client (remote ones too): through the codecs to its handler. */
    public void sendToServer(ServerPlayer sender, CustomPacketPayload payload) {
        PacketDistributor.deliverToServer(sender, payload);
    }

    /** The client's render state extraction for an avatar: the base state, then every registered modifier. */
    public AvatarRenderState extract(AbstractClientPlayer avatar, float partialTick) {
        AvatarRenderState state = new AvatarRenderState();
        minecraft.getEntityRenderDispatcher().getRenderer(state).extractRenderState(cast(avatar), state, partialTick);
        for (AvatarRenderStateModifier modifier : renderStates.avatarModifiers) modifier.accept(avatar, state);
        return state;
    }

    /** Extracts an avatar and draws it as the level renderer would, into a fresh collector. */
    public SubmitNodeStorage render(AbstractClientPlayer avatar, float partialTick) {
        SubmitNodeStorage storage = new SubmitNodeStorage();
        AvatarRenderState state = extract(avatar, partialTick);
        minecraft.getEntityRenderDispatcher().getRenderer(state).submit(state, new PoseStack(), storage,
                minecraft.gameRenderer.gameRenderState().levelRenderState.cameraRenderState);
        return storage;
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object value) {
        return (T) value;
    }
}
