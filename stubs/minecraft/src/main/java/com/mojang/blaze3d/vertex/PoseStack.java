// Stand-in for Mojang's PoseStack (the game is not served here): the stand-in draws without transforms.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    private final Pose pose = new Pose();

    public Pose last() {
        return pose;
    }

    /**
     * Pose holds no matrices in this stub, unlike the game's.
     */
    public static final class Pose {
    }
}
