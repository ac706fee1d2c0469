package dev.misavik.net;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * The two sides of the handshake, written so the logic can be read without
 * standing up a connection.
 *
 * <p>The client speaks first ({@link #hello}); the server answers ({@link #answer});
 * the client accepts ({@link #accept}). Everything here is pure data in, data out.
 */
public final class Handshake {

    /** Everything this build is able to serve. */
    public static final Set<Capability> LOCAL = Collections.unmodifiableSet(EnumSet.allOf(Capability.class));

    private Handshake() {
    }

    /** What this build announces when the connection opens. */
    public static MisaVikPayloads.Hello hello(String modVersion) {
        // The text goes through printable first because writeUtf throws on a string longer than
        // MAX_VERSION_TEXT_LENGTH. The trailing false marks this hello as well formed.
        return new MisaVikPayloads.Hello(
                MisaVikProtocol.MIN_VERSION,
                MisaVikProtocol.MAX_VERSION,
                Capability.ids(LOCAL),
                MisaVikProtocol.printable(modVersion, MisaVikProtocol.MAX_VERSION_TEXT_LENGTH),
                false
        );
    }

    /**
     * Answers a client's {@link MisaVikPayloads.Hello}: negotiates a version and
     * grants the capabilities both sides understand. Refuses if the hello was
     * malformed or the version ranges do not overlap.
     */
    public static MisaVikPayloads.Welcome answer(MisaVikPayloads.Hello hello) {
        // Checked before negotiating, so a hello that decoded to Hello.unreadable() is refused
        // whatever its version fields hold.
        if (hello.malformed()) {
            return MisaVikPayloads.Welcome.refused();
        }
        int version = MisaVikProtocol.negotiate(
                hello.minVersion(), hello.maxVersion(),
                MisaVikProtocol.MIN_VERSION, MisaVikProtocol.MAX_VERSION
        );
        if (version == MisaVikProtocol.NONE) {
            return MisaVikPayloads.Welcome.refused();
        }
        return new MisaVikPayloads.Welcome(
                true,
                version,
                MisaVikProtocol.MIN_VERSION,
                MisaVikProtocol.MAX_VERSION,
                Capability.ids(granted(hello.capabilities()))
        );
    }

    /**
     * Accepts the server's answer. Returns the agreement, or {@code null} if the
     * server refused or its version is outside anything this build speaks.
     */
    @Nullable
    public static Agreement accept(MisaVikPayloads.Welcome welcome) {
        // The client checks the version itself, since the server's pick is not bound to this
        // build's range. A Welcome whose read failed arrives here as not accepted.
        if (!welcome.accepted() || !MisaVikProtocol.speaks(welcome.version())) {
            return null;
        }
        return new Agreement(welcome.version(), granted(welcome.capabilities()));
    }

    /** Only what this build supports can be granted, whatever the peer claimed. */
    private static Set<Capability> granted(List<String> offered) {
        Set<Capability> granted = Capability.parse(offered);
        // LOCAL holds every constant, so this removes nothing for now. It keeps the grant within
        // LOCAL if LOCAL is ever narrowed.
        granted.retainAll(LOCAL);
        return granted;
    }

    /**
     * The outcome of a completed handshake.
     *
     * @param version
     *     The agreed protocol version.
     * @param capabilities
     *     The behaviours both sides will serve.
     */
    public record Agreement(int version, Set<Capability> capabilities) {

        public Agreement {
            // EnumSet.copyOf throws on an empty collection that is not an EnumSet, hence the
            // separate empty branch. Either way the record keeps its own unmodifiable copy.
            capabilities = capabilities.isEmpty()
                    ? Collections.unmodifiableSet(EnumSet.noneOf(Capability.class))
                    : Collections.unmodifiableSet(EnumSet.copyOf(capabilities));
        }

        /** Whether a gated feature may be used on this connection. */
        public boolean allows(Capability capability) {
            return this.capabilities.contains(capability);
        }

    }

}
