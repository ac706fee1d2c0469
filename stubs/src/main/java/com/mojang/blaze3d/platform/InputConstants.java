package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for Blaze3D's input constants: GLFW key codes, keys, and which keys are held down. */
public final class InputConstants {
    public static final int MOUSE_BUTTON_LEFT = 0;
    public static final int MOUSE_BUTTON_RIGHT = 1;
    public static final int KEY_1 = 49;
    public static final int KEY_9 = 57;
    public static final int KEY_F = 70;
    public static final int KEY_G = 71;
    public static final int KEY_J = 74;
    public static final int KEY_K = 75;
    public static final int KEY_N = 78;
    public static final int KEY_R = 82;
    public static final int KEY_V = 86;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_RIGHT = 262;
    public static final int KEY_LEFT = 263;
    public static final int KEY_LSHIFT = 340;
    public static final int KEY_LCONTROL = 341;
    public static final int KEY_RCONTROL = 345;

    private static final Set<Key> DOWN = new HashSet<>();

    private InputConstants() {
    }

    /** Whether a keyboard key is held (set through {@code KeyMapping.set}). */
    public static boolean isKeyDown(int key) {
        // Unlike Blaze3D, whose isKeyDown takes a window handle and asks GLFW, this stub only
        // checks keys marked through setDown.
        return DOWN.contains(Type.KEYSYM.getOrCreate(key));
    }

    public static void setDown(Key key, boolean down) {
        if (down) DOWN.add(key); else DOWN.remove(key);
    }

    public enum Type {
        KEYSYM, MOUSE;

        public Key getOrCreate(int value) {
            return new Key(this, value);
        }
    }

    public record Key(Type type, int value) {
        public String getName() {
            if (type == Type.MOUSE) return "key.mouse." + (value == 0 ? "left" : value == 1 ? "right" : value + 1);
            return switch (value) {
                case KEY_LEFT -> "key.keyboard.left";
                case KEY_RIGHT -> "key.keyboard.right";
                default -> "key.keyboard." + Character.toLowerCase((char) value);
            };
        }
    }
}
