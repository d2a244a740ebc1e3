/*
 * While MapTravel.inMapWorld() is true, ServerPlayer.awardRecipes returns at its start without
 * unlocking anything, and reports 0 recipes awarded.
 */
package de.galmevik.fabric.mixin;

import de.galmevik.fabric.MapTravel;

import java.util.Collection;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerPlayer.class)
public class RecipeMixin {

    @Inject(method = "awardRecipes", at = @At("HEAD"), cancellable = true)
    private void galmevik$noRecipes(final Collection<RecipeHolder<?>> recipes, final CallbackInfoReturnable<Integer> cir) {
        // Returning 0 tells callers that none of the given recipes were unlocked.
        if (MapTravel.inMapWorld()) cir.setReturnValue(0);
    }

}
