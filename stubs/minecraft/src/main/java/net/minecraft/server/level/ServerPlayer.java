// Stand-in for Minecraft's ServerPlayer (the game is not served here): the local player on the integrated
// server. Its messages go straight to the text window.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.GameType;

/**
 * Stone entering the inventory awards one advancement and the stone-bricks recipe, printing each
 * first grant, and teleportTo moves the player between levels' player lists. Unlike Minecraft,
 * messages go straight to the local GUI instead of through the connection, teleportTo ignores the
 * relative flags and resetCamera and always returns true, and onUpdateAbilities sends nothing.
 */
public class ServerPlayer extends Player {
    private static final AdvancementHolder MINE_STONE = new AdvancementHolder("minecraft:story/mine_stone");
    private static final RecipeHolder<String> STONE_BRICKS = new RecipeHolder<>("minecraft:stone_bricks");
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    public boolean seenCredits;
    private GameType gameMode = GameType.SURVIVAL;
    private Entity camera = this;
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    private final Set<RecipeHolder<?>> recipes = new HashSet<>();

    public ServerPlayer(ServerLevel level, UUID id) {
        super(EntityTypes.PLAYER, level);
        this.uuid = id;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    /** As the game's inventory-changed trigger: stone grants the stand-in's one advancement and one recipe. */
    @Override
    protected void inventoryChanged(ItemStack stack) {
        if (!stack.is(Items.STONE)) {
            return;
        }
        if (advancements.award(MINE_STONE, "get_stone")) {
            System.out.println("[advancement] " + MINE_STONE.id());
        }
        int unlocked = awardRecipes(List.of(STONE_BRICKS));
        if (unlocked > 0) {
            System.out.println("[recipes] " + unlocked + " unlocked");
        }
    }

    /** The number of recipes that were new to the player. */
    public int awardRecipes(Collection<RecipeHolder<?>> recipes) {
        return (int) recipes.stream().filter(this.recipes::add).count();
    }

    public MinecraftServer getServer() {
        return level().getServer();
    }

    /** Moves the player, into another level if it differs. */
    public boolean teleportTo(ServerLevel to, double x, double y, double z, Set<Relative> relative, float yaw, float pitch,
                              boolean resetCamera) {
        if (to != level()) {
            level().players().remove(this);
            setLevel(to);
            to.players().add(this);
        }
        snapTo(x, y, z, yaw, pitch);
        return true;
    }

    public void sendSystemMessage(Component message) {
        Minecraft.getInstance().gui.addChatMessage(message);
    }

    public void sendOverlayMessage(Component message) {
        Minecraft.getInstance().gui.setOverlayMessage(message);
    }

    public GameType gameMode() {
        return gameMode;
    }

    /** As in the game: creative and spectator may fly, a spectator flies and is invulnerable. */
    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) {
            return false;
        }
        gameMode = mode;
        Abilities a = getAbilities();
        a.mayfly = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        a.flying = mode == GameType.SPECTATOR || a.flying && a.mayfly;
        a.invulnerable = a.mayfly;
        if (mode != GameType.SPECTATOR) {
            setCamera(this);
        }
        return true;
    }

    public void onUpdateAbilities() {
    }

    public Entity getCamera() {
        return camera;
    }

    public void setCamera(Entity entity) {
        camera = entity == null ? this : entity;
    }
}
