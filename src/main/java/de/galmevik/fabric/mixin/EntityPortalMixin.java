/*
 * Stops portal handling for every entity on the server while MapTravel.inMapWorld() is true, and
 * sends server players to MapTravel.portalContact instead. Client-side levels, and any time
 * outside the map world, keep the normal behaviour.
 */
package de.galmevik.fabric.mixin;

import de.galmevik.fabric.MapTravel;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Portal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public class EntityPortalMixin {

    @Inject(method = "setAsInsidePortal", at = @At(value = "HEAD"), cancellable = true)
    private void galmevik$mapPortal(final Portal portal, final BlockPos pos, final CallbackInfo ci) {
        // Casting through Object lets the mixin's this be used as the Entity it is merged into.
        final Entity self = (Entity) (Object) this;
        if (!(self.level() instanceof ServerLevel) || !MapTravel.inMapWorld()) {
            return;
        } else if (self instanceof final ServerPlayer player) {
            MapTravel.portalContact(player, portal, pos);
        }
        // Reached for non-player entities too, so the rest of setAsInsidePortal is skipped for
        // them as well.
        ci.cancel();
    }

}
