package net.fabricmc.fabric.api.event.registry;

import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;

/**
 * Stand-in for Fabric API's per-registry attribute set. MODDED is reported once the registry holds an
 * entry outside the minecraft namespace, as Fabric marks it when such an entry is registered.
 */
public final class RegistryAttributeHolder {
    private static final Map<Registry<?>, RegistryAttributeHolder> HOLDERS = new IdentityHashMap<>();

    private final Registry<?> registry;
    private final Set<RegistryAttribute> attributes = EnumSet.noneOf(RegistryAttribute.class);

    private RegistryAttributeHolder(Registry<?> registry) {
        this.registry = registry;
    }

    public static synchronized RegistryAttributeHolder get(Registry<?> registry) {
        return HOLDERS.computeIfAbsent(registry, RegistryAttributeHolder::new);
    }

    public RegistryAttributeHolder addAttribute(RegistryAttribute attribute) {
        attributes.add(attribute);
        return this;
    }

    public boolean hasAttribute(RegistryAttribute attribute) {
        if (attribute == RegistryAttribute.MODDED && !attributes.contains(attribute)
                && registry.keySet().stream().anyMatch(id -> !id.getNamespace().equals("minecraft"))) {
            attributes.add(attribute);
        }
        return attributes.contains(attribute);
    }
}
