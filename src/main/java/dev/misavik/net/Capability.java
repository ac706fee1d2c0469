package dev.misavik.net;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The optional behaviours a MisaVik build can agree to serve over the link.
 *
 * <p>An unknown capability name is ignored rather than rejected.
 */
public enum Capability {

    /** Breaking a whole {@link dev.misavik.selection.BlockBox} at once. */
    MASS_BREAK("misavik:mass_break"),

    /** Placing a whole {@link dev.misavik.selection.BlockBox} at once. */
    MASS_PLACE("misavik:mass_place"),

    /** Tool storage. */
    TOOL_STORAGE("misavik:tool_storage");

    private final String id;

    Capability(String id) {
        this.id = id;
    }

    /** The stable identifier sent on the wire. */
    public String id() {
        return this.id;
    }

    /**
     * Parses a list of wire identifiers, dropping anything this build does not
     * recognise.
     */
    public static Set<Capability> parse(Collection<String> ids) {
        // An EnumSet is returned so callers can narrow it in place, as Handshake.granted does with
        // retainAll.
        Set<Capability> known = EnumSet.noneOf(Capability.class);
        // Walking the enum instead of the input drops unknown names and duplicates, and gives enum
        // order rather than input order.
        for (Capability capability : Capability.values()) {
            if (ids.contains(capability.id)) {
                known.add(capability);
            }
        }
        return known;
    }

    /** Renders a set back to the identifiers that go over the wire. */
    public static List<String> ids(Collection<Capability> capabilities) {
        List<String> ids = new ArrayList<>(capabilities.size());
        for (Capability capability : capabilities) {
            ids.add(capability.id);
        }
        return ids;
    }

}
