/*
 * Converts between bytes and standard Base64 text built on the 64-character alphabet in MAP.
 * decode takes a count of leading input bytes and skips whitespace. It strips trailing whitespace
 * and '=' padding, packs every four 6-bit values into three bytes, then emits the partial last
 * group that the padding count implies. Any other character makes it return null. encode walks the
 * input in 3-byte groups, writes '\n' after every 76 output characters, pads the last group with
 * '=' and builds a String in the caller's charset.
 */
package com.garridex.xiaoshi.security;

import java.io.UnsupportedEncodingException;

public final class Base64
{

    /**
     * The index into MAP is the 6-bit value: 0 to 25 are A to Z, 26 to 51 a to z, 52 to 61 digits,
     * 62 '+' and 63 '/'. decode inverts this with character ranges instead of searching MAP.
     */
    private static final byte[] MAP = new byte[]{
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
            'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm',
            'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z',
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/'
    };


    /**
     * Decodes the specified Base64 byte array; returns null on an invalid character.
     *
     * @param in The byte array (not null)
     */
    public static byte[] decode(byte[] in)
    {
        // Decodes the whole array.
        return decode(in, in.length);
    }

    /**
     * iOff is the number of leading bytes to decode, not a start offset; fewer than 4 bytes gives
     * an empty array without looking at the content.
     */
    public static byte[] decode(byte[] in, int iOff)
    {

        // Upper-bound estimate: 8 input characters give room for 6 bytes. Whitespace and padding
        // also count toward iOff, so the estimate can exceed what is written, which is why the
        // result is trimmed at the end.
        int outLength = iOff / 4 * 3;
        byte[] out;
        if (outLength == 0) {

            out = new byte[0];

        } else {

            out = new byte[outLength];

            int outIndex = 0;
            // Counts the trailing '=' characters, which decides how many bytes the final partial
            // group yields. For example "QQ==" leaves iOff at 2 with eqNum 2.
            int eqNum = 0;

            // trailing whitespace and '=' padding are cut off from the data to decode
            for (; in[iOff - 1] == '\n' || in[iOff - 1] == '\r' || in[iOff - 1] == ' ' || in[iOff - 1] == '\t' || in[iOff - 1] == '='; iOff--) {


                if (in[iOff - 1] == '=') {

                    eqNum += 1;

                }

            }


            // intBuffer gathers 6-bit values; count counts only non-whitespace characters, so
            // every fourth one completes a 24-bit group.
            int intBuffer = 0;
            int count = 0;
            for (int i = 0; i < iOff; i++) {

                // whitespace is skipped
                if (in[i] != '\n' && in[i] != '\r' && in[i] != ' ' && in[i] != '\t') {


                    int value;

                    if ((in[i] >= 'A') && (in[i] <= 'Z')) {

                        value = in[i] - 'A';

                    } else if ((in[i] >= 'a') && (in[i] <= 'z')) {

                        // Subtracting ('a' - 26) maps 'a' to 26 and 'z' to 51.
                        value = in[i] - ('a' - 26);

                    } else if ((in[i] >= '0') && (in[i] <= '9')) {


                        // Maps '0' to 52 and '9' to 61.
                        value = in[i] - ('0' - 52);

                    } else if (in[i] == '+') {

                        value = 62;

                    } else if (in[i] == '/') {

                        value = 63;

                    } else {

                        return null;

                    }

                    // Each character shifts in 6 bits; after the fourth, the low 24 bits hold
                    // three bytes, written high byte first, and the buffer is reset for the next
                    // group.
                    intBuffer = (intBuffer << 6) | (byte) value;
                    if (count % 4 == 3) {


                        out[outIndex++] = (byte) ((intBuffer & 0xff0000) >> 16);
                        out[outIndex++] = (byte) ((intBuffer & 0xff00) >> 8);
                        out[outIndex++] = (byte) (intBuffer & 0xff);
                        intBuffer = 0x00000000;

                    }

                    count++;

                }

            }

            // Shifting by 6 per missing character lines the leftover bits up as a full group. For
            // "QQ==" the buffer holds 16,16 = 0x410 and a 12-bit shift gives 0x410000, whose top
            // byte 0x41 is the single output byte.
            if (eqNum > 0) {

                intBuffer <<= 6 * eqNum;

                out[outIndex++] = (byte) ((intBuffer & 0xff0000) >> 16);

                // One '=' means three characters carry two bytes; two '=' means two characters
                // carry one byte.
                if (eqNum == 1) {

                    out[outIndex++] = (byte) ((intBuffer & 0xff00) >> 8);

                }

            }

            // Copies into an exact-length array because the estimate may exceed the bytes written.
            byte[] temp = new byte[outIndex];
            System.arraycopy(out, 0, temp, 0, outIndex);
            out = temp;

        }

        return out;


    }

