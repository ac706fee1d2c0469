/*
 * Declares the eight key bindings with their default keys, all under one registered category, and
 * gathers them in ALL. register() hands every entry of ALL to Fabric's key-mapping helper, and the
 * interaction code drains queued clicks by looping over ALL, so a binding declared here but left
 * out of ALL is neither registered nor drained.
 */
package dev.misavik.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.misavik.MisaVik;

import java.util.List;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;

/** Default bindings, all under one category. */
public final class MisaVikKeys {
    /** Shared by every binding. */
    public static final KeyMapping.Category CATEGORY =
            KeyMapping.Category.register(MisaVik.id("main"));

    /**
     * Each binding takes the translation key shown as its name in the controls screen, then its
     * default key, then the shared category.
     */
    public static final KeyMapping EDIT_MODE = new KeyMapping(
            "key.misavik.edit_mode", InputConstants.KEY_G, CATEGORY);
    public static final KeyMapping RESET = new KeyMapping(
            "key.misavik.reset", InputConstants.KEY_R, CATEGORY);
    public static final KeyMapping BACKPACK = new KeyMapping(
            "key.misavik.backpack", InputConstants.KEY_K, CATEGORY);
    public static final KeyMapping SINGLE = new KeyMapping(
            "key.misavik.single", InputConstants.KEY_V, CATEGORY);
    public static final KeyMapping LOCK = new KeyMapping(
            "key.misavik.lock", InputConstants.KEY_N, CATEGORY);
    public static final KeyMapping ROTATE = new KeyMapping(
            "key.misavik.rotate", InputConstants.KEY_J, CATEGORY);
    // Undo/redo default to the left and right arrow keys.
    public static final KeyMapping UNDO = new KeyMapping(
            "key.misavik.undo", InputConstants.KEY_LEFT, CATEGORY);
    public static final KeyMapping REDO = new KeyMapping(
            "key.misavik.redo", InputConstants.KEY_RIGHT, CATEGORY);

    /** Every binding, in declaration order. */
    public static final List<KeyMapping> ALL = List.of(
            EDIT_MODE, RESET, BACKPACK, SINGLE, LOCK, ROTATE, UNDO, REDO);

    private MisaVikKeys() {
    }

    public static void register() {
        // Registration goes only through ALL, so the list decides which bindings exist in game.
        ALL.forEach(KeyMappingHelper::registerKeyMapping);
    }
}
