// Stand-in for Fabric Loader's Mixin service bootstrap: names the service class.
package net.fabricmc.loader.impl.launch;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public final class MixinServiceKnotBootstrap implements IMixinServiceBootstrap {
    @Override
    public String getName() {
        return "Knot";
    }

    @Override
    public String getServiceClassName() {
        return MixinServiceKnot.class.getName();
    }

    @Override
    public void bootstrap() {
    }
}
