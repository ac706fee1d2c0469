/*
 * Builds the operator notice about claim checks as a list of text lines, with a rule line at the
 * top and the bottom. The caller passes the registered provider ids and the
 * requireProtectionProvider setting. One of three status sentences is chosen from those two
 * inputs, and the advice to turn the setting on is added only while it is off. The wording around
 * them is fixed.
 */
package dev.misavik.server.protect;

import java.util.ArrayList;
import java.util.List;

/**
 * The claim-protection notice for server operators.
 *
 * <p>MisaVik consults claims only through the Common Protection API; a claim
 * mod without CPA support is not consulted.
 */
public final class ProtectionNotice {
    /**
     * Ninety-six '=' characters, used as the first and the last line of the notice.
     */
    private static final String RULE = "=".repeat(96);

    private ProtectionNotice() {
    }

    /**
     * @param providerIds the CPA providers registered right now
     * @param providerRequired whether {@code requireProtectionProvider} is set
     */
    public static List<String> lines(List<String> providerIds, boolean providerRequired) {
        List<String> lines = new ArrayList<>();
        lines.add(RULE);
        lines.add("CLAIM PROTECTION NOTICE");
        lines.add("MisaVik checks claims for MassBreak and MassPlace only through the Common Protection API (CPA),");
        lines.add("in addition to vanilla spawn protection, the world border and game mode rules.");
        lines.add("A claim or protection mod that does not register a CPA provider is NOT consulted: its claims");
        lines.add("may not stop MassBreak or MassPlace, even where they stop ordinary breaking and placing.");
        // Ids are joined in the order given, and an empty list prints as "none".
        lines.add("CPA providers registered at server start: "
                + (providerIds.isEmpty() ? "none" : String.join(", ", providerIds)));
        lines.add("requireProtectionProvider=" + providerRequired);
        // The case where providers are required but none exist must be tested before the plain
        // empty case. Otherwise a server that refuses every action would be told that no claims
        // are checked.
        if (providerIds.isEmpty() && providerRequired) {
            lines.add("No provider is registered, so MisaVik refuses all its selection actions until one is.");
        } else if (providerIds.isEmpty()) {
            lines.add("No provider is registered, so MisaVik checks no claims at all.");
        } else {
            lines.add("Only claims known to the providers listed above are checked. A listed provider does not");
            lines.add("prove that every claim mod on this server is covered.");
        }
        if (!providerRequired) {
            lines.add("If this server uses claims, set \"requireProtectionProvider\": true in config/misavik.json.");
        }
        lines.add("requireProtectionProvider only refuses MisaVik's actions while no CPA provider is registered;");
        lines.add("it does not make a claim mod without CPA support protect its claims.");
        lines.add("This notice changes nothing by itself. Before players join, check that MassBreak and MassPlace");
        lines.add("are refused inside a claim of every claim mod you use (/misavik limits lists the providers).");
        lines.add(RULE);
        // Returned as an unmodifiable copy, so callers cannot change the notice.
        return List.copyOf(lines);
    }
}
