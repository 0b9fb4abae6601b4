package com.belnenix.libsmartsensor.ota.util;

import java.nio.charset.Charset;

/**
 * <p>This is a helper class for string manipulation.</p>
 *
 */
public final class Strings {

    /**
     * <p>Disable instantiation.</p>
     */
    private Strings() {
        super();
    }

    /**
     * <p>Return an array of bytes that represents the text encoded in the
     * platform default charset. If the length is positive the result is
     * zero-padded or truncated to that length.</p>
     *
     * @param text The text to convert.
     * @param length The length of the resulting array.
     * @return An array of bytes that represents the text according to the
     * platform default charset.
     */
    public static byte[] stringToBytes(String text, int length) {
        // result in variable sized buffer
        if ( length <= 0 ) {
            // A length of zero or less means no padding or truncation.
            return text.getBytes(Charset.defaultCharset());
        }
        // result size is defined
        byte[] result = new byte[length];
        byte[] buffer = text.getBytes(Charset.defaultCharset());
        // Shorter text leaves the rest of the new array as zeros. Longer text is cut at a byte
        // boundary, which can split a multi-byte character.
        if (buffer.length <= length) {
            System.arraycopy(buffer, 0, result, 0, buffer.length);
        } else {
            System.arraycopy(buffer, 0, result, 0, length);
        }
        return result;
    }

    /**
     * <p>Return an array of bytes that represents the text encoded in the
     * platform default charset.</p>
     *
     * @param text The text to convert.
     * @return An array of bytes that represents the text.
     */
    public static byte[] stringToBytes(String text) {
        return stringToBytes(text, 0);
    }

    /**
     * <p>Return a string by decoding the specified byte array using the
     * platform default charset. Return <code>null</code> if the array is
     * <code>null</code> or empty. It also removes padding.</p>
     *
     * @param data The byte array to decode.
     * @return A string of the specified byte array.
     */
    public static String bytesToString(byte[] data) {
        if (data != null && data.length > 0) {
            // trim() strips all chars up to ' ', including '\0'. This removes the zero padding
            // added by stringToBytes(text, length), and also any surrounding whitespace.
            return (new String (data, Charset.defaultCharset())).trim();
        }
        return null;
    }

    /**
     * <p>Return <code>true</code> if the specified string is null, empty or
     * contains only white space characters.</p>
     *
     * @param text The string to be tested.
     * @return <code>true</code> if the specified string is null, empty or
     * contains only white space characters and <code>false</code> in any other
     * case.
     */
    public static boolean isEmpty(String text) {
        // Because of trim(), a whitespace-only string counts as empty.
        return text == null || text.trim().isEmpty();
    }

}
