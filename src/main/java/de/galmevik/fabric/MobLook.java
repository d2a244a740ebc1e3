/*
 * Applies a mob's look, described in a JSONObject, to a spawned entity. Variant and color are set
 * as data components by parsing the string through the registry codec, with an alias table for
 * names that differ. Living entities get all six listed equipment slots filled or emptied, an
 * optional saddle, and body armor derived from the mob type. Chest and sitting pose are applied
 * for the entity kinds that support them.
 */
package de.galmevik.fabric;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.equine.AbstractChestedHorse;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DyedItemColor;

import org.json.JSONObject;

/** Gibt ausgelieferten Mobs ihr Aussehen: Farbe, Muster, Ausrüstung, Baby, Sattel und mehr. */
final class MobLook {
    /** Abweichende Varianten-Namen, abgebildet auf die Namen in Minecraft. */
    private static final Map<String, String> ALIAS = Map.of(
            "rabbit:black_and_white", "white_splotched",
            "rabbit:salt_and_pepper", "salt",
            "rabbit:the_killer_bunny", "evil",
            "parrot:red", "red_blue",
            "parrot:cyan", "yellow_blue");

    /**
     * The slots that apply always overwrites; an entry missing from the data empties that slot.
     * Saddle and body are handled separately.
     */
    private static final EquipmentSlot[] SLOTS = {
        EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
        EquipmentSlot.FEET, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND
    };

    static void apply(Entity e, String type, JSONObject d) {
        if (d == null) return;
        // Aliases are keyed "type:variant", e.g. rabbit with salt_and_pepper becomes "salt" for
        // the component "rabbit/variant".
        String variant = d.optString("variant", null);
        if (variant != null) {
            component(e, type + "/variant", ALIAS.getOrDefault(type + ":" + variant, variant));
        }
        String color = d.optString("color", null);
        if (color != null) component(e, type + "/color", color);
        // A missing "baby" key counts as false, so every mob with look data is set to adult unless
        // marked as a baby.
        if (e instanceof Mob m) m.setBaby(d.optBoolean("baby"));
        if (e instanceof LivingEntity l) {
            JSONObject eq = d.optJSONObject("equipment");
            for (EquipmentSlot slot : SLOTS) {
                Item item = eq == null ? null : item(eq.optString(slot.getName(), null));
                l.setItemSlot(slot, item == null ? ItemStack.EMPTY : new ItemStack(item));
            }
            if (d.optBoolean("saddle")) {
                l.setItemSlot(EquipmentSlot.SADDLE, new ItemStack(Items.SADDLE));
            }
            // Body armor is set only when bodyArmor resolves an item; "armorColor" then dyes it
            // with the given integer color.
            Item body = bodyArmor(type, d.optString("armor", null));
            if (body != null) {
                ItemStack stack = new ItemStack(body);
                if (d.has("armorColor")) {
                    stack.set(DataComponents.DYED_COLOR, new DyedItemColor(d.optInt("armorColor")));
                }
                l.setItemSlot(EquipmentSlot.BODY, stack);
            }
        }
        if (e instanceof AbstractChestedHorse h) h.setChest(d.optBoolean("chest"));
        if (e instanceof TamableAnimal t) {
            t.setInSittingPose("sitting".equals(d.optString("pose", null)));
        }
    }

    /** Setzt eine Mob-Eigenschaft über den Namen ihres Daten-Komponenten-Typs in der Registry. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void component(Entity e, String name, String value) {
        // Looks up the component type in the default namespace, e.g. "parrot/variant"; without
        // such a type, or without a codec for it, nothing is set.
        DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.withDefaultNamespace(name));
        if (type == null || type.codec() == null) return;
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, e.level().registryAccess());
        // Tries the raw value first and then the value with a "minecraft:" prefix; the first
        // successful parse is set, and if both fail the entity stays unchanged.
        for (String v : new String[] {value, "minecraft:" + value}) {
            DataResult<?> result = ((Codec) type.codec()).parse(ops, JsonParser.parseString("\"" + v + "\""));
            if (result.result().isPresent()) {
                e.setComponent((DataComponentType) type, result.result().get());
                return;
            }
        }
    }

    private static Item item(String name) {
        if (name == null) return null;
        // Names without a namespace get "minecraft:"; an unparseable id or an unknown item yields
        // null.
        Identifier id = Identifier.tryParse(name.contains(":") ? name : "minecraft:" + name);
        return id == null ? null : BuiltInRegistries.ITEM.getOptional(id).orElse(null);
    }

    /**
     * "armadillo_scute" gives wolf armor for any type. Otherwise the type is checked in the order
     * llama, nautilus, horse: llamas get a carpet named from the raw value (e.g. "red" gives
     * red_carpet), while the others use "golden" for "gold" plus their armor suffix. Any other
     * type gets null.
     */
    private static Item bodyArmor(String type, String armor) {
        if (armor == null) return null;
        if (armor.equals("armadillo_scute")) return Items.WOLF_ARMOR;
        String name = armor.equals("gold") ? "golden" : armor;
        if (type.contains("llama")) return item(armor + "_carpet");
        if (type.contains("nautilus")) return item(name + "_nautilus_armor");
        if (type.contains("horse")) return item(name + "_horse_armor");
        return null;
    }

    private MobLook() {
    }
}
