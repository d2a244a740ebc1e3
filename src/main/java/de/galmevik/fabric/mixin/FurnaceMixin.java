/*
 * Cancels every furnace-type block entity's server tick at its start while MapTravel.inMapWorld()
 * is true, so the rest of the tick does not run.
 */
package de.galmevik.fabric.mixin;

import de.galmevik.fabric.MapTravel;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractFurnaceBlockEntity.class)
public class FurnaceMixin {

    /**
     * serverTick is static, so the handler must also be static and take the same parameters,
     * followed by the CallbackInfo.
     */
    @Inject(method = "serverTick", at = @At("HEAD"), cancellable = true)
    private static void galmevik$noTick(final ServerLevel level, final BlockPos pos, final BlockState state, final AbstractFurnaceBlockEntity entity, final CallbackInfo ci) {
        if (MapTravel.inMapWorld()) ci.cancel();
    }

}
