package de.galmevik.fabric;

import de.galmevik.fabric.mixin.MannequinAccess;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.vehicle.VehicleEntity;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.item.component.SwingAnimation;

/**
 * Spawns remote players and mobs as entities in the local level. Players ride a vanilla {@link Mannequin} so the game
 * renders the skin and nameplate; mobs are created from their entity type and styled with {@link MobLook}. Every
 * entity is tagged {@link #TAG} and silent, and {@link #entityLoaded} discards tagged entities this session doesn't
 * track.
 */
final class MapEntities {
    private static final String TAG = "galmevik_entity";
    private static final double LERP = 0.35;   // glide factor toward the latest sample, so updates appear smooth
    private static final int MAX_MOBS = 100;   // remote mobs alive at once; the nearest count, the rest wait

    private static final Map<String, Mannequin> players = new HashMap<>();
    private static final Map<String, Integer> swings = new HashMap<>();   // last swing count shown per player
    private static final Map<Integer, Entity> mobs = new HashMap<>();
    private static final Map<Integer, String> looks = new HashMap<>();    // last applied look per mob

    /**
     * Only forgets the entities. Any still in the world are discarded by entityLoaded when they
     * load again.
     */
    static void reset() {
        players.clear();
        swings.clear();
        mobs.clear();
        looks.clear();
    }

    /** This session's entity for the player uuid, or null if none is spawned. */
    static Mannequin player(String uuid) {
        return players.get(uuid);
    }

