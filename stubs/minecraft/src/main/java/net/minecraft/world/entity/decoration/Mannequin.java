// Stand-in for Minecraft's Mannequin (the game is not served here): a player-shaped entity. Mixin adds the
// mod's MannequinAccess when the build weaves the stand-in.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.Level;

public class Mannequin extends LivingEntity {
    private ResolvableProfile profile;
    private boolean hideDescription;
    private boolean immovable;

    public Mannequin(EntityType<?> type, Level level) {
        super(type, level);
    }

    protected void setProfile(ResolvableProfile profile) {
        this.profile = profile;
    }

    protected void setHideDescription(boolean hideDescription) {
        this.hideDescription = hideDescription;
    }

    protected void setImmovable(boolean immovable) {
        this.immovable = immovable;
    }

    @Override
    protected String look() {
        return " profile " + (profile == null ? "-" : profile.id() != null ? profile.id() : profile.name())
                + (hideDescription ? " nodescription" : "") + (immovable ? " immovable" : "") + super.look();
    }
}
