/*
 * Stand-in for the office server, written from the app's calls (WebServices, FMPDatabase): the
 * app's office server cannot be had, so this small program on the JDK alone takes its place.
 * This file: a tiny JSON reader and writer (the JDK has none). Objects are LinkedHashMaps (keys
 * keep their order), arrays Lists, numbers Num (the text as written, so 24.0 stays 24.0),
 * strings, booleans and null.
 */
package officeserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

    /** A JSON number, kept as the text it was written with. */
    static final class Num {
        final String text;

        Num(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Num && ((Num) other).text.equals(text);
        }

        @Override
        public int hashCode() {
            return text.hashCode();
        }
    }

    private Json() {
    }

    // ---------------------------------------------------------------- reading

    static Object parse(String text) {
        Reader reader = new Reader(text);
        reader.space();
        Object value = reader.value();
        reader.space();
        if (reader.at < text.length()) {
            throw reader.error("text after the value");
        }
        return value;
    }

    private static final class Reader {
        final String text;
        int at;

        Reader(String text) {
            this.text = text;
        }

        IllegalArgumentException error(String what) {
            int line = 1;
            for (int i = 0; i < at && i < text.length(); i++) {
                if (text.charAt(i) == '\n') {
                    line++;
                }
            }
            return new IllegalArgumentException("JSON: " + what + " at line " + line);
        }

        void space() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
                at++;
            }
        }

        char next() {
            if (at >= text.length()) {
                throw error("unexpected end");
            }
            return text.charAt(at);
        }

        void expect(String word) {
            if (!text.startsWith(word, at)) {
                throw error("expected " + word);
            }
            at += word.length();
        }

        Object value() {
            char c = next();
            switch (c) {
                case '{': {
                    at++;
                    Map<String, Object> map = new LinkedHashMap<String, Object>();
                    space();
                    if (next() == '}') {
                        at++;
                        return map;
                    }
                    while (true) {
                        space();
                        if (next() != '"') {
                            throw error("expected a name");
                        }
                        String name = string();
                        space();
                        expect(":");
                        space();
                        map.put(name, value());
                        space();
                        if (next() == ',') {
                            at++;
                        } else {
                            expect("}");
                            return map;
                        }
                    }
                }
                case '[': {
                    at++;
                    List<Object> list = new ArrayList<Object>();
                    space();
                    if (next() == ']') {
                        at++;
                        return list;
                    }
                    while (true) {
                        space();
                        list.add(value());
                        space();
                        if (next() == ',') {
                            at++;
                        } else {
                            expect("]");
                            return list;
                        }
                    }
                }
                case '"':
                    return string();
                case 't':
                    expect("true");
                    return Boolean.TRUE;
                case 'f':
                    expect("false");
                    return Boolean.FALSE;
                case 'n':
                    expect("null");
                    return null;
                default:
                    return number();
            }
        }

        String string() {
            at++;
            StringBuilder out = new StringBuilder();
            while (true) {
                char c = next();
                at++;
                if (c == '"') {
                    return out.toString();
                }
                if (c != '\\') {
                    // This stub keeps characters below U+0020 in a string as they stand, while the
                    // JSON standard requires them to be escaped.
                    out.append(c);
                    continue;
                }
                char e = next();
                at++;
                switch (e) {
                    case 'n': out.append('\n'); break;
                    case 't': out.append('\t'); break;
                    case 'r': out.append('\r'); break;
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'u':
                        if (at + 4 > text.length()) {
                            throw error("bad \\u escape");
                        }
                        out.append((char) Integer.parseInt(text.substring(at, at + 4), 16));
                        at += 4;
                        break;
                    // In this stub any other escaped character stands for itself, so \x gives x,
                    // while the JSON standard allows only " \ / b f n r t u after a backslash.
                    default: out.append(e);
                }
            }
        }

        Num number() {
            int start = at;
            if (at < text.length() && text.charAt(at) == '-') {
                at++;
            }
            // The run of digits, '.', 'e', 'E', '+' and '-' is kept whenever Double.parseDouble
            // accepts it, so this stub reads text such as 01, 1., .5 or +1 as a number, while the
            // JSON standard allows none of these forms.
            while (at < text.length() && "0123456789.eE+-".indexOf(text.charAt(at)) >= 0) {
                at++;
            }
            String number = text.substring(start, at);
            try {
                Double.parseDouble(number);
            } catch (NumberFormatException e) {
                at = start;
                throw error("unexpected character '" + (start < text.length() ? text.charAt(start) : ' ') + "'");
            }
            return new Num(number);
        }
    }

    // ---------------------------------------------------------------- writing

    /** Compact text, as sent on the wire. */
    static String write(Object value) {
        StringBuilder out = new StringBuilder();
        write(out, value, false);
        return out.toString();
    }

    /**
     * Readable text for the data files: objects one member a line, except that an object inside
     * an array whose members are all plain values stays on one line, as does every array of plain
     * values (so a table keeps one row a line).
     */
    static String pretty(Object value) {
        StringBuilder out = new StringBuilder();
        pretty(out, value, 0, false);
        return out.append('\n').toString();
    }

    private static boolean plain(Object value) {
        return !(value instanceof Map) && !(value instanceof List);
    }

    private static boolean flat(Object value, boolean inArray) {
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                if (!plain(item)) {
                    return false;
                }
            }
            return true;
        }
        if (value instanceof Map) {
            if (!inArray && !((Map<?, ?>) value).isEmpty()) {
                return false;
            }
            for (Object item : ((Map<?, ?>) value).values()) {
                if (!plain(item) && !flat(item, false)) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    private static void pretty(StringBuilder out, Object value, int indent, boolean inArray) {
        if (flat(value, inArray)) {
            write(out, value, true);
            return;
        }
        String inner = "  ".repeat(indent + 1);
        if (value instanceof Map) {
            out.append("{\n");
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(first ? "" : ",\n").append(inner);
                quote(out, entry.getKey().toString());
                out.append(": ");
                pretty(out, entry.getValue(), indent + 1, false);
                first = false;
            }
            out.append('\n').append("  ".repeat(indent)).append('}');
        } else {
            out.append("[\n");
            boolean first = true;
            for (Object item : (List<?>) value) {
                out.append(first ? "" : ",\n").append(inner);
                pretty(out, item, indent + 1, true);
                first = false;
            }
            out.append('\n').append("  ".repeat(indent)).append(']');
        }
    }

    private static void write(StringBuilder out, Object value, boolean spaced) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof String) {
            quote(out, (String) value);
        } else if (value instanceof Map) {
            out.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(first ? "" : spaced ? ", " : ",");
                quote(out, entry.getKey().toString());
                out.append(spaced ? ": " : ":");
                write(out, entry.getValue(), spaced);
                first = false;
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            boolean first = true;
            for (Object item : (List<?>) value) {
                out.append(first ? "" : spaced ? ", " : ",");
                write(out, item, spaced);
                first = false;
            }
            out.append(']');
        } else {
            // Boolean, Num, and Integer/Long counters.
            out.append(value.toString());
        }
    }

    private static void quote(StringBuilder out, String text) {
        out.append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        out.append('"');
    }
}
