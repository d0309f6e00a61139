// Part of the stand-in server (stubserver), a replacement for the app's own server written for
// this project: writes small PNG images (the image captcha, a video's cover) with the JDK alone.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class Png {

    /** Digits 0-9 in a 3x5 grid, one row per 3 bits. */
    private static final int[][] DIGITS = {
            {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7},
    };

    private Png() {
    }

    /** A captcha picture of the given digits, with some noise. */
    public static byte[] captcha(String digits, Random random) {
        int scale = 5;
        int w = 24 + digits.length() * 4 * scale;
        int h = 44;
        int[] rgb = new int[w * h];
        java.util.Arrays.fill(rgb, 0xF2F2F2);
        for (int n = 0; n < w * h / 12; n++) {
            rgb[random.nextInt(w * h)] = random.nextInt(0xFFFFFF);
        }
        for (int k = 0; k < digits.length(); k++) {
            int[] glyph = DIGITS[digits.charAt(k) - '0'];
            int color = (random.nextInt(120) << 16) | (random.nextInt(120) << 8) | random.nextInt(120);
            int x0 = 12 + k * 4 * scale;
            int y0 = 4 + random.nextInt(h - 5 * scale - 7);
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 3; col++) {
                    if ((glyph[row] & (4 >> col)) != 0) {
                        fill(rgb, w, x0 + col * scale, y0 + row * scale, scale, scale, color);
                    }
                }
            }
        }
        return encode(w, h, rgb);
    }

    /** A grey cover with a white "play" triangle, for a video whose frames the server can't read. */
    public static byte[] videoCover() {
        int w = 160;
        int h = 120;
        int[] rgb = new int[w * h];
        java.util.Arrays.fill(rgb, 0x505050);
        for (int y = 40; y < 80; y++) {
            int half = 40 - Math.abs(y - 60) * 2;
            fill(rgb, w, 68, y, Math.max(half, 0), 1, 0xFFFFFF);
        }
        return encode(w, h, rgb);
    }

    private static void fill(int[] rgb, int w, int x, int y, int fw, int fh, int color) {
        for (int j = y; j < y + fh; j++) {
            for (int i = x; i < x + fw; i++) {
                if (i >= 0 && i < w && j >= 0 && j < rgb.length / w) {
                    rgb[j * w + i] = color;
                }
            }
        }
    }

    /** PNG bytes of a w x h picture given as 0xRRGGBB pixels, row by row. */
    public static byte[] encode(int w, int h, int[] rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            for (int y = 0; y < h; y++) {
                z.write(0); // no filter
                for (int x = 0; x < w; x++) {
                    int p = rgb[y * w + x];
                    z.write(p >> 16 & 0xFF);
                    z.write(p >> 8 & 0xFF);
                    z.write(p & 0xFF);
                }
            }
            z.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(name);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
