package dev.misavik;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.fabricmc.fabric.api.event.registry.RegistryAttribute;
import net.fabricmc.fabric.api.event.registry.RegistryAttributeHolder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Inspects the synchronised registries, so that the log says before anyone joins which
 * clients the server will refuse at login.
 */
public final class MisaVikCompatibility {

    private MisaVikCompatibility() {
    }

    /**
     * Where compatibility stands, as the built-in registries report it.
     *
     * @param requiredRegistries synchronised, modded registries that are not optional
     * @param optionalRegistries synchronised, modded registries that are optional
     * @param namespaces         every non-Minecraft namespace a synchronised, modded registry
     *                           holds entries for, mapped to the registries doing so
     */
    public record Report(
            List<String> requiredRegistries,
            List<String> optionalRegistries,
            Map<String, Set<String>> namespaces) {

        /** A vanilla client cannot join without at least one mod installed. */
        public boolean refusesVanillaClients() {
            // A single required registry is enough to refuse vanilla clients. Optional registries
            // never count.
            return !requiredRegistries.isEmpty();
        }

        /** The namespaces with entries in at least one required registry. */
        public Set<String> blockingNamespaces() {
            // A sorted set keeps the logged namespaces in a stable order.
            Set<String> blocking = new TreeSet<>();
            namespaces.forEach((namespace, registries) -> {
                // Namespaces found only in optional registries are left out, because they do not
                // block login.
                if (registries.stream().anyMatch(requiredRegistries::contains)) blocking.add(namespace);
            });
            return blocking;
        }

        public String describe() {
            if (!refusesVanillaClients()) {
                // For example, with optional registries [a:x], this reads "... no synchronised
                // registry holds a modded entry that is not optional (optional: [a:x])".
                return "clients without MisaVik can join: no synchronised registry holds a modded entry"
                        + (optionalRegistries.isEmpty() ? "" : " that is not optional (optional: "
                                + optionalRegistries + ")");
            }
            return "Fabric refuses vanilla clients, and Fabric clients without the mods behind "
                    + blockingNamespaces() + ", at login: modded entries in " + requiredRegistries;
        }
    }

    public static Report report() {
        List<String> required = new ArrayList<>();
        List<String> optional = new ArrayList<>();
        Map<String, Set<String>> namespaces = new TreeMap<>();

        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            RegistryAttributeHolder attributes = RegistryAttributeHolder.get(registry);
            // Only registries that are both synchronised and modded are counted. The OPTIONAL
            // attribute decides which list a registry goes into.
            if (!attributes.hasAttribute(RegistryAttribute.SYNCED)
                    || !attributes.hasAttribute(RegistryAttribute.MODDED)) {
                continue;
            }
            String registryId = registry.key().identifier().toString();
            (attributes.hasAttribute(RegistryAttribute.OPTIONAL) ? optional : required).add(registryId);

            for (Identifier id : registry.keySet()) {
                // Each non-Minecraft namespace records every such registry it appears in, optional
                // ones included.
                if (!id.getNamespace().equals("minecraft")) {
                    namespaces.computeIfAbsent(id.getNamespace(), k -> new TreeSet<>()).add(registryId);
                }
            }
        }
        // Both lists are copied, so the report's lists cannot be changed through the builders.
        return new Report(List.copyOf(required), List.copyOf(optional), namespaces);
    }

    /** MisaVik's own entries that a synchronised registry holds, as {@code "<registry> <entry>"}. */
    public static List<String> syncedRegistryEntries() {
        List<String> entries = new ArrayList<>();

        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            // Only SYNCED is checked here, not MODDED, so MisaVik entries in vanilla synchronised
            // registries are reported too.
            if (!RegistryAttributeHolder.get(registry).hasAttribute(RegistryAttribute.SYNCED)) continue;

            for (Identifier id : registry.keySet()) {
                if (id.getNamespace().equals(MisaVik.MOD_ID)) {
                    entries.add(registry.key().identifier() + " " + id);
                }
            }
        }
        return entries;
    }
}
