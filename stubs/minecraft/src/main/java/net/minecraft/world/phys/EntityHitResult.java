// Stand-in for Minecraft's EntityHitResult (the game is not served here): the entity an interaction aims at.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public record EntityHitResult(Entity getEntity) {
}
