/*
 * Replaces the int argument of PlayerList.setViewDistance before the method body runs. The
 * requested distance and the list's server go to MapWorld.capViewDistance, and the method then
 * carries on with whatever that returns.
 */
package de.galmevik.fabric.mixin;

import de.galmevik.fabric.MapWorld;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.players.PlayerList;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(PlayerList.class)
public class ViewDistanceMixin {

    /**
     * Bound by Mixin to PlayerList's own server field, so the cap is asked about the server this
     * player list belongs to.
     */
    @Shadow
    @Final
    private MinecraftServer server;

    /**
     * Every view distance set on the map server passes through the session's cap first.
     */
    @ModifyVariable(method = "setViewDistance", at = @At("HEAD"), argsOnly = true)
    private int galmevik$capViewDistance(final int viewDistance) {
        return MapWorld.capViewDistance(server, viewDistance);
    }

}
