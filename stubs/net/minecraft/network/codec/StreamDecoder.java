// Stand-in for StreamDecoder (Minecraft): reads a value back from a buffer.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
