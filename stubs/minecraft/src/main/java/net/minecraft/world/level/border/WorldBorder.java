// Stand-in for Minecraft's WorldBorder (the game is not served here): a square centred on a point.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 5.999997E7;

    public double getCenterX() {
        return centerX;
    }

    public double getCenterZ() {
        return centerZ;
    }

    public double getSize() {
        return size;
    }

    public void setCenter(double x, double z) {
        centerX = x;
        centerZ = z;
    }

    public void setSize(double size) {
        this.size = size;
    }

    /** The block nearest to the point that lies inside the border. */
    public BlockPos clampToBounds(double x, double y, double z) {
        double h = size / 2;
        return BlockPos.containing(Math.clamp(x, centerX - h, centerX + h - 1), y, Math.clamp(z, centerZ - h, centerZ + h - 1));
    }
}
