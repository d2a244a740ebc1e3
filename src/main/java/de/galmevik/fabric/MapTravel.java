/*
 * Server-side portal travel and player-to-player teleporting inside map worlds. Portal blocks
 * report contacts through portalContact, and tick, run per player, turns fresh contacts into
 * nether or End travel, polls pending arrival-portal searches, resolves teleports that wait for a
 * remote player to appear, and keeps following spectators on their target. Every world change goes
 * through switchTo, which activates the target world in the session before teleporting and then
 * restores the game mode. All state sits in static maps keyed by player UUID, cleared together by
 * reset.
 */
package de.galmevik.fabric;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EndPortalBlock;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.block.Portal;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.dimension.DimensionType;

public final class MapTravel {

    /**
     * Consecutive contact ticks before a nether portal fires; an End portal fires on the first
     * tick.
     */
    private static final int NETHER_PORTAL_TICKS = 80;
    /**
     * How long after a nether jump the arrival portal is searched for, and (below) how long a
     * pending teleport waits for its target to appear.
     */
    private static final int SEARCH_TICKS = 200;
    private static final int PENDING_TICKS = 300;
    /**
     * Last portal block touched, stamped with the server tick of the touch.
     */
    private record Contact(Portal portal, BlockPos pos, int tick) { }
    /**
     * World name and portal block a player entered the End from, used to send them back.
     */
    private record EndEntry(String world, BlockPos pos) { }
    private static final Map<UUID, EndEntry> endEntries = new HashMap<>();

    /**
     * Level to search, centre column, square radius in blocks, and the tick after which the search
     * is dropped.
     */
    private record Search(ResourceKey<Level> level, BlockPos center, int radius, int until) { }
    private record Pending(String uuid, boolean follow, int until) { }

    private static final Map<UUID, Contact> contacts = new HashMap<>();
    /**
     * Per-player hold counter; parked at Integer.MIN_VALUE / 2 after firing or during a cooldown.
     */
    private static final Map<UUID, Integer> portalTicks = new HashMap<>();
    private static final Map<UUID, Search> searches = new HashMap<>();
    private static final Map<UUID, Pending> pending = new HashMap<>();
    /**
     * Local player UUID mapped to the uuid string of the remote player being followed.
     */
    private static final Map<UUID, String> following = new HashMap<>();
    /**
     * Mannequin the camera was last seen on, used to tell when the player has left it.
     */
    private static final Map<UUID, Mannequin> attached = new HashMap<>();
    /**
     * Server tick until which the portal counter is kept parked after an arrival.
     */
    private static final Map<UUID, Integer> cooldown = new HashMap<>();

    /**
    Drops all travel state.
    */
    static void reset() {
        contacts.clear();
        portalTicks.clear();
        searches.clear();
        pending.clear();
        following.clear();
        attached.clear();
        cooldown.clear();
        endEntries.clear();
    }

    /**
    Whether a map world is currently active.
    */
    public static boolean inMapWorld() {
        return MapSession.inMapWorld();
    }

    /**
    Records that the player is standing in a portal block this tick.
    */
    public static void portalContact(ServerPlayer player, Portal portal, BlockPos pos) {
        // The tick stamp lets tick tell a touch from this tick or the last one from a stale
        // contact.
        contacts.put(player.getUUID(),
                new Contact(portal, pos.immutable(), player.level().getServer().getTickCount()));
    }

    /**
     * True if any local player currently follows the given remote player.
     */
    static boolean isFollowed(String uuid) {
        return following.containsValue(uuid);
    }

