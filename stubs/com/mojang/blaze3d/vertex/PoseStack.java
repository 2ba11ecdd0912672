// Stand-in for the render pose stack (Minecraft): a stack of 2D affine transforms that GuiGraphics applies to all drawing.
package com.mojang.blaze3d.vertex;

import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<AffineTransform> saved = new ArrayDeque<>();
    private AffineTransform current = new AffineTransform();

    public void pushPose() {
        saved.push(new AffineTransform(current));
    }

    public void popPose() {
        if (saved.isEmpty()) throw new IllegalStateException("popPose without pushPose");
        current = saved.pop();
    }

    /** The z part is ignored: drawing is flat. */
    public void translate(float x, float y, float z) {
        current.translate(x, y);
    }

    public void scale(float x, float y, float z) {
        current.scale(x, y);
    }

    /** A copy of the current transform (GUI units to GUI units). */
    public AffineTransform transform() {
        return new AffineTransform(current);
    }
}
