package dev.misavik.server;

import dev.misavik.net.Capability;
import dev.misavik.net.Handshake;
import dev.misavik.net.MisaVikPayloads;
import dev.misavik.net.MisaVikProtocol;

import java.util.Comparator;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

/**
 * The negotiation state of one client connection, owned by the server.
 *
 * <p>Capability lookups default to "not negotiated" and agreement must be
 * explicit: a missing answer is never a permission.
 */
public final class ClientSession {

    /**
     * UNKNOWN until a hello arrives.
     */
    public enum State {UNKNOWN, VANILLA, MISAVIK_CLIENT, INCOMPATIBLE}

    private State state;
    private final boolean legacyChannels;
    /**
     * The agreement is non-null only in MISAVIK_CLIENT. describe() dereferences it for that state
     * alone.
     */
    private Handshake.@Nullable Agreement agreement;
    private int clientMinVersion = 0;
    private int clientMaxVersion = 0;
    private boolean malformed;
    private String clientVersion = "";
    private boolean refusalReported;
    private boolean duplicateReported;

    /**
     * @param offersHandshake whether the client offers the handshake; without it
     *                        the session starts as VANILLA
     * @param legacyChannels  whether MisaVik channels without the handshake are
     *                        registered, reported as an outdated MisaVik
     */
    public ClientSession(boolean offersHandshake, boolean legacyChannels) {
        this.state = offersHandshake ? State.UNKNOWN : State.VANILLA;
        this.legacyChannels = legacyChannels;
    }

    public State state() {
        return state;
    }

    public boolean negotiated() {
        return agreement != null;
    }

    public boolean allows(Capability capability) {
        return agreement != null && agreement.allows(capability);
    }

    /**
     * Applies a hello and returns the welcome to answer with, or null when one was
     * already received: the first answer stands.
     */
    public MisaVikPayloads.@Nullable Welcome hello(MisaVikPayloads.Hello hello) {
        // Once a hello has been answered, either way, later hellos are ignored. A VANILLA session
        // still accepts a hello.
        if (state == State.MISAVIK_CLIENT || state == State.INCOMPATIBLE) return null;
        MisaVikPayloads.Welcome welcome = Handshake.answer(hello);
        // The client's range and version are recorded even when refused, so describe() can report
        // why.
        this.malformed = hello.malformed();
        this.clientMinVersion = hello.minVersion();
        this.clientMaxVersion = hello.maxVersion();
        // The mod version is passed through printable with its length limit before it is stored.
        this.clientVersion = MisaVikProtocol.printable(hello.modVersion(),
                MisaVikProtocol.MAX_VERSION_TEXT_LENGTH);
        if (welcome.accepted()) {
            this.agreement = new Handshake.Agreement(welcome.version(),
                    Capability.parse(welcome.capabilities()));
            this.state = State.MISAVIK_CLIENT;
        } else {
            this.state = State.INCOMPATIBLE;
        }
        return welcome;
    }

    /**
     * Whether a vanilla session should be reported; true only the first time. A
     * client that has not answered yet is not a client that refused.
     */
    public boolean firstRefusalToReport() {
        // UNKNOWN is deliberately not reported, because the client may still answer.
        if (state != State.VANILLA || refusalReported) return false;
        refusalReported = true;
        return true;
    }

    /**
     * Whether a duplicate hello was seen for the first time; one report is enough.
     */
    public boolean firstDuplicateToReport() {
        // This is independent of state; only the first call returns true.
        if (duplicateReported) return false;
        duplicateReported = true;
        return true;
    }

    /**
     * A one-line account of the session. The client version is printed as made
     * printable when the hello was applied.
     */
    public String describe() {
        return switch (state) {
            case UNKNOWN -> "UNKNOWN (no hello yet)";
            case VANILLA -> legacyChannels
                    ? "VANILLA (MisaVik channels without handshake: outdated MisaVik)"
                    : "VANILLA";
            case MISAVIK_CLIENT -> "MISAVIK_CLIENT protocol " + agreement.version() + " "
                    + agreement.capabilities().stream()
                    .sorted(Comparator.naturalOrder())
                    .map(Capability::id)
                    .collect(Collectors.joining(", ", "[", "]")) + clientSuffix();
            case INCOMPATIBLE -> malformed
                    ? "INCOMPATIBLE (unreadable hello)"
                    : "INCOMPATIBLE (client protocol " + clientMinVersion + "-" + clientMaxVersion
                    + ", server " + MisaVikProtocol.MIN_VERSION + "-" + MisaVikProtocol.MAX_VERSION + ")"
                    + clientSuffix();
        };
    }

    private String clientSuffix() {
        // An empty version leaves out the suffix entirely.
        return clientVersion.isEmpty() ? "" : " client " + clientVersion;
    }
}
