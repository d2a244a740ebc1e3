// Stand-in for Minecraft's ServerLevel (the game is not served here): the blocks, entities and players of
// one dimension on the integrated server.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Portal;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.lighting.LevelLightEngine;

/**
 * Keeps one dimension's chunk cache, entity list and player list; tick runs furnaces in loaded
 * chunks, then living-entity pushing, then each player's camera following and portal check, then
 * chunk loading at the player list's view distance. Unlike Minecraft, a block in an unloaded chunk
 * reads as air rather than loading the chunk, and sendBlockUpdated does nothing.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final List<Entity> entities = new ArrayList<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final WorldBorder border = new WorldBorder();
    private final LevelLightEngine light = new LevelLightEngine();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type, ChunkGenerator generator) {
        super(dimension, type);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this, generator);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public LevelLightEngine getLightEngine() {
        return light;
    }

    @Override
    public WorldBorder getWorldBorder() {
        return border;
    }

    @Override
    public long getGameTime() {
        return server.gameTime;
    }

    public long getOverworldClockTime() {
        return server.dayTime;
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = chunkSource.getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    /** Sets a block in a loaded chunk; false when the chunk isn't loaded. */
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        LevelChunk chunk = chunkSource.getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk != null && chunk.setBlockState(pos, state, 3) != null;
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> getEntities() {
        return List.copyOf(entities);
    }

    public List<ServerPlayer> players() {
        return players;
    }

    /**
     * Furnaces tick, living entities push each other, players follow their camera entity, portal blocks touch
     * the players in them, chunks load around them.
     */
    public void tick() {
        for (LevelChunk chunk : chunkSource.loaded()) {
            chunk.getBlockEntities().forEach((pos, be) -> {
                if (be instanceof AbstractFurnaceBlockEntity furnace) {
                    AbstractFurnaceBlockEntity.serverTick(this, pos, chunk.getBlockState(pos), furnace);
                }
            });
        }
        for (Entity e : getEntities()) {
            if (e instanceof LivingEntity living && !e.isRemoved()) {
                living.pushEntities();
            }
        }
        for (ServerPlayer p : List.copyOf(players)) {
            Entity camera = p.getCamera();
            if (camera != p) {
                if (camera.isRemoved() || camera.level() != this) {
                    p.setCamera(p);
                } else {
                    p.snapTo(camera.getX(), camera.getY(), camera.getZ(), camera.getYRot(), camera.getXRot());
                }
            }
            BlockPos at = p.blockPosition();
            if (getBlockState(at).getBlock() instanceof Portal portal) {
                p.setAsInsidePortal(portal, at);
            }
        }
        chunkSource.tick(server.getPlayerList().getViewDistance());
    }
}