    /**
     * Translates the specified binary into Base64 string.
     *
     * @throws NullPointerException if <code>binaryData</code> is null.
     */
    public static String encode(byte[] binaryData, String charset)
            throws UnsupportedEncodingException
    {
        if (binaryData == null) {
            throw new NullPointerException();
        }
        /**
         新建byte数组来存储，长度为编码后的长度=原长*4/3 + 换行字符数=（编码后的长度/每行76个编码）每行一个换行字符 + 尾部预留3位
         */
        int encodedDataLengthNoCRLF = (binaryData.length * 4) / 3;   // encoded padded data
        // For 10 input bytes: 40/3 = 13, plus 0 line breaks, plus 3 gives 16, exactly three full
        // groups plus one padded group.
        int encodedDataLength = encodedDataLengthNoCRLF
                + ((encodedDataLengthNoCRLF / 76) + 3);
        byte[] encodedData = new byte[encodedDataLength];

        int encodedIndex = 0;
        int binaryIndex = 0;
        int lineSize = 0;
        int lastBinaryIndex = 0;

        //循环编码 直到只剩下尾部不足3位的部分
        for (
                lastBinaryIndex = binaryData.length - (binaryData.length % 3);
                binaryIndex < lastBinaryIndex;
                binaryIndex += 3
                ) {

            // 每3个字节转换为4个6位的值
            // 先取第一个字节的高6位 再取其剩余2位加上第二个字节的高4位 再取第二个字节低4位加上第三个字节的高2位 最后取第三个字节剩余的低6位
            int b1 = (binaryData[binaryIndex] & 0xff) >> 2;
            // Example: "Man" (0x4D 0x61 0x6E) splits into 19, 22, 5, 46, which MAP turns into
            // "TWFu".
            int b2 = ((binaryData[binaryIndex] & 0x03) << 4)
                    | ((binaryData[binaryIndex + 1] & 0xff) >> 4);
            int b3 = ((binaryData[binaryIndex + 1] & 0x0f) << 2)
                    | ((binaryData[binaryIndex + 2] & 0xff) >> 6);
            int b4 = binaryData[binaryIndex + 2] & 0x3f;

            // 对应的值再从MAP找出对应的编码存储到新数组
            encodedData[encodedIndex++] = MAP[b1];
            encodedData[encodedIndex++] = MAP[b2];
            encodedData[encodedIndex++] = MAP[b3];
            encodedData[encodedIndex++] = MAP[b4];

            // lineSize grows by 4, and 76 is a multiple of 4, so the equality test is reached
            // exactly. A 57-byte input therefore ends with '\n'.
            lineSize += 4;
            // insert newLine chars after each 76
            if (lineSize == 76) {

                lineSize = 0;
                encodedData[encodedIndex++] = '\n';

            }

        }

        // True when 1 or 2 bytes are left over after the full groups.
        if (binaryData.length > binaryIndex) {

            // only one byte or  only 2 byte should add two = fill
            //因为编码3个字节会编码成4个字节 所以如果只有一个字节或者两个字节则需要用=补齐4位 所以下面的取模只是为了补齐=
            switch (binaryData.length % 3) {
            case 2: {

                // Two leftover bytes fill 16 bits; the third character carries the last 4 bits
                // shifted up with two zero bits, and one '=' completes the group.
                int i1 = (binaryData[binaryIndex] & 0xff) >> 2;
                int i2 = ((binaryData[binaryIndex] & 0x03) << 4) | ((binaryData[binaryIndex + 1] & 0xff) >> 4);
                int i3 = ((binaryData[binaryIndex + 1] & 0x0f) << 2);
                encodedData[encodedIndex++] = MAP[i1];
                encodedData[encodedIndex++] = MAP[i2];
                encodedData[encodedIndex++] = MAP[i3];
                encodedData[encodedIndex++] = (byte) '=';

                break;

            }

            case 1: {

                // One leftover byte fills two characters, the second carrying its low 2 bits
                // followed by four zero bits, and two '=' complete the group.
                int i1 = (binaryData[binaryIndex] & 0xff) >> 2;
                int i2 = ((binaryData[binaryIndex]) & 0x03) << 4;
                encodedData[encodedIndex++] = MAP[i1];
                encodedData[encodedIndex++] = MAP[i2];
                encodedData[encodedIndex++] = (byte) '=';
                encodedData[encodedIndex++] = (byte) '=';
                break;

            }

            }

        }

        // Only the filled prefix becomes the String; an unsupported charset name throws
        // UnsupportedEncodingException.
        return new String(encodedData, 0, encodedIndex, charset);

    }
}
