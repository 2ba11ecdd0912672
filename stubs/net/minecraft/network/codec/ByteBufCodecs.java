// Stand-in for ByteBufCodecs (Minecraft): the basic codecs, really writing to and reading from a netty ByteBuf.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;

public final class ByteBufCodecs {
    private ByteBufCodecs() {
    }

    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);

    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(ByteBufCodecs::writeVarInt, ByteBufCodecs::readVarInt);

    public static final StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(ByteBufCodecs::writeVarLong, ByteBufCodecs::readVarLong);

    /**
     * The limit here is Integer.MAX_VALUE / 4 characters; Minecraft's STRING_UTF8 allows at most
     * 32767.
     */
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(Integer.MAX_VALUE / 4);

    /** Written as its SNBT text (a STRING_UTF8) and parsed back on decode. */
    public static final StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = StreamCodec.of(
            (buf, tag) -> STRING_UTF8.encode(buf, tag.toString()),
            buf -> {
                // Minecraft's COMPOUND_TAG writes binary NBT rather than SNBT text, so this stub's
                // bytes differ from the real wire format.
                String snbt = STRING_UTF8.decode(buf);
                try {
                    return TagParser.parseTag(snbt);
                } catch (Exception e) {
                    throw new IllegalStateException("Malformed compound tag in buffer: " + e.getMessage(), e);
                }
            });

    /** UTF-8 string with a var-int byte length prefix; longer than maxChars characters is an error. */
    public static StreamCodec<ByteBuf, String> stringUtf8(int maxChars) {
        return StreamCodec.of((buf, s) -> {
            if (s.length() > maxChars) throw new IllegalStateException("String too long (" + s.length() + " > " + maxChars + ")");
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            writeVarInt(buf, bytes.length);
            buf.writeBytes(bytes);
        }, buf -> {
            int len = readVarInt(buf);
            if (len < 0 || len > buf.readableBytes()) throw new IllegalStateException("Bad string length " + len + " (" + buf.readableBytes() + " bytes left)");
            byte[] bytes = new byte[len];
            buf.readBytes(bytes);
            String s = new String(bytes, StandardCharsets.UTF_8);
            if (s.length() > maxChars) throw new IllegalStateException("String too long (" + s.length() + " > " + maxChars + ")");
            return s;
        });
    }

    public static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    public static int readVarInt(ByteBuf buf) {
        int result = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = buf.readByte();
            result |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return result;
        }
        throw new IllegalStateException("VarInt too big");
    }

    public static void writeVarLong(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
    }

    public static long readVarLong(ByteBuf buf) {
        long result = 0;
        for (int shift = 0; shift < 70; shift += 7) {
            byte b = buf.readByte();
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return result;
        }
        throw new IllegalStateException("VarLong too big");
    }
}
