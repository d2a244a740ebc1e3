// Stand-in for Minecraft's ClientLevel (the game is not served here): the client's view of the level the
// player is in, read straight from the integrated server; sounds, particles and level events are printed.
package net.minecraft.client.multiplayer;

import java.util.Locale;
import java.util.Random;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;

public class ClientLevel extends Level {
    public final ServerLevel server;
    private final Random random = new Random();

    public ClientLevel(ServerLevel server) {
        super(server.dimension(), server.dimensionType());
        this.server = server;
    }

    @Override
    public long getGameTime() {
        return server.getGameTime();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return server.getBlockState(pos);
    }

    @Override
    public boolean isClientSide() {
        return true;
    }

    @Override
    public WorldBorder getWorldBorder() {
        return server.getWorldBorder();
    }

    public Random getRandom() {
        return random;
    }

    /**
     * Prints the particle id and position, where Minecraft's ClientLevel spawns a visible
     * particle; the velocity arguments are ignored here.
     */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        System.out.printf(Locale.ROOT, "[particle] %s %.1f %.1f %.1f%n", particle.id(), x, y, z);
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
                               float pitch, boolean distanceDelay) {
        System.out.printf(Locale.ROOT, "[sound] %s %.1f %.1f %.1f %.1f %.2f%n", sound.location(), x, y, z, volume, pitch);
    }

    public void levelEvent(Player player, int type, BlockPos pos, int data) {
        System.out.printf("[level-event] %d %d %d %d %d%n", type, pos.getX(), pos.getY(), pos.getZ(), data);
    }
}
