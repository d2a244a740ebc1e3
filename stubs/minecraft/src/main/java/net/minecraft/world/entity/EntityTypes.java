// Stand-in for Minecraft's entity types (the game is not served here): players, mannequins and the mobs of
// the stand-in data.
package net.minecraft.world.entity;

import java.util.function.BiFunction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.animal.equine.AbstractChestedHorse;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class EntityTypes {
    public static final EntityType<Player> PLAYER = register("player", null);
    public static final EntityType<Mannequin> MANNEQUIN = register("mannequin", Mannequin::new);
    public static final EntityType<Mob> SHEEP = register("sheep", Mob::new);
    public static final EntityType<Mob> HORSE = register("horse", Mob::new);
    public static final EntityType<TamableAnimal> WOLF = register("wolf", TamableAnimal::new);
    public static final EntityType<AbstractChestedHorse> LLAMA = register("llama", AbstractChestedHorse::new);
    public static final EntityType<PrimedTnt> TNT = register("tnt", PrimedTnt::new);

    private static <T extends Entity> EntityType<T> register(String id, BiFunction<EntityType<T>, Level, T> factory) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, id, new EntityType<>(factory));
    }

    private EntityTypes() {
    }
}
