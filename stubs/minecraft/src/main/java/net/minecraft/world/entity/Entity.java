// Stand-in for Minecraft's Entity (the game is not served here): position, rotation, tags and flags.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Portal;

/**
 * Stores position, rotation, tags, flags and data components as plain fields, and describe folds
 * them into one text line, with subclasses adding to it through look. Unlike Minecraft, setPos and
 * snapTo only store the values, without updating a bounding box or notifying the level of the
 * move, and discard just marks the entity and drops it from a ServerLevel's list, with no removal
 * reason or events.
 */
public class Entity {
    private final EntityType<?> type;
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private float yHeadRot;
    protected UUID uuid = UUID.randomUUID();
    private boolean removed;
    private final Set<String> tags = new LinkedHashSet<>();
    private Component customName;
    private boolean customNameVisible;
    private boolean noGravity;
    public boolean noPhysics;
    private boolean invulnerable;
    private boolean silent;
    private Pose pose = Pose.STANDING;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    /** Moves the entity to another level; the levels keep their entity lists. */
    public void setLevel(Level level) {
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos(SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z));
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public void discard() {
        if (!removed) {
            removed = true;
            if (level instanceof ServerLevel l) {
                l.removeEntity(this);
            }
        }
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean addTag(String tag) {
        return tags.add(tag);
    }

    public Set<String> entityTags() {
        return tags;
    }

    public void setCustomName(Component name) {
        this.customName = name;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void setPermanentlyInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public <T> void setComponent(DataComponentType<T> type, T value) {
        components.put(type, value);
    }

    /** Called by the server each tick the entity stands in a portal block; the stand-in has no vanilla portal travel. */
    public void setAsInsidePortal(Portal portal, BlockPos pos) {
    }

    /** One line for the text window: type, position, name, flags, look and tags. */
    public String describe() {
        StringBuilder b = new StringBuilder(String.format(Locale.ROOT, "%s %.1f %.1f %.1f yaw %.0f", type, x, y, z, yRot));
        if (customName != null) {
            b.append(" name ").append(customName.getString()).append(customNameVisible ? "" : " (hidden)");
        }
        if (pose != Pose.STANDING) {
            b.append(' ').append(pose.name().toLowerCase(Locale.ROOT));
        }
        b.append(noGravity && noPhysics && invulnerable && silent ? " quiet" : "");
        components.forEach((t, v) -> b.append(' ').append(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(t).getPath()).append('=').append(v));
        return b.append(look()).append(tags.isEmpty() ? "" : " tags " + tags).toString();
    }

    protected String look() {
        return "";
    }
}