    static void tick(MapSession session, ServerLevel level) {
        // The first player on the server is the viewer. With none, every remote player is
        // despawned and no mobs are shown.
        ServerPlayer local = level.getServer().getPlayerList().getPlayers().stream().findFirst().orElse(null);
        double range = Api.proximity();
        String self = local == null ? null : local.getUUID().toString();

        // Despawn players that disconnected, left range or dimension, or whose chunk isn't loaded — a followed player
        // stays regardless of range.
        Iterator<Map.Entry<String, Mannequin>> it = players.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Mannequin> e = it.next();
            MapSession.RemotePlayer p = session.players.get(e.getKey());
            Mannequin m = e.getValue();
            // A player is dropped when it has left the session, there is no local player, its
            // mannequin was removed elsewhere, or it is in another level. It is also dropped when
            // it is out of range (unless followed) or its chunk isn't loaded.
            boolean keep = p != null && local != null && !m.isRemoved() && m.level() == level
                    && (MapTravel.isFollowed(e.getKey()) || near(local, p.x, p.z, range))
                    && loaded(level, p.x, p.z);
            if (!keep) {
                m.discard();
                it.remove();
                swings.remove(e.getKey());
            }
        }
        // Spawn or glide every visible remote player toward its latest sample; a followed player is shown even out
        // of range.
        if (local != null) {
            for (MapSession.RemotePlayer p : session.players.values()) {
                if (p.uuid.equals(self) || (!MapTravel.isFollowed(p.uuid) && !near(local, p.x, p.z, range))
                        || !loaded(level, p.x, p.z)) {
                    continue;
                }
                Mannequin m = players.get(p.uuid);
                if (m == null) {
                    m = spawnPlayer(level, p);
                    if (m == null) {
                        continue;
                    }
                    // Start from the current swing count so a newly spawned player doesn't swing at once.
                    swings.put(p.uuid, p.swings);
                }
                glide(m, p.x, p.y, p.z, p.yaw, p.pitch);
                m.setPose(p.sneaking ? Pose.CROUCHING : Pose.STANDING);
                // A swing count that moved replays the arm swing.
                if (swings.getOrDefault(p.uuid, 0) != p.swings) {
                    swings.put(p.uuid, p.swings);
                    m.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, true);
                }
            }
        }

        // Remote mobs near the player; at most MAX_MOBS of them, nearest first.
        List<MapSession.RemoteMob> shown = new ArrayList<>();
        if (local != null) {
            for (MapSession.RemoteMob r : session.mobs.values()) {
                if (near(local, r.x, r.z, range) && loaded(level, r.x, r.z)) {
                    shown.add(r);
                }
            }
        }
        if (shown.size() > MAX_MOBS) {
            // local can't be null here, because shown stays empty when there is no local player.
            // Sorting happens only when the limit is exceeded.
            shown.sort(Comparator.comparingDouble(r -> local.distanceToSqr(r.x, r.y, r.z)));
            // A view of the sorted list; only these nearest ids survive the despawn pass below.
            shown = shown.subList(0, MAX_MOBS);
        }
        Set<Integer> ids = new HashSet<>();
        for (MapSession.RemoteMob r : shown) {
            ids.add(r.id);
        }

        Iterator<Map.Entry<Integer, Entity>> mobIt = mobs.entrySet().iterator();
        while (mobIt.hasNext()) {
            Map.Entry<Integer, Entity> e = mobIt.next();
            Entity m = e.getValue();
            // Mobs not among the nearest shown set are discarded as well as removed or relocated
            // ones, so a mob beyond the limit despawns.
            if (!ids.contains(e.getKey()) || m.isRemoved() || m.level() != level) {
                m.discard();
                mobIt.remove();
                looks.remove(e.getKey());
            }
        }

        for (MapSession.RemoteMob r : shown) {
            Entity m = mobs.get(r.id);
            if (m == null) {
                m = spawnMob(level, r);
                if (m == null) {
                    continue;
                }
            }
            // Mob pitch is left as the entity's own; only position and yaw follow the sample.
            glide(m, r.x, r.y, r.z, r.yaw, m.getXRot());
            // Keep lit TNT primed: reset the fuse well before it runs out.
            if (m instanceof PrimedTnt tnt && tnt.getFuse() < 20) {
                tnt.setFuse(80);
            }
            // A new mob has no stored look, so its first pass always applies one. After that,
            // MobLook runs only when the look string changes.
            if (!r.look.equals(looks.get(r.id))) {
                looks.put(r.id, r.look);
                MobLook.apply(m, r.type, r.data);
            }
        }
    }

    private static void glide(Entity e, double x, double y, double z, float yaw, float pitch) {
        double dx = x - e.getX();
        double dy = y - e.getY();
        double dz = z - e.getZ();
        // 64 is 8 blocks squared. A 10-block jump snaps, while a 4-block gap moves 1.4 blocks this
        // tick.
        if (dx * dx + dy * dy + dz * dz > 64.0) {
            e.setPos(x, y, z);          // far jump: snap instead of gliding across
        } else {
            // Each tick closes 35% of the remaining gap, so the distance left shrinks to 65% per
            // tick.
            e.setPos(e.getX() + dx * LERP, e.getY() + dy * LERP, e.getZ() + dz * LERP);
        }
        e.setYRot(yaw);
        e.setXRot(pitch);
        e.setYHeadRot(yaw);
        if (e instanceof LivingEntity l) {
            l.setYBodyRot(yaw);
        }
    }

    private static boolean near(ServerPlayer local, double x, double z, double range) {
        double dx = local.getX() - x;
        double dz = local.getZ() - z;
        // Horizontal distance only; height is ignored.
        return dx * dx + dz * dz <= range * range;
    }

    /** Whether the chunk at the position is already loaded; never forces a chunk load. */
    private static boolean loaded(ServerLevel level, double x, double z) {
        // blockToSectionCoord floors the block coordinate divided by 16, giving the chunk
        // coordinate.
        return level.getChunkSource().getChunkNow(SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z))
                != null;
    }

    private static Mannequin spawnPlayer(ServerLevel level, MapSession.RemotePlayer p) {
        Mannequin m = EntityTypes.MANNEQUIN.create(level, EntitySpawnReason.COMMAND);
        if (m == null) {
            return null;
        }

        MannequinAccess access = (MannequinAccess) m;
        UUID uuid;
        try {
            uuid = UUID.fromString(p.uuid);
        } catch (IllegalArgumentException e) {
            uuid = null;
        }
        // Resolve the profile by UUID when it is a version-4 UUID, otherwise by name.
        access.galmevik$setProfile(uuid != null && uuid.version() == 4
                ? ResolvableProfile.createUnresolved(uuid)
                : ResolvableProfile.createUnresolved(p.name));
        access.galmevik$setHideDescription(true);
        access.galmevik$setImmovable(true);

        m.setCustomName(Component.literal(p.name));
        m.setCustomNameVisible(true);
        quiet(m);
        m.snapTo(p.x, p.y, p.z, p.yaw, p.pitch);
        // Registered before addFreshEntity. If entityLoaded runs for this entity while it is being
        // added, it finds the entity tracked and doesn't discard it as a leftover.
        players.put(p.uuid, m);
        if (!level.addFreshEntity(m)) {
            // Roll back the registration when the level refuses the entity, so the maps hold only
            // live entities.
            players.remove(p.uuid);
            return null;
        }
        return m;
    }

    private static Entity spawnMob(ServerLevel level, MapSession.RemoteMob r) {
        Identifier id = Identifier.tryParse(r.type.contains(":") ? r.type : "minecraft:" + r.type);
        // Only living entities, vehicles and primed TNT are shown; players are already rendered as mannequins.
        EntityType<?> type = id == null ? null : BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
        // Players are already shown as mannequins, so a player entity type is never spawned as a
        // mob.
        if (type == null || type == EntityTypes.PLAYER) {
            return null;
        }
        Entity m = type.create(level, EntitySpawnReason.COMMAND);
        if (m == null || !(m instanceof LivingEntity || m instanceof VehicleEntity || m instanceof PrimedTnt)) {
            return null;
        }
        if (m instanceof Mob mob) {
            // No AI: the mob only follows the remote samples.
            mob.setNoAi(true);
            // Keeps the level from despawning the mob by itself.
            mob.setPersistenceRequired();
        }
        quiet(m);
        m.snapTo(r.x, r.y, r.z, r.yaw, 0);
        mobs.put(r.id, m);
        if (!level.addFreshEntity(m)) {
            mobs.remove(r.id);
            return null;
        }
        return m;
    }

    private static void quiet(Entity e) {
        e.setNoGravity(true);
        e.noPhysics = true;
        e.setPermanentlyInvulnerable(true);
        e.setSilent(true);
        // The tag is how entityLoaded recognises entities spawned here, even from an earlier
        // session.
        e.addTag(TAG);
    }

    /**
     * Called for a loaded entity: anything tagged as ours that this session doesn't track — a leftover of an earlier
     * session — is discarded. Entities of the current session are kept.
     */
    static void entityLoaded(Entity entity) {
        // Untagged entities and those tracked in this session are left alone.
        if (!entity.entityTags().contains(TAG) || players.containsValue(entity) || mobs.containsValue(entity)) {
            return;
        }
        entity.discard();
    }

    private MapEntities() {
    }
}
