/*
 * Registers a permissions option hook that answers the max-size key with the static maxSize, so a
 * test can set the player's limit before joining. The test joins with a limit of 5 and checks that
 * the handshake finished with every capability allowed. It then disconnects and checks that the
 * client falls back to 9 and reports the unavailable message.
 */
package dev.misavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.misavik.client.ClientHandshake;
import dev.misavik.client.ClientSelection;
import dev.misavik.net.Capability;
import dev.misavik.server.perm.MisaVikPermissions;

import java.util.Optional;

import me.lucko.fabric.api.permissions.v0.OptionRequestEvent;

import org.junit.jupiter.api.Test;

/** C2: the client's side of the handshake: agreement, the player's limits, and the reset on leave. */
class ClientHandshakeTest {

    /**
     * Read by the hook on each request; null makes the hook return empty, so no limit is given.
     */
    private static String maxSize;

    static {
        TestHost.boot();
        OptionRequestEvent.EVENT.register((source, key) ->
                MisaVikPermissions.OPTION_MAX_SIZE.equals(key) ? Optional.ofNullable(maxSize) : Optional.empty());
    }

    @Test
    void welcomeGivesTheAgreementAndThePlayersLimitsUntilLeaving() {
        maxSize = "5";
        TestHost host = new TestHost(true, true);
        try {
            host.tick(1);
            assertTrue(ClientHandshake.negotiated());
            for (Capability capability : Capability.values()) assertTrue(ClientHandshake.allows(capability));
            assertEquals(5, ClientSelection.maxAxis());

            host.client.disconnect();
            assertFalse(ClientHandshake.negotiated());
            assertEquals(9, ClientSelection.maxAxis());
            assertEquals("This server does not support MisaVik", ClientHandshake.unavailable().getString());
        } finally {
            // Cleared so that, through the static hook, later joins in the same JVM see no limit.
            maxSize = null;
            host.close();
        }
    }
}
