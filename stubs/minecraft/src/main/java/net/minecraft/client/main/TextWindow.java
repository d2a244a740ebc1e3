// Stand-in for the game window (the game is not served here): one command a line drives the game, and
// what the player would see is printed.
package net.minecraft.client.main;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;
import com.terraformersmc.modmenu.api.ModMenuApi;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class TextWindow {
    private static final Pattern WIDGET = Pattern.compile("widget \"(.*)\" (-?\\d+) (-?\\d+) (\\d+) (\\d+)(.*)");
    private final Minecraft mc;
    private final CommandDispatcher<FabricClientCommandSource> commands;
    private final FabricClientCommandSource source = new FabricClientCommandSource();

    TextWindow(Minecraft mc, CommandDispatcher<FabricClientCommandSource> commands) {
        this.mc = mc;
        this.commands = commands;
    }

    private static void out(String line) {
        System.out.println(line);
    }

    /** Runs one command line, then one frame; false after quit. */
    public boolean run(String line) {
        String l = line.stripLeading();
        if (l.isBlank() || l.startsWith("#")) {
            return true;
        }
        boolean running = true;
        try {
            running = command(l);
        } catch (Exception e) {
            out("error: " + e);
        }
        mc.runTasks();
        return running;
    }

    private boolean command(String l) throws Exception {
        if (l.startsWith("/")) {
            slash(l.substring(1));
            return true;
        }
        String[] w = l.trim().split("\\s+");
        String rest = l.substring(w[0].length()).trim();
        switch (w[0]) {
            case "screen" -> printScreen();
            case "click", "dclick" -> click(rest, w[0].equals("dclick"));
            case "type" -> screen().charTyped(rest);
            case "esc" -> screen().onClose();
            case "open" -> open(rest);
            case "key" -> mc.options.keyMappings.stream().filter(k -> k.getName().equals(rest)).findFirst()
                    .ifPresentOrElse(KeyMapping::click, () -> out("no key mapping " + rest));
            case "suggest" -> out("suggestions: " + String.join(", ", commands.suggest(l.substring(8).replaceFirst("^/", ""), source)
                    .join().getList().stream().map(Suggestion::getText).toList()));
            case "tick" -> {
                for (int i = rest.isEmpty() ? 1 : Integer.parseInt(rest); i > 0; i--) {
                    tick();
                }
            }
            case "wait" -> {
                long end = System.currentTimeMillis() + Long.parseLong(rest);
                while (System.currentTimeMillis() < end) {
                    tick();
                    Thread.sleep(50);
                }
            }
            case "f3" -> {
                mc.debugEntries.toggleOverlay();
                out("debug overlay " + (mc.debugEntries.isOverlayVisible() ? "on" : "off"));
            }
            case "hud" -> hud();
            case "render" -> render();
            case "leave" -> mc.leaveWorld();
            case "quit" -> {
                ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(mc);
                mc.leaveWorld();
                return false;
            }
            default -> inWorld(w, rest);
        }
        return true;
    }

    private Screen screen() {
        Screen s = mc.gui.screen();
        if (s == null) {
            throw new IllegalStateException("no screen is open");
        }
        return s;
    }

    private void tick() {
        MinecraftServer server = mc.getSingleplayerServer();
        if (server != null) {
            server.runTasks();
            server.tick();
        }
        mc.runTasks();
        mc.tick();
    }

    private GuiGraphicsExtractor draw(Screen s) {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        s.extractRenderState(g, 0, 0, 0);
        s.afterExtractEvent.invoker().afterExtract(s, g, 0, 0, 0);
        return g;
    }

    private void printScreen() {
        Screen s = mc.gui.screen();
        if (s == null) {
            out("screen: none (in the world)");
            return;
        }
        out("screen: " + s.getTitle().getString());
        draw(s).lines.forEach(line -> out("  " + line));
    }

    /** A click at the centre of the visible widget with that label, or at "X Y". */
    private void click(String target, boolean doubleClick) {
        Screen s = screen();
        double x;
        double y;
        if (target.matches("-?\\d+ -?\\d+")) {
            x = Integer.parseInt(target.split(" ")[0]);
            y = Integer.parseInt(target.split(" ")[1]);
        } else {
            Matcher m = draw(s).lines.stream().map(WIDGET::matcher)
                    .filter(w -> w.matches() && w.group(1).equals(target) && !w.group(6).contains("hidden"))
                    .findFirst().orElse(null);
            if (m == null) {
                out("no widget " + target);
                return;
            }
            x = Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(4)) / 2.0;
            y = Integer.parseInt(m.group(3)) + Integer.parseInt(m.group(5)) / 2.0;
        }
        MouseButtonEvent event = new MouseButtonEvent(x, y, 0);
        if (s.allowMouseClickEvent.invoker().allowMouseClick(s, event)) {
            s.mouseClicked(event, doubleClick);
        }
    }

    private void open(String which) throws Exception {
        Screen current = mc.gui.screen();
        switch (which) {
            case "title" -> mc.gui.setScreen(new TitleScreen());
            case "multiplayer" -> mc.gui.setScreen(new JoinMultiplayerScreen(current));
            case "pause" -> mc.gui.setScreen(new PauseScreen());
            case "modmenu" -> {
                for (Object e : Main.entrypoints("modmenu")) {
                    mc.gui.setScreen(((ModMenuApi) e).getModConfigScreenFactory().create(current));
                }
            }
            default -> out("open title|multiplayer|pause|modmenu");
        }
    }

    private void slash(String command) {
        String first = command.split("\\s+")[0];
        boolean client = commands.suggest(first, source).join().getList().stream().anyMatch(s -> s.getText().equals(first));
        MinecraftServer server = mc.getSingleplayerServer();
        try {
            if (client || server == null) {
                commands.execute(command, source);
            } else {
                server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command);
            }
        } catch (Exception e) {
            mc.gui.addChatMessage(net.minecraft.network.chat.Component.literal(e.getMessage()));
        }
    }

    private void hud() {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        for (HudElement e : HudElementRegistry.elements()) {
            e.extractRenderState(g, 0);
        }
        g.lines.forEach(line -> out("hud " + line));
        if (mc.debugEntries.isOverlayVisible() && mc.player != null) {
            List<String> lines = new ArrayList<>();
            mc.player.level().getChunkSource().getGenerator().addDebugScreenInfo(lines, null, mc.player.blockPosition(), null);
            lines.forEach(line -> out("debug " + line));
        }
    }

    private void render() {
        ServerPlayer p = player();
        LevelRenderState state = new LevelRenderState();
        state.cameraRenderState.pos = new Vec3(p.getX(), p.getY() + 1.62, p.getZ());
        SubmitNodeCollector collector = new SubmitNodeCollector();
        LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(new LevelRenderContext(state, collector, new PoseStack()));
        out(collector.submits.isEmpty() ? "render: nothing submitted" : "render:");
        collector.submits.forEach(s -> out("  " + s));
    }

    private ServerPlayer player() {
        if (mc.player == null) {
            throw new IllegalStateException("not in a world");
        }
        return mc.player;
    }

    private static BlockPos pos(String[] w) {
        return new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
    }

    /** The commands that act on the player and its level. */
    private void inWorld(String[] w, String rest) throws Exception {
        ServerPlayer p = player();
        ServerLevel level = p.level();
        InteractionHand hand = InteractionHand.MAIN_HAND;
        switch (w[0]) {
            case "tp" -> {
                ServerLevel to = w.length > 4 ? p.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(w[4]))) : level;
                p.teleportTo(to, Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Set.of(),
                        p.getYRot(), p.getXRot(), true);
            }
            case "look" -> look(p);
            case "setblock" -> {
                BlockState state = BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK, w[4], false).blockState();
                out(level.setBlockAndUpdate(pos(w), state) ? "block set" : "block not set (unchanged or chunk not loaded)");
            }
            case "block" -> {
                BlockPos pos = pos(w);
                LevelChunk chunk = level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
                if (chunk == null) {
                    out("chunk not loaded");
                } else {
                    var biome = chunk.getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
                    out(chunk.getBlockState(pos) + " biome " + (biome == null ? "-" : level.registryAccess()
                            .lookupOrThrow(Registries.BIOME).getKey(biome.value()))
                            + (chunk.getBlockEntities().containsKey(pos) ? " with block entity" : "")
                            + (chunk.getBlockEntities().get(pos) instanceof AbstractFurnaceBlockEntity f ? " cook " + f.cookingProgress : ""));
                }
            }
            case "use" -> {
                BlockHitResult hit = new BlockHitResult(pos(w));
                var r = UseBlockCallback.EVENT.invoker().interact(p, mc.level, hand, hit);
                out("use: " + (r != net.minecraft.world.InteractionResult.PASS ? r + " (client)"
                        : UseBlockCallback.EVENT.invoker().interact(p, level, hand, hit)));
            }
            case "attack" -> out("attack: " + AttackBlockCallback.EVENT.invoker().interact(p, level, hand, pos(w), Direction.UP));
            case "break" -> {
                BlockPos pos = pos(w);
                boolean allowed = PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, p, pos, level.getBlockState(pos), null);
                out(allowed && level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState()) ? "break: broken" : "break: refused");
            }
            case "useitem" -> out("useitem: " + UseItemCallback.EVENT.invoker().interact(p, level, hand));
            case "interact", "hit" -> {
                Entity e = level.getEntities().get(Integer.parseInt(w[1]));
                out(w[0] + ": " + (w[0].equals("hit")
                        ? AttackEntityCallback.EVENT.invoker().interact(p, level, hand, e, new EntityHitResult(e))
                        : UseEntityCallback.EVENT.invoker().interact(p, level, hand, e, new EntityHitResult(e))));
            }
            case "hurt" -> out(p.hurtServer(new DamageSource("generic"), 1) ? "hurt: health " + p.getHealth() : "hurt: refused");
            case "entities" -> {
                List<Entity> list = level.getEntities();
                out(list.size() + " entities");
                for (int i = 0; i < list.size(); i++) {
                    out("  " + i + " " + list.get(i).describe());
                }
            }
            case "tab" -> {
                for (PlayerInfo info : mc.getConnection().getListedOnlinePlayers()) {
                    out("tab " + (info.getTabListDisplayName() != null ? info.getTabListDisplayName().getString()
                            : info.getProfile().name()));
                }
            }
            case "give" -> p.getInventory().add(new ItemStack(BuiltInRegistries.ITEM.getOptional(Identifier.parse(rest)).orElseThrow()));
            default -> out("unknown command: " + w[0]);
        }
    }

    private void look(ServerPlayer p) {
        Abilities a = p.getAbilities();
        MinecraftServer s = p.getServer();
        out(String.format(Locale.ROOT, "%s %.2f %.2f %.2f yaw %.0f pitch %.0f", p.level().dimension(), p.getX(), p.getY(), p.getZ(),
                p.getYRot(), p.getXRot()));
        out("mode " + p.gameMode().getName() + " invulnerable " + a.invulnerable + " mayfly " + a.mayfly + " flying " + a.flying);
        out("camera " + (p.getCamera() == p ? "self" : p.getCamera().describe()));
        out("inventory " + p.getInventory().items);
        out("view distance " + s.getPlayerList().getViewDistance());
        out("time " + s.dayTime + " advance " + s.getGameRules().get(GameRules.ADVANCE_TIME)
                + " weather " + (s.thundering ? "thunder" : s.raining ? "rain" : "clear"));
    }
}
