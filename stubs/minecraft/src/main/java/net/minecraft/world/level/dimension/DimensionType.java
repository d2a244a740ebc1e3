// Stand-in for Minecraft's DimensionType (the game is not served here): scale and height of a dimension.
package net.minecraft.world.level.dimension;

public record DimensionType(double coordinateScale, int minY, int height, int logicalHeight) {
    public static double getTeleportationScale(DimensionType from, DimensionType to) {
        return from.coordinateScale / to.coordinateScale;
    }
}
