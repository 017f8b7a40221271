/*
 * Stand-in for perfect_hash.GGPerf, a Java port of GNU gperf that can't be had. Only the command
 * line the GGPerf task gives: "-java -printstructure spec output". The spec is gperf's: declarations
 * (a %{ ... %} block is copied to the top of the output), %%, one keyword a line (text before a
 * comma), then an optional %% and trailer (left out). The output is a Java class named after the file
 * whose static lookup(String) gives a keyword's index, or -1; -printstructure prints the table.
 */
package perfect_hash;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class GGPerf {

    public static void main(String[] args) throws IOException {
        boolean java = false;
        boolean print = false;
        List files = new ArrayList();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-java")) {
                java = true;
            } else if (args[i].equals("-printstructure")) {
                print = true;
            } else {
                files.add(args[i]);
            }
        }
        if (!java || files.size() != 2) {
            System.err.println("usage: GGPerf -java [-printstructure] specfile outputfile");
            System.exit(1);
        }
        StringBuffer head = new StringBuffer();
        List keywords = new ArrayList();
        int section = 0;
        boolean inCode = false;
        BufferedReader in = new BufferedReader(new FileReader((String) files.get(0)));
        for (String line; (line = in.readLine()) != null;) {
            if (line.trim().equals("%%")) {
                section++;
            } else if (section == 0 && line.trim().equals("%{")) {
                inCode = true;
            } else if (section == 0 && line.trim().equals("%}")) {
                inCode = false;
            } else if (section == 0 && inCode) {
                head.append(line).append('\n');
            } else if (section == 1 && line.trim().length() > 0 && !line.startsWith("#")) {
                String word = line.split(",")[0].trim();
                if (keywords.contains(word)) {
                    System.err.println("GGPerf: duplicate keyword " + word);
                    System.exit(1);
                }
                keywords.add(word);
            }
        }
        in.close();
        if (keywords.isEmpty()) {
            System.err.println("GGPerf: no keywords in " + files.get(0));
            System.exit(1);
        }
        // A table twice the keyword count, open addressing on String.hashCode.
        String[] table = new String[keywords.size() * 2];
        int[] index = new int[table.length];
        for (int k = 0; k < keywords.size(); k++) {
            String word = (String) keywords.get(k);
            int h = (word.hashCode() & 0x7fffffff) % table.length;
            while (table[h] != null) {
                h = (h + 1) % table.length;
            }
            table[h] = word;
            index[h] = k;
        }
        File out = new File((String) files.get(1));
        String name = out.getName().replaceFirst("\\.java$", "");
        PrintWriter w = new PrintWriter(new FileWriter(out));
        w.print(head);
        w.println("public class " + name + " {");
        w.print("    private static final String[] TABLE = {");
        for (int h = 0; h < table.length; h++) {
            w.print((h > 0 ? ", " : "") + (table[h] == null ? "null" : "\"" + table[h] + "\""));
        }
        w.println("};");
        w.print("    private static final int[] INDEX = {");
        for (int h = 0; h < index.length; h++) {
            w.print((h > 0 ? ", " : "") + index[h]);
        }
        w.println("};");
        w.println("    /** The keyword's number in the spec, or -1 for any other word. */");
        w.println("    public static int lookup(String word) {");
        w.println("        for (int h = (word.hashCode() & 0x7fffffff) % TABLE.length; TABLE[h] != null;"
            + " h = (h + 1) % TABLE.length) {");
        w.println("            if (TABLE[h].equals(word)) {");
        w.println("                return INDEX[h];");
        w.println("            }");
        w.println("        }");
        w.println("        return -1;");
        w.println("    }");
        w.println("}");
        w.close();
        if (print) {
            for (int h = 0; h < table.length; h++) {
                if (table[h] != null) {
                    System.out.println(h + ": " + table[h] + " -> " + index[h]);
                }
            }
        }
    }
}
