package com.belnenix.libsmartsensor.ota.util;

import java.io.UnsupportedEncodingException;
import java.util.Formatter;

/**
 * <p>This is a helper class for byte array manipulation.</p>
 *
 */
public final class Arrays {

    /**
     * <p>Disable instantiation.</p>
     */
    private Arrays() {
        super();
    }

    /**
     * <p>Return a copy of the specified byte array in reversed order. If the
     * specified array is <code>null</code> this operation also returns
     * <code>null</code>.</p>
     *
     * @param value The specified value to copy reversed.
     * @return The reversed array or <code>null</code>.
     */
    public static byte[] reverse(byte[] value) {
        if (value == null) {
            return null;
        }
        int j = 0;
        int n = value.length;
        // The array is sized with the full length, and then n is decremented to become the last
        // index. An empty input gives an empty copy because the loop never runs.
        byte[] array = new byte[n--];
        while (n >= 0) {
            // Writes from the end while reading from the start, so {1, 2, 3} becomes {3, 2, 1}.
            // The input array is never changed.
            array[n--] = value[j++];
        }
        return array;
    }


    /**
     * <p>Reverse the items in an array in a specific interval.</p>
     *
     * @param value The specified byte array.
     * @param i Left interval.
     * @param j Right interval.
     * @return The byte array reversed in the specific interval.
     */
    public static byte[] reverse( byte[] value, int i, int j ) {
        // Works in place on the passed array, swapping the inclusive bounds i and j until they
        // meet. The middle element of an odd interval stays put. If i >= j, nothing changes. The
        // same array is returned, not a copy.
        for ( ; i < j; i++, j-- ) {
            byte v = value[j];
            value[j] = value[i];
            value[i] = v;
        }

        return value;
    }

    /**
     * <p>Return <code>true</code> if the specified arrays are equals. This
     * method also considers <code>null</code> arrays as equal values.</p>
     *
     * @param first The array to be tested.
     * @param second Other array to be tested.
     * @return Return <code>true</code> if the specified arrays are equal and
     * otherwise return <code>false</code>.
     */
    public static boolean equals(byte[] first, byte[] second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null || first.length != second.length) {
            return false;
        }
        for (int i = 0; i < first.length; ++i) {
            if (first[i] != second[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * <p>Return a representative string for the specified byte array.</p>
     *
     * @param value The specified byte array.
     * @return A string representation of the byte array.
     */
    public static String bytesToString(byte[] value) {
        if (value == null) {
            return "null";
        }
        if (value.length == 0) {
            return "[]";
        }
        // The capacity covers the widest element, "-128", plus ", ".
        final StringBuilder builder = new StringBuilder(6 * value.length);
        builder.append('[');
        builder.append(value[0]);
        for ( int i = 1; i < value.length; i++ ) {
            builder.append(", ");
            builder.append(value[i]);
        }
        builder.append(']');
        return builder.toString();
    }

    /**
     * <p>Return a string representation of the byte array according to the
     * specified charset name.</p>
     *
     * @param value The specified byte array.
     * @param charsetName The specified charset name.
     * @return A string representation of the byte array according to the
     * specified charset name.
     * @throws UnsupportedEncodingException If the charset is unsupported.
     */
    public static String bytesToString(byte[] value, String charsetName)
            throws UnsupportedEncodingException {
        return new String(value, charsetName);
    }

    /**
     * <p>Return a hexadecimal representation of the specified byte array.</p>
     *
     * @param value The specified byte array.
     * @param delimiter The delimiter to be used between bytes.
     * @return A HEX representation of the specified byte array or an empty
     * string if the specified byte array is null or empty.
     */
    public static String bytesToHexString(byte[] value, String delimiter) {
        if ( value != null && value.length != 0 ) {
            StringBuilder builder = new StringBuilder();
            Formatter formatter = new Formatter(builder);

            // %02X prints a negative byte as its unsigned value, so -1 becomes "FF". Output is
            // always uppercase.
            formatter.format("%02X", value[0]);

            for ( int i = 1; i < value.length; i++ ) {
                // A null or whitespace-only delimiter is dropped entirely, so " " produces no
                // separator.
                if (!Strings.isEmpty(delimiter)) {
                    builder.append(delimiter);
                }
                formatter.format("%02X", value[i]);
            }

            formatter.flush();
            formatter.close();

            return builder.toString();
        } else {
            return "";
        }
    }

    public static byte[] hexToBytes( String hex ) {
        // A single digit is padded, so "f" becomes "0f". Longer odd lengths lose their last digit
        // because of the /2, so "abc" gives just {0xAB}. An empty string gives an empty array.
        if ( hex.length() == 1 ) {
            hex = "0" + hex;
        }

        int length = hex.length()/2;

        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            int index = i * 2;
            int j = Integer.parseInt( hex.substring(index, index + 2), 16);
            // The cast keeps the low 8 bits, so "ff" is stored as -1.
            bytes[i] = (byte)j;
        }

        return bytes;
    }

    public static int bytesToInt(byte[] bytes, int offset) {
        int value;

        // The four bytes from offset are decoded; fewer than four left yields 0. The bytes are read
        // little-endian, so {0x01, 0x02, 0x00, 0x00} gives 0x0201 = 513.
        if ( bytes.length < offset + 4 ) {
            value = 0;
        } else {
            // Each byte is masked with 0xFF so negative bytes do not sign-extend into the higher
            // bits.
            value = (bytes[offset] & 0xFF)| ((bytes[offset + 1] & 0xFF) << 8) | ((bytes[offset + 2] & 0xFF) << 16) | ((bytes[offset + 3] & 0xFF) << 24);
        }
        return value;
    }
}
