package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** Stand-in for Minecraft's variable-length int: seven bits a byte, high bit set while more follow. */
public final class VarInt {
    private VarInt() {
    }

    public static ByteBuf write(ByteBuf buffer, int value) {
        while ((value & ~0x7F) != 0) {
            buffer.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buffer.writeByte(value);
        return buffer;
    }

    public static int read(ByteBuf buffer) {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = buffer.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    /** A UTF-8 string prefixed by its byte length; longer than {@code maxLength} chars is refused. */
    public static void writeUtf(ByteBuf buffer, String value, int maxLength) {
        // Only the char count is checked, and an IllegalArgumentException is thrown; Minecraft
        // throws EncoderException and also refuses an encoded length over three bytes per allowed
        // char.
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = value.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        write(buffer, bytes.length);
        buffer.writeBytes(bytes);
    }

    public static String readUtf(ByteBuf buffer, int maxLength) {
        int bytes = read(buffer);
        // These failures throw IllegalStateException here, where Minecraft throws
        // DecoderException.
        if (bytes < 0 || bytes > maxLength * 3) {
            throw new IllegalStateException("The received encoded string buffer length is out of range: " + bytes);
        }
        if (bytes > buffer.readableBytes()) {
            throw new IllegalStateException("Not enough bytes in buffer, expected " + bytes + ", but got " + buffer.readableBytes());
        }
        String value = buffer.readCharSequence(bytes, java.nio.charset.StandardCharsets.UTF_8).toString();
        if (value.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        }
        return value;
    }
}
