/*
 * Collects map sound events and replays them on the client: note blocks, jukebox discs, goat horns
 * and explosions. `queue` only stores events in a concurrent queue, and `tick`, run with the
 * client, drains it and plays each event in the current level. Running discs are tracked in
 * `playing` with their end tick, so they can show note particles until they finish. Switching
 * level or leaving the map world clears both the queue and the tracked discs.
 */
package de.galmevik.fabric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Die Klänge der Karte: Notenblöcke, Plattenspieler, Ziegenhörner und Explosionen werden eingereiht
 * und im Client-Tick per `playLocalSound` bzw. Level-Events abgespielt.
 */
final class MapSounds {
    // Index = Instrument-Nummer im Ereignis
    private static final List<String> INSTRUMENTS = List.of("harp", "basedrum", "snare", "hat",
            "bass", "flute", "bell", "guitar", "chime", "xylophone", "iron_xylophone", "cow_bell",
            "didgeridoo", "bit", "banjo", "pling", "zombie", "skeleton", "creeper", "dragon",
            "wither_skeleton", "piglin");

    // Läuft eine Scheibe schon länger, startet ihr Klang nicht mehr
    private static final long LATE_START_MS = 3000;

    /**
     * One queued event: its type selects the handler, and the JSON body holds that handler's
     * array.
     */
    private record Event(String type, JSONObject body) {
    }

    /**
     * Concurrent, so events can be added from outside the tick; `playing` and `level` are only
     * touched from `tick` and its handlers.
     */
    private static final Queue<Event> queue = new ConcurrentLinkedQueue<>();
    // laufende Scheiben → Spiel-Tick, an dem sie enden (für die Note-Partikel jede Sekunde)
    private static final Map<BlockPos, Long> playing = new HashMap<>();
    /**
     * Level seen on the previous tick, used to detect a level change by reference.
     */
    private static ClientLevel level;

    // Hier wird nur abgelegt (höchstens 256 Ereignisse) – Session und Level werden im Tick aufgelöst.
    static void queue(String type, JSONObject body) {
        // Events beyond 256 waiting entries are dropped rather than queued.
        if (queue.size() < 256) {
            queue.add(new Event(type, body));
        }
    }

    static void tick(Minecraft mc) {
        ClientLevel l = mc.level;
        if (l != level) {
            // Neues Level: laufende Scheiben des alten vergessen
            level = l;
            playing.clear();
        }
        // Außerhalb der Kartenwelt wird alles verworfen
        if (l == null || !MapSession.inMapWorld()) {
            queue.clear();
            playing.clear();
            return;
        }
        Event e;
        while ((e = queue.poll()) != null) {
            try {
                // Unknown types are consumed and ignored.
                switch (e.type) {
                    case "notes" -> notes(l, e.body.getJSONArray("notes"));
                    case "jukebox" -> discs(l, e.body.getJSONArray("discs"));
                    case "horns" -> horns(l, e.body.getJSONArray("horns"));
                    case "explosions" -> explosions(l, e.body.getJSONArray("explosions"));
                    default -> {
                    }
                }
            } catch (Exception ex) {
                // A failing event is logged and skipped, and the loop carries on with the next
                // one.
                GalmeVikMod.LOG.warn("GalmeVik: Klang nicht lesbar: {}", ex.toString());
            }
        }
        // Fertige Scheiben entfernen; laufende zeigen jede Sekunde Noten-Partikel
        long now = l.getGameTime();
        // Drops discs whose end tick has passed.
        playing.values().removeIf(end -> end < now);
        // Every 20 game ticks, each running disc emits one note particle with a random colour
        // offset of 0, 1, 2 or 3 twenty-fourths.
        if (now % 20 == 0) {
            for (BlockPos p : playing.keySet()) {
                l.addParticle(ParticleTypes.NOTE, p.getX() + 0.5, p.getY() + 1.2, p.getZ() + 0.5,
                        l.getRandom().nextInt(4) / 24.0, 0.0, 0.0);
            }
        }
    }

    /**
     * The first three array entries are the block coordinates.
     */
    private static BlockPos pos(JSONArray t) throws Exception {
        return new BlockPos(t.getInt(0), t.getInt(1), t.getInt(2));
    }

