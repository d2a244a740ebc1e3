/*
 * Registers the map chunk generator's codec under galmevik:map and hooks server events that act
 * only while a MapSession exists. A starting server is attached to the session when it is the map
 * server, and the later start, tick, join, chunk-load and stop hooks act only when the event's
 * server is that same attached instance. Stopping detaches it again. Interaction and damage hooks
 * instead check MapSession.inMapWorld, refusing block, item and entity use, block breaking and
 * player damage in the map world, with a bed click on the client side saving the home point.
 */
package de.galmevik.fabric;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.BedBlock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common initializer: registers the map chunk generator and the server-side hooks.
 */
public class GalmeVikMod implements ModInitializer {

    /**
     * Shared logger under the name GalmeVik for the mod's classes.
     */
    public static final Logger LOG = LoggerFactory.getLogger("GalmeVik");

    @Override
    public void onInitialize() {
        Registry.register(BuiltInRegistries.CHUNK_GENERATOR,
                Identifier.fromNamespaceAndPath("galmevik", "map"), MapGenerator.CODEC);

        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            MapSession s = MapSession.current();
            // Attaches only a session that has a world but no server yet, and only to a server
            // MapWorld recognises as the map server; other servers started in the same client are
            // ignored.
            if (s != null && s.world() != null && s.server() == null
                    && MapWorld.isMapServer(server)) {
                s.attach(server);
            }
        });
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            MapSession s = MapSession.current();
            // Identity comparison with the attached server makes this and the following hooks
            // ignore every other server instance.
            if (s != null && s.server() == server) {
                MapWorld.started(server);
            }
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            MapSession s = MapSession.current();
            if (s != null && s.server() == server) {
                // The session is detached before MapWorld.stopped runs.
                s.detach();
                MapWorld.stopped();
            }
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            MapSession s = MapSession.current();
            if (s != null && s.server() == server) {
                MapWorld.tick(s, server);
            }
        });
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            MapSession s = MapSession.current();
            if (s != null && s.server() == server) {
                MapWorld.joined(s, handler.player);
            }
        });

        ServerChunkEvents.CHUNK_LOAD.register((level, chunk, generated) -> {
            MapSession s = MapSession.current();
            // Chunk events carry a level, so the session's server is compared with the server that
            // owns that level.
            if (s != null && s.server() == level.getServer()) {
                s.onChunkLoaded(level, chunk);
            }
        });

        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            if (MapSession.inMapWorld()) {
                MapEntities.entityLoaded(entity);
            }
        });

        // Block and entity interactions are refused in the map world.
        AttackBlockCallback.EVENT.register((player, level, hand, pos, direction) ->
                MapSession.inMapWorld() ? InteractionResult.FAIL : InteractionResult.PASS);
        // Outside the map world PASS leaves normal block use untouched.
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            if (!MapSession.inMapWorld()) {
                return InteractionResult.PASS;
            }
            // Using a bed on the client saves the home point instead.
            if (level.isClientSide() && level.getBlockState(hit.getBlockPos()).getBlock() instanceof BedBlock) {
                MapHome.onServer(MapHome::save);
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.FAIL;
        });
        UseItemCallback.EVENT.register((player, level, hand) ->
                MapSession.inMapWorld() ? InteractionResult.FAIL : InteractionResult.PASS);
        UseEntityCallback.EVENT.register((player, level, hand, entity, hit) ->
                MapSession.inMapWorld() ? InteractionResult.FAIL : InteractionResult.PASS);
        AttackEntityCallback.EVENT.register((player, level, hand, entity, hit) ->
                MapSession.inMapWorld() ? InteractionResult.FAIL : InteractionResult.PASS);
        // Returning false cancels the break, so breaking is allowed only outside the map world.
        PlayerBlockBreakEvents.BEFORE.register(
                (level, player, pos, state, be) -> !MapSession.inMapWorld());

        // Players take no damage in the map world.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) ->
                !MapSession.inMapWorld() || !(entity instanceof ServerPlayer));
    }
}
