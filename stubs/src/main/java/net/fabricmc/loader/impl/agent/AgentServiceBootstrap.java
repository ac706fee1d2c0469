// Stand-in for Fabric Loader's mixin service bootstrap: names the agent's service.
package net.fabricmc.loader.impl.agent;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public class AgentServiceBootstrap implements IMixinServiceBootstrap {

    @Override
    public String getName() {
        return "Stand-in agent";
    }

    @Override
    public String getServiceClassName() {
        return AgentMixinService.class.getName();
    }

    @Override
    public void bootstrap() {
    }
}
