/*
 * Invoker mixin that lets other code call Mannequin's setProfile, setHideDescription and
 * setImmovable by casting a Mannequin to this interface.
 */
package de.galmevik.fabric.mixin;

import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.item.component.ResolvableProfile;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Mannequin.class)
public interface MannequinAccess {

    @Invoker("setProfile")
    void galmevik$setProfile(ResolvableProfile profile);

    @Invoker("setHideDescription")
    void galmevik$setHideDescription(boolean hideDescription);

    @Invoker("setImmovable")
    void galmevik$setImmovable(boolean immovable);

}
