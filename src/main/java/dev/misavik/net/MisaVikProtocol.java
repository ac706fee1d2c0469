package dev.misavik.net;

/**
 * The wire-format facts and the rules for agreeing on them.
 */
public final class MisaVikProtocol {

    /** The oldest dialect this build can still speak. */
    public static final int MIN_VERSION = 2;

    /** The newest dialect this build knows. */
    public static final int MAX_VERSION = 2;

    /** The sentinel for "no version is shared": negotiation failed and the session must not start. */
    public static final int NONE = 0;

    /** The most capability identifiers accepted in one message, bounding what a peer may claim. */
    public static final int MAX_CAPABILITIES = 32;

    /** The longest capability identifier accepted. */
    public static final int MAX_CAPABILITY_LENGTH = 64;

    /** The longest mod-version string accepted. */
    public static final int MAX_VERSION_TEXT_LENGTH = 64;

    /**
     * The section sign that starts legacy Minecraft formatting codes.
     */
    static final char FORMATTING_CODE = '\u00a7';

    private MisaVikProtocol() {
    }

    /**
     * Negotiates a dialect both sides can speak.
     *
     * @param clientMin
     *     The client's own oldest dialect.
     * @param clientMax
     *     The client's own newest dialect.
     * @param serverMin
     *     The server's own oldest dialect.
     * @param serverMax
     *     The server's own newest dialect.
     *
     * @return The highest version both sides speak, or {@link #NONE} when the
     *         two ranges do not overlap.
     */
    public static int negotiate(int clientMin, int clientMax, int serverMin, int serverMax) {
        // A range claiming to end below where it begins, or to run below version
        // one, is not a range -- refuse it wholesale.
        if (clientMin < 1 || serverMin < 1 || clientMin > clientMax || serverMin > serverMax) {
            // Requiring both floors to be at least 1 also means a result can never equal NONE (0).
            return NONE;
        }

        // Client 1..3 with server 2..2 gives min(3, 2) = 2. The floor is max(1, 2) = 2, so 2 is
        // chosen.
        int chosen = Math.min(clientMax, serverMax);

        // The chosen version cannot fall below the higher of the two floors.
        if (chosen < Math.max(clientMin, serverMin)) {
            // Client 3..4 with server 2..2 gives 2, which is below the floor of 3, so this is
            // refused.
            return NONE;
        }

        return chosen;
    }

    /**
     * Whether this build speaks a given version.
     */
    public static boolean speaks(int version) {
        return version >= MIN_VERSION && version <= MAX_VERSION;
    }

    /**
     * Replaces formatting codes, control, surrogate and format characters with
     * {@code '?'}, and cuts the text to {@code maxLength} characters.
     */
    public static String printable(String text, int maxLength) {
        // A negative maxLength would make this capacity negative and throw.
        StringBuilder out = new StringBuilder(Math.min(text.length(), maxLength));
        // Each input char yields exactly one output char, so the cut falls at maxLength input
        // chars. A supplementary character becomes two '?', one per surrogate.
        for (int i = 0; i < text.length() && out.length() < maxLength; i++) {
            char c = text.charAt(i);

            if (c == FORMATTING_CODE || Character.isISOControl(c) || Character.isSurrogate(c)
                    || Character.getType(c) == Character.FORMAT) {
                out.append('?');
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

}
