// Stand-in for Minecraft's data components (the game is not served here): dyed colour and the sheep colour
// and wolf variant of the stand-in data, which MobLook sets by name.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.DyedItemColor;

public final class DataComponents {
    public static final DataComponentType<DyedItemColor> DYED_COLOR =
            register("dyed_color", Codec.STRING.xmap(s -> new DyedItemColor(Integer.parseInt(s)), c -> Integer.toString(c.rgb())));
    private static final List<String> COLORS = List.of("white", "orange", "magenta", "light_blue", "yellow", "lime",
            "pink", "gray", "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black");

    static {
        register("sheep/color", Codec.STRING.comapFlatMap(s -> COLORS.contains(s) ? DataResult.success(s)
                : DataResult.error(() -> "Unknown color: " + s), s -> s));
        register("wolf/variant", variant("pale", "ashen", "black", "chestnut", "rusty", "snowy", "spotted", "striped", "woods"));
    }

    /** A variant by id: "ashen" and "minecraft:ashen" name the same one. */
    private static Codec<Identifier> variant(String... names) {
        List<String> known = List.of(names);
        return Codec.STRING.comapFlatMap(s -> {
            Identifier id = Identifier.tryParse(s);
            return id != null && id.getNamespace().equals("minecraft") && known.contains(id.getPath())
                    ? DataResult.success(id) : DataResult.error(() -> "Unknown variant: " + s);
        }, Identifier::toString);
    }

    private static <T> DataComponentType<T> register(String name, Codec<T> codec) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace(name),
                new DataComponentType<>(codec));
    }

    private DataComponents() {
    }
}
