/*
 * Skips LivingEntity.pushEntities on server levels while MapTravel.inMapWorld() is true, so living
 * entities do not push each other there.
 */
package de.galmevik.fabric.mixin;

import de.galmevik.fabric.MapTravel;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public class PushMixin {

    @Inject(method = "pushEntities", at = @At("HEAD"), cancellable = true)
    private void galmevik$noPush(final CallbackInfo ci) {
        final LivingEntity self = (LivingEntity) (Object) this;
        // The ServerLevel check keeps client-side pushing unchanged.
        if (self.level() instanceof ServerLevel && MapTravel.inMapWorld()) ci.cancel();
    }

}
