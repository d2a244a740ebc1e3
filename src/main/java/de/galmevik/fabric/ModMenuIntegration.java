package de.galmevik.fabric;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

/** Stellt Mod Menu den GalmeVik-Bildschirm als Einstellungs-Bildschirm bereit. */
public class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Mod Menu's config button opens the main GalmeVik screen.
        return GalmeVikScreen::new;
    }
}
