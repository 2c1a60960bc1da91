/*
 * Escapes the five XML special characters in message text, leaving every other character
 * unchanged; null returns null.
 */
package messaging.client.core.encoding;

/**
 * Encodes message text for the messaging protocol (XML special characters escaped).
 */
public final class EncodingUtils {

    private EncodingUtils() {
    }

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        // Capacity starts at the input length and escapes only grow the output, e.g. "a<b" becomes
        // "a&lt;b", six characters from three.
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                // In a single pass an appended entity is never read again, so "&" becomes "&amp;"
                // once, not "&amp;amp;".
                case '&':
                    out.append("&amp;");
                    break;
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                case '\'':
                    out.append("&apos;");
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }
}
