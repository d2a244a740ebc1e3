/*
 * While MapTravel.inMapWorld() is true, PlayerAdvancements.award returns false at once, so no
 * advancement criterion is recorded for the player.
 */
package de.galmevik.fabric.mixin;

import de.galmevik.fabric.MapTravel;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.server.PlayerAdvancements;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PlayerAdvancements.class)
public class ProgressMixin {

    @Inject(method = "award", at = @At("HEAD"), cancellable = true)
    private void galmevik$noAdvancements(final AdvancementHolder advancement, final String criterionKey, final CallbackInfoReturnable<Boolean> cir) {
        // setReturnValue also cancels the call, which needs cancellable = true on the injection.
        if (MapTravel.inMapWorld()) cir.setReturnValue(false);
    }

}