    // Notenblöcke: [x, y, z, Instrument, Note]
    private static void notes(ClientLevel l, JSONArray list) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            JSONArray t = list.getJSONArray(i);
            int index = t.getInt(3);
            int note = t.getInt(4);
            // Instrument numbers at or beyond the list size are skipped.
            NoteBlockInstrument instrument = index < INSTRUMENTS.size()
                    ? instrument(INSTRUMENTS.get(index)) : null;
            if (instrument == null) continue;
            BlockPos p = pos(t);
            // Only tunable instruments use the note; `getPitchFromNote` gives 1.0 at note 12 and
            // doubles per 12 steps.
            float pitch = instrument.isTunable() ? NoteBlock.getPitchFromNote(note) : 1.0F;
            l.playLocalSound(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5, instrument.getSoundEvent().value(),
                    SoundSource.RECORDS, 3.0F, pitch, false);
            if (instrument.isTunable()) {
                // The note number divided by 24 sets the particle colour.
                l.addParticle(ParticleTypes.NOTE, p.getX() + 0.5, p.getY() + 1.2, p.getZ() + 0.5,
                        note / 24.0, 0.0, 0.0);
            }
        }
    }

    private static NoteBlockInstrument instrument(String name) {
        // Linear search by serialized name; an unknown name gives null.
        for (NoteBlockInstrument i : NoteBlockInstrument.values()) {
            if (i.getSerializedName().equals(name)) {
                return i;
            }
        }
        return null;
    }

    private static void discs(ClientLevel l, JSONArray list) throws Exception {
        // Throws when the registry is missing, which ends this event in `tick`'s catch.
        Registry<JukeboxSong> songs = l.registryAccess().lookupOrThrow(Registries.JUKEBOX_SONG);
        for (int i = 0; i < list.length(); i++) {
            JSONArray t = list.getJSONArray(i);
            BlockPos p = pos(t);
            String disc = t.getString(3);
            // Elapsed playing time in milliseconds, 0 when absent.
            long elapsed = t.optLong(4, 0L);
            // Eine Position spielt höchstens eine Scheibe: eine laufende wird zuerst gestoppt
            if (playing.remove(p) != null || disc.isEmpty()) {
                l.levelEvent(null, 1011, p, 0);
            }
            // Disc names are looked up in the minecraft namespace; an unparsable or unknown name
            // leaves the position silent.
            var id = disc.isEmpty() ? null : Identifier.tryParse("minecraft:" + disc);
            var song = id == null ? null : songs.get(id).orElse(null);
            if (song == null) continue;
            // Milliseconds / 50 gives ticks: a 3000-tick song with 60000 ms elapsed has 3000 -
            // 1200 = 1800 ticks left.
            long left = song.value().lengthInTicks() - elapsed / 50;
            if (left <= 0) continue;
            // Stored as an absolute game tick, so `tick` can remove it once the game time passes
            // it.
            playing.put(p, l.getGameTime() + left);
            // levelEvent 1010 spielt von vorne – nur bei frischem Start, sonst läuft sie still mit Partikeln
            if (elapsed < LATE_START_MS) {
                // The event data is the song's numeric registry id.
                l.levelEvent(null, 1010, p, songs.getId(song.value()));
            }
        }
    }

    // Ziegenhörner: Variante auf die vorhandenen begrenzt, weit hörbar
    private static void horns(ClientLevel l, JSONArray list) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            JSONArray t = list.getJSONArray(i);
            // Out-of-range variants are clamped to the ends, for example -3 becomes 0.
            int v = Math.clamp(t.getInt(3), 0, SoundEvents.GOAT_HORN_SOUND_VARIANTS.size() - 1);
            // Volume 16 makes the horn audible much farther away than the note blocks at volume 3.
            l.playLocalSound(t.getInt(0) + 0.5, t.getInt(1) + 0.5, t.getInt(2) + 0.5,
                    SoundEvents.GOAT_HORN_SOUND_VARIANTS.get(v).value(), SoundSource.RECORDS, 16.0F, 1.0F, false);
        }
    }

    // Explosionen: Knall und Partikel an der Position
    private static void explosions(ClientLevel l, JSONArray list) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            JSONArray t = list.getJSONArray(i);
            double x = t.getInt(0) + 0.5;
            double y = t.getInt(1) + 0.5;
            double z = t.getInt(2) + 0.5;
            // Leicht zufällige Tonhöhe um 0.7
            float pitch = (1.0F + ((l.getRandom().nextFloat() - l.getRandom().nextFloat()) * 0.2F)) * 0.7F;
            l.playLocalSound(x, y, z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 4.0F, pitch, false);
            l.addParticle(ParticleTypes.EXPLOSION_EMITTER, x, y, z, 1.0, 0.0, 0.0);
        }
    }

    /**
     * Only static members; never instantiated.
     */
    private MapSounds() {
    }
}