    /**
    Portal hold counters, portal searches, pending travels and following.
    */
    static void tick(MapSession session, ServerPlayer player) {
        int now = player.level().getServer().getTickCount();
        UUID id = player.getUUID();
        // While following, portal contacts are ignored.
        if (following.containsKey(id)) {
            contacts.remove(id);
        } else if (player.gameMode() == GameType.SPECTATOR) {
            // Spectators: check the block at their feet for a portal.
            BlockPos at = player.blockPosition();
            if (player.level().getBlockState(at).getBlock() instanceof Portal portal) {
                portalContact(player, portal, at);
            }
        }
        Contact c = contacts.get(id);
        // Only a contact from this tick or the one before counts; anything older drops the
        // counter, so the hold time starts over on the next touch.
        if (c != null && c.tick() >= now - 1) {
            // Right after an arrival, keep the counter far from the trigger.
            if (now < cooldown.getOrDefault(id, 0)) {
                // Half of MIN_VALUE leaves over a billion increments before t could reach 80, with
                // no risk of overflow, so the portal cannot fire until the counter is dropped.
                portalTicks.put(id, Integer.MIN_VALUE / 2);
            }
            int t = portalTicks.merge(id, 1, Integer::sum);
            boolean nether = c.portal() instanceof NetherPortalBlock;
            boolean end = c.portal() instanceof EndPortalBlock;
            // Equality, not >=, plus the parking below makes each stay fire once; for a nether
            // portal t runs 1, 2, ... and fires at exactly 80.
            if (nether && t == NETHER_PORTAL_TICKS || end && t == 1) {
                // Park the counter so the portal does not fire again while the player stays in it.
                portalTicks.put(id, Integer.MIN_VALUE / 2);
                if (nether) {
                    netherPortal(session, player);
                } else {
                    endPortal(session, player, c.pos());
                }
            }
        } else {
            contacts.remove(id);
            portalTicks.remove(id);
        }
        Search s = searches.get(id);
        // Polled every 10 ticks, so chunks loading around the arrival point after the jump are
        // picked up by later scans.
        if (s != null && now % 10 == 0) {
            if (now > s.until() || !player.level().dimension().equals(s.level())) {
                // Timed out, or the player is no longer in the destination world.
                searches.remove(id);
            } else {
                BlockPos found = findPortal(player.level(), s.center(), s.radius());
                if (found != null) {
                    searches.remove(id);
                    // Keep the arrival portal from triggering right away.
                    cooldown.put(id, now + 40);
                    // Teleports to the centre of the found portal block, at its lowest block.
                    player.teleportTo(player.level(), found.getX() + 0.5, found.getY(), found.getZ() + 0.5, Set.of(), player.getYRot(), player.getXRot(), true);
                }
            }
        }
        Pending p = pending.get(id);
        if (p != null) {
            // The target may show up in session.players only some ticks after a world switch;
            // until then the request waits up to PENDING_TICKS.
            MapSession.RemotePlayer target = session.players.get(p.uuid());
            if (target != null) {
                pending.remove(id);
                goTo(player, target, p.follow());
            } else if (now > p.until()) {
                pending.remove(id);
                player.sendSystemMessage(Component.translatable("galmevik.players.notfound"));
            }
        }
        String f = following.get(id);
        if (f != null) {
            Mannequin m = MapEntities.player(f);
            // A followed player who left this world is followed into their new world.
            String moved = session.players.containsKey(f) ? null : session.movedTo.remove(f);
            if (moved != null && player.gameMode() == GameType.SPECTATOR) {
                teleportToPlayer(session, player, f, moved, true);
            } else if (player.gameMode() != GameType.SPECTATOR || !session.players.containsKey(f)) {
                stopFollowing(player);
            } else if (m != null) {
                if (player.getCamera() == m) {
                    // Remember which mannequin the camera is on.
                    attached.put(id, m);
                } else if (attached.get(id) == m) {
                    // The camera left a mannequin it was already on: stop following.
                    stopFollowing(player);
                } else {
                    player.setCamera(m);
                }
            } else {
                MapSession.RemotePlayer t = session.players.get(f);
                // Without a mannequin the spectator is pulled back once more than 16 blocks away
                // (256 is 16 squared).
                if (t != null && player.distanceToSqr(t.x, t.y, t.z) > 256) {
                    player.teleportTo(player.level(), t.x, t.y + 0.5, t.z, Set.of(), player.getYRot(), player.getXRot(), true);
                }
            }
        }
    }

    /**
     * The camera is reset only if the player was following, but the attached mannequin is always
     * forgotten.
     */
    static void stopFollowing(ServerPlayer player) {
        if (following.remove(player.getUUID()) != null) {
            if (player.getCamera() != player) {
                player.setCamera(player);
            }
        }
        attached.remove(player.getUUID());
    }

