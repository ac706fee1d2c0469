package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.Objects;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

/**
 * Stand-in for Minecraft's translated text: a key looked up in {@link Language} (the key itself when missing),
 * with {@code %s} and {@code %1$s} replaced by the arguments.
 */
public final class TranslatableContents implements ComponentContents {
    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public String resolve() {
        String format = Language.getInstance().getOrDefault(key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c != '%' || i + 1 >= format.length()) {
                out.append(c);
                continue;
            }
            char after = format.charAt(i + 1);
            int dollar = format.indexOf("$s", i);
            if (after == '%') {
                out.append('%');
                i++;
            } else if (after == 's') {
                out.append(arg(next++));
                i++;
            } else if (Character.isDigit(after) && dollar > i && format.substring(i + 1, dollar).chars().allMatch(Character::isDigit)) {
                out.append(arg(Integer.parseInt(format.substring(i + 1, dollar)) - 1));
                i = dollar + 1;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private String arg(int index) {
        // An index with no argument gives empty text here; in Minecraft it is a format error and
        // the untranslated format string is shown instead.
        if (index < 0 || index >= args.length) {
            return "";
        }
        return args[index] instanceof Component component ? component.getString() : String.valueOf(args[index]);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TranslatableContents other && key.equals(other.key) && Arrays.equals(args, other.args);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, Arrays.hashCode(args));
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
