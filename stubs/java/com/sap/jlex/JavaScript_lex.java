/*
 * Stand-in for SAP's com.sap.jlex.JavaScript_lex (a JLex-made JavaScript scanner), which can't be
 * had. Only what Debeauty calls: debeauty, which compacts JavaScript for real. String, template and
 * regular-expression literals and block comments are copied unchanged; line breaks are kept.
 */
package com.sap.jlex;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public class JavaScript_lex {

    /**
     * Copies in to out, dropping line comments, blank lines and needless white space as asked.
     * Returns the milliseconds it took.
     */
    public static long debeauty(Reader in, Writer out, boolean skipLineComments, boolean skipBlankLines,
            boolean skipWhiteSpaces) throws IOException {
        long start = System.currentTimeMillis();
        StringBuffer src = new StringBuffer();
        char[] buf = new char[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            src.append(buf, 0, n);
        }
        StringBuffer line = new StringBuffer();
        boolean space = false;    // white space seen since the last token on this line
        char last = '\n';         // last significant character written
        int len = src.length();
        for (int i = 0; i < len; i++) {
            char c = src.charAt(i);
            char next = i + 1 < len ? src.charAt(i + 1) : '\0';
            if (c == '\r' || c == '\n') {
                if (c == '\r' && next == '\n') {
                    i++;
                }
                String text = skipWhiteSpaces ? line.toString().trim() : line.toString();
                if (!(skipBlankLines && text.trim().length() == 0)) {
                    out.write(text);
                    out.write('\n');
                }
                line.setLength(0);
                space = false;
                continue;
            }
            if (c == ' ' || c == '\t' || c == '\f') {
                if (skipWhiteSpaces) {
                    space = true;
                } else {
                    line.append(c);
                }
                continue;
            }
            int end = i + 1;
            if (c == '/' && next == '/') {
                if (skipLineComments) {
                    while (i + 1 < len && src.charAt(i + 1) != '\n' && src.charAt(i + 1) != '\r') {
                        i++;
                    }
                    continue;
                }
                end = len;
                for (int j = i; j < len; j++) {
                    if (src.charAt(j) == '\n' || src.charAt(j) == '\r') {
                        end = j;
                        break;
                    }
                }
            } else if (c == '/' && next == '*') {
                int close = src.indexOf("*/", i + 2);
                end = close < 0 ? len : close + 2;
            } else if (c == '"' || c == '\'' || c == '`' || (c == '/' && regexMayStart(last, line))) {
                end = literalEnd(src, i, c);
            }
            if (space && needsSpace(last, c)) {
                line.append(' ');
            }
            space = false;
            line.append(src.substring(i, end));
            last = src.charAt(end - 1);
            i = end - 1;
        }
        String text = skipWhiteSpaces ? line.toString().trim() : line.toString();
        if (!(skipBlankLines && text.trim().length() == 0)) {
            out.write(text);
        }
        out.flush();
        return System.currentTimeMillis() - start;
    }

    /** A '/' starts a regular expression after an operator, a bracket or a keyword like return. */
    private static boolean regexMayStart(char last, StringBuffer line) {
        if (Character.isJavaIdentifierPart(last)) {
            String s = line.toString();
            int k = s.length();
            while (k > 0 && Character.isJavaIdentifierPart(s.charAt(k - 1))) {
                k--;
            }
            String word = s.substring(k);
            return word.equals("return") || word.equals("typeof") || word.equals("in") || word.equals("case");
        }
        return last != ')' && last != ']' && last != '}';
    }

    /** Index after the literal opened by quote at start (escapes honoured, classes in regexps). */
    private static int literalEnd(StringBuffer src, int start, char quote) {
        boolean inClass = false;
        for (int j = start + 1; j < src.length(); j++) {
            char c = src.charAt(j);
            if (c == '\\') {
                j++;
            } else if (quote == '/' && c == '[') {
                inClass = true;
            } else if (quote == '/' && c == ']') {
                inClass = false;
            } else if (c == quote && !inClass) {
                return j + 1;
            } else if ((c == '\n' || c == '\r') && quote != '`') {
                return j;
            }
        }
        return src.length();
    }

    /** One space stays only where dropping it would join two tokens into one. */
    private static boolean needsSpace(char a, char b) {
        return (Character.isJavaIdentifierPart(a) && Character.isJavaIdentifierPart(b))
            || ((a == '+' || a == '-') && a == b)
            || (a == '/' && b == '/');
    }
}
