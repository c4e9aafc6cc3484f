/** Stand-in host's loader part (standing in for FML's mixin loading): names the Mixin service to the library. */
package net.neoforged.fml.loading;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public class MixinHostBootstrap implements IMixinServiceBootstrap {
    @Override
    public String getName() {
        return "StandInHost";
    }

    @Override
    public String getServiceClassName() {
        return MixinHostService.class.getName();
    }

    @Override
    public void bootstrap() {
    }
}
