// Stand-in for Blaze3D's RenderPipeline: only its name; the Java2D draw context has a single way to paint sprites.
package com.mojang.blaze3d.pipeline;

public final class RenderPipeline {
    private final String location;

    public RenderPipeline(String location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return "RenderPipeline[" + location + "]";
    }
}
