/*
 * Builds XML text by appending tags and escaped values to a caller-supplied StringBuffer; every
 * method is static and writes in call order, so callers pair open and close calls themselves.
 * Element values go through escapeXml, which replaces markup characters with entities and writes
 * every character outside printable ASCII as a numeric reference. The user-info helpers wrap child
 * elements in a "uif" element, and appendOptionalElement writes an indexed element only when a
 * value is given.
 */
package com.sollaren.util;

import java.util.Vector;

/**
 * Static helper methods for formatting XML
 */
public class XmlWriter {
    public static String emptyString = "";

    public static void appendIntElement(StringBuffer i_sb, String i_elem, int i_value) {
        appendStringElement(i_sb, i_elem, String.valueOf(i_value));
    }

    public static void appendLongElement(StringBuffer i_sb, String i_elem, long i_value) {
        appendStringElement(i_sb, i_elem, String.valueOf(i_value));
    }

    public static void appendStringElement(StringBuffer i_sb, String i_elem, String i_text) {
        // The tag name is written as given; only the text is escaped.
        i_sb.append('<').append(i_elem).append('>');
        i_sb.append(escapeXml(i_text));
        i_sb.append('<').append('/').append(i_elem).append('>');
    }

    /**
     * Same as appendStringElement but with a one-character tag name.
     */
    public static void appendCharElement(StringBuffer i_sb, char i_elem, String i_text) {
        i_sb.append('<').append(i_elem).append('>');
        i_sb.append(escapeXml(i_text));
        i_sb.append('<').append('/').append(i_elem).append('>');
    }

    public static void appendCharIntElement(StringBuffer i_sb, char i_elem, int i_value) {
        appendCharElement(i_sb, i_elem, String.valueOf(i_value));
    }

    public static void appendUserId(StringBuffer i_sb, int i_userId) {
        // Writes <uif><uid>n</uid></uif>.
        appendOpenTag(i_sb, "uif");
        appendIntElement(i_sb, "uid", i_userId);
        appendEndTag(i_sb, "uif");
    }

    public static void appendBooleanElement(StringBuffer i_sb, String i_elem, boolean i_value) {
        appendStringElement(i_sb, i_elem, String.valueOf(i_value));
    }

    /**
     * Null writes nothing; otherwise writes <tag i="index"> and the value: String, Integer and
     * StringBuffer values are appended without escaping, and a Vector becomes escaped <v>
     * children.
     */
    public static void appendOptionalElement(StringBuffer i_sb, String i_tag, int i_index, Object i_value) {
        if (i_value == null) {
            return;
        }
        appendOpenTagWithIndex(i_sb, i_tag, i_index);
        int posOfBeginTag = i_sb.length();
        if (i_value instanceof String) {
            i_sb.append((String) i_value);
        } else if (i_value instanceof Integer) {
            i_sb.append(((Integer) i_value).intValue());
        } else if (i_value instanceof StringBuffer) {
            i_sb.append((StringBuffer) i_value);
        } else if (i_value instanceof Vector) {
            appendVector(i_sb, (Vector) i_value);
            appendCloseTag(i_sb, i_tag);
            return;
        }
        // Other value types and empty content add nothing, so the open tag is turned into an
        // empty-element tag, e.g. <t i="3"/>.
        if (i_sb.length() > posOfBeginTag) {
            appendCloseTag(i_sb, i_tag);
        } else {
            //turn the begin tag into an empty-element tag
            i_sb.deleteCharAt(posOfBeginTag - 1).append("/>");
        }
    }

    public static void appendCloseTag(StringBuffer i_sb, String i_tag) {
        i_sb.append("</").append(i_tag).append('>');
    }

    public static void appendOpenTag(StringBuffer i_sb, String i_tag) {
        i_sb.append('<').append(i_tag).append('>');
    }

    public static void appendOpenTagWithIndex(StringBuffer i_sb, String i_tag, int i_index) {
        i_sb.append("<").append(i_tag).append(' ').append("i=\"").append(i_index).append('"').append('>');
    }

    public static void appendEndTag(StringBuffer i_sb, String i_tag) {
        i_sb.append("</").append(i_tag).append('>');
    }

    public static void appendVector(StringBuffer i_sb, Vector i_vector) {
        for (int i = 0; i < i_vector.size(); i++) {
            i_sb.append("<v>");
            // Every element is cast to String; any other type throws ClassCastException.
            i_sb.append(escapeXml((String) i_vector.elementAt(i)));
            i_sb.append("</v>");
        }
    }

    public static String escapeXml(String rawString) {
        return escapeXmlRange(rawString, 0, rawString.length());
    }

    /**
     * Characters outside [beginRange, endRange) are copied unchanged; inside, the five markup
     * characters become entities, e.g. "a<b" gives "a&lt;b".
     */
    public static String escapeXmlRange(String rawString, int beginRange, int endRange) {
        StringBuffer out = new StringBuffer();
        final int rawLen = rawString.length();
        for (int i = 0; i < rawLen; ++i) {
            final char ch = rawString.charAt(i);
            if ((i < beginRange) || (i >= endRange)) {
                out.append(ch);
                continue;
            }
            switch (ch) {
                case '<':
                    out.append("&lt;");
                    break;

                case '>':
                    out.append("&gt;");
                    break;

                case '&':
                    out.append("&amp;");
                    break;

                case '\"':
                    out.append("&quot;");
                    break;

                case '\'':
                    out.append("&apos;");
                    break;

                default:
                    // Printable ASCII stays as is; anything else is written as a decimal
                    // reference, e.g. a tab gives "&#9;" and 233 gives "&#233;".
                    if (ch >= 0x20 && ch < 0x7f) {
                        out.append(ch);
                    } else if (Character.isHighSurrogate(ch) && i + 1 < endRange
                            && Character.isLowSurrogate(rawString.charAt(i + 1))) {
                        // A surrogate pair whose low half lies inside the range is combined into
                        // one code point, e.g. U+1F600 gives "&#128512;"; the extra ++i skips the
                        // low half.
                        out.append("&#").append(Character.toCodePoint(ch, rawString.charAt(++i))).append(';');
                    } else {
                        // Unpaired surrogates and control characters each get their own numeric
                        // reference.
                        out.append("&#").append((int) ch).append(';');
                    }
            }
        }
        return out.toString();
    }

    public static void appendUserNames(StringBuffer i_sb, String i_anm, String i_unm) {
        appendOpenTag(i_sb, "uif");
        appendStringElement(i_sb, "anm", i_anm);
        appendStringElement(i_sb, "unm", i_unm);
        appendEndTag(i_sb, "uif");
    }

    public static void appendPhoneNumber(StringBuffer i_sb, String i_ptn, int i_uid) {
        appendOpenTag(i_sb, "uif");
        appendStringElement(i_sb, "ptn", i_ptn);
        // The uid element is omitted when i_uid is zero or negative.
        if (i_uid > 0) {
            appendIntElement(i_sb, "uid", i_uid);
        }
        appendEndTag(i_sb, "uif");
    }
}
