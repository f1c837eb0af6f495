/*
 * Converts between Java strings and zero-terminated byte arrays, one byte per character.
 */
package jp.co.belsabex.avm;

public class CString {
    CString() {};
    
    public static byte[] toCString(String text)
    {
        int len = text.length();
        byte[] convtext = new byte[len+1];
        int i;
        for (i = 0; i < len; i++) {
            // The cast keeps only the low 8 bits of each char, so "AB" becomes {65, 66, 0}.
            convtext[i] = (byte)text.charAt(i);
        }
        convtext[i] = (byte)'\0';
        return convtext;
    }
    
    public static String fromCString(byte[] cstr)
    {
        // Drops the last byte as the terminator and decodes the rest with the platform default
        // charset; an empty array gives length -1 and throws.
        return new String(cstr, 0, cstr.length-1);
    }
}