    /**
    Moves a player into the target world, keeping their game mode.
    */
    static boolean switchTo(MapSession session, ServerPlayer player, MapSession.WorldInfo target, double x, double y, double z) {
        // Returns false, without activating anything, when the target level is not loaded on this
        // server.
        ServerLevel level = player.level().getServer().getLevel(target.levelKey());
        if (level == null) {
            player.sendSystemMessage(Component.translatable("galmevik.world.notlocal", target.name()));
            return false;
        }
        // The mode is read before activation and teleport and set again afterwards.
        GameType mode = player.gameMode();
        // activate receives the destination's chunk coordinates, e.g. x = 100 gives 6.
        session.activate(target, SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z));
        player.teleportTo(level, x, y, z, Set.of(), player.getYRot(), player.getXRot(), true);
        // Restore the game mode the player had before the switch.
        MapWorld.setMode(player, mode);
        return true;
    }

    /**
    Moves a player to another world's spawn.
    */
    static void switchWorld(MapSession session, ServerPlayer player, MapSession.WorldInfo target) {
        stopFollowing(player);
        // +0.5 centres the player on the spawn block and +1 stands them on top of it.
        if (switchTo(session, player, target, target.spawnX() + 0.5, target.spawnY() + 1, target.spawnZ() + 0.5)) {
            player.sendOverlayMessage(Component.translatable("galmevik.world.switched", target.name()));
        }
    }

    /**
    Goes to a player, switching worlds if they are elsewhere, and optionally
    spectating them until the next teleport.
    */
    static void teleportToPlayer(MapSession session, ServerPlayer player, String uuid, String worldName, boolean follow) {
        stopFollowing(player);
        MapSession.RemotePlayer here = session.players.get(uuid);
        if (here != null) {
            goTo(player, here, follow);
            return;
        }
        MapSession.WorldInfo target = session.worldNamed(worldName);
        if (target == null) {
            player.sendSystemMessage(Component.translatable("galmevik.players.notfound"));
            return;
        }
        // When the target's world is already active the player stays put and only the pending
        // entry is added.
        if (!target.name().equals(session.world().name())) {
            // Land at spawn until the target's position is known.
            if (!switchTo(session, player, target, target.spawnX() + 0.5, target.spawnY() + 1, target.spawnZ() + 0.5)) {
                return;
            }
        }
        // The pending entry expires PENDING_TICKS after this call, with a "not found" message.
        pending.put(player.getUUID(), new Pending(uuid, follow, player.level().getServer().getTickCount() + PENDING_TICKS));
    }

    private static void goTo(ServerPlayer player, MapSession.RemotePlayer target, boolean follow) {
        if (follow) {
            MapWorld.setMode(player, GameType.SPECTATOR);
            // attached is cleared so a mannequin from a previous follow is not taken for the new
            // one.
            following.put(player.getUUID(), target.uuid);
            attached.remove(player.getUUID());
        }
        // Land two blocks behind the target, facing the same way.
        double yaw = Math.toRadians(target.yaw);
        double x = target.x + Math.sin(yaw) * 2;
        double z = target.z - Math.cos(yaw) * 2;
        player.teleportTo(player.level(), x, target.y + 0.5, z, Set.of(), target.yaw, 15, true);
        player.sendOverlayMessage(Component.translatable(follow ? "galmevik.players.following" : "galmevik.players.teleported", target.name));
    }

    private static void netherPortal(MapSession session, ServerPlayer player) {
        boolean inNether = Level.NETHER.equals(player.level().dimension());
        MapSession.WorldInfo target = session.worldIn(inNether ? Level.OVERWORLD : Level.NETHER);
        if (target == null) {
            player.sendOverlayMessage(Component.translatable("galmevik.portal.none"));
            return;
        }
        ServerLevel to = player.level().getServer().getLevel(target.levelKey());
        if (to == null) {
            player.sendSystemMessage(Component.translatable("galmevik.world.notlocal", target.name()));
            return;
        }
        // The ratio of the two dimensions' coordinate scales; leaving the nether for the overworld
        // it is 8, so x = 100 lands near x = 800, clamped to the destination's world border.
        double scale = DimensionType.getTeleportationScale(player.level().dimensionType(), to.dimensionType());
        BlockPos dest = to.getWorldBorder().clampToBounds(player.getX() * scale, player.getY(), player.getZ() * scale);
        // Keep the height inside the destination's logical height; the portal search settles the real spot.
        int top = to.getMinY() + to.dimensionType().logicalHeight() - 3;
        double y = Mth.clamp(player.getY(), to.getMinY() + 1, top);
        if (!switchTo(session, player, target, dest.getX() + 0.5, y, dest.getZ() + 0.5)) {
            return;
        }
        // The search covers 128 blocks when arriving from the nether and 16 when arriving in it,
        // matching the coarser spread of scaled coordinates.
        searches.put(player.getUUID(), new Search(target.levelKey(), new BlockPos(dest.getX(), (int) y, dest.getZ()),
                inNether ? 128 : 16, player.level().getServer().getTickCount() + SEARCH_TICKS));
    }

    /**
    Outside the End, enters the End world and remembers the world and portal the
    player came from. Inside the End, returns to that world and portal, or else to
    the overworld's spawn.
    */
    private static void endPortal(MapSession session, ServerPlayer player, BlockPos portal) {
        boolean inEnd = Level.END.equals(player.level().dimension());
        if (!inEnd) {
            MapSession.WorldInfo target = session.worldIn(Level.END);
            if (target == null) {
                player.sendOverlayMessage(Component.translatable("galmevik.portal.none"));
                return;
            }
            // The world name is taken before switchTo, since switchTo makes the End the session's
            // world.
            endEntries.put(player.getUUID(), new EndEntry(session.world().name(), portal));
            switchTo(session, player, target, target.spawnX() + 0.5, target.spawnY() + 1, target.spawnZ() + 0.5);
            return;
        }
        EndEntry entry = endEntries.get(player.getUUID());
        MapSession.WorldInfo target = entry != null ? session.worldNamed(entry.world()) : null;
        if (target == null) {
            target = session.worldIn(Level.OVERWORLD);
        }
        if (target == null) {
            player.sendOverlayMessage(Component.translatable("galmevik.portal.none"));
            return;
        }
        // Returning to the recorded portal sets a 40-tick cooldown so that portal does not send
        // the player straight back; otherwise the player lands at the target's spawn.
        if (entry != null && switchTo(session, player, target, entry.pos().getX() + 0.5, entry.pos().getY() + 1.5, entry.pos().getZ() + 0.5)) {
            cooldown.put(player.getUUID(), player.level().getServer().getTickCount() + 40);
            return;
        }
        switchTo(session, player, target, target.spawnX() + 0.5, target.spawnY() + 1, target.spawnZ() + 0.5);
    }

    /**
    Searches the destination world's loaded chunks for the nearest nether portal to
    the target column, reading block states straight out of the chunk sections.
    */
    private static BlockPos findPortal(ServerLevel level, BlockPos center, int radius) {
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        int c0x = SectionPos.blockToSectionCoord(center.getX() - radius);
        int c1x = SectionPos.blockToSectionCoord(center.getX() + radius);
        int c0z = SectionPos.blockToSectionCoord(center.getZ() - radius);
        int c1z = SectionPos.blockToSectionCoord(center.getZ() + radius);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int cx = c0x; cx <= c1x; cx++) {
            for (int cz = c0z; cz <= c1z; cz++) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) {
                    continue;
                }
                for (int i = 0; i < chunk.getSectionsCount(); i++) {
                    LevelChunkSection section = chunk.getSection(i);
                    // Sections that are all air, or whose palette cannot contain a portal block,
                    // are skipped without reading their 4096 states.
                    if (section.hasOnlyAir() || !section.maybeHas(s -> s.is(Blocks.NETHER_PORTAL))) {
                        continue;
                    }
                    int baseY = SectionPos.sectionToBlockCoord(chunk.getSectionYFromSectionIndex(i));
                    // b packs the section-local position with x in the low 4 bits, z in the next 4
                    // and y in the top 4; b = 0x1A3 gives x = 3, z = 10, y = 1.
                    for (int b = 0; b < 4096; b++) {
                        int x = b & 15;
                        int y = b >> 8 & 15;
                        int z = b >> 4 & 15;
                        if (!section.getBlockState(x, y, z).is(Blocks.NETHER_PORTAL)) {
                            continue;
                        }
                        pos.set(cx * 16 + x, baseY + y, cz * 16 + z);
                        if (Math.abs(pos.getX() - center.getX()) > radius || Math.abs(pos.getZ() - center.getZ()) > radius) {
                            continue;
                        }
                        // Take the lowest portal block of the column.
                        if (level.getBlockState(pos.below()).is(Blocks.NETHER_PORTAL)) {
                            continue;
                        }
                        // Distance is full 3D, so among portals at equal horizontal distance the
                        // one nearest the target height wins.
                        double d = pos.distSqr(center);
                        if (d < bestDist) {
                            bestDist = d;
                            best = pos.immutable();
                        }
                    }
                }
            }
        }
        return best;
    }

    private MapTravel() {
    }
}
