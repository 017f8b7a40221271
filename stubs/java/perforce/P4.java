/*
 * Stand-in for Perforce's "p4" command-line client and its server, which can't be had here
 * (stubs/bin/p4 runs this class). The server named by -p (or P4PORT) is a local folder: its
 * db.properties holds the change counter, the changes, the file revisions, the clients' roots and
 * what each client has and has opened; archive/ holds the content of every file revision. A client
 * maps the depot path //a/b to <Root>/a/b. Global options: -p, -u, -c (value attached or separate)
 * and -s (tagged output: "info:", "error:", "exit:"). Commands: client -o|-i, change -o|-i|-d N,
 * add [-t type] -c N, edit -c N, revert [-a] [-c N], submit -c N, sync [-f] spec[#rev|@change],
 * changes [-m max] [spec], describe -s N. In a spec "..." matches any path, "*" a name part.
 */
package perforce;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class P4 {

    private File server;
    private final Properties db = new Properties();
    /**
     * Without P4USER or P4CLIENT the user and client default to fixed names here, whereas real p4
     * falls back to the login name and the host name.
     */
    private String user = env("P4USER", "user");
    private String client = env("P4CLIENT", "default");
    private boolean tagged;
    private int exit;

    public static void main(String[] args) throws IOException {
        P4 p4 = new P4();
        p4.run(args);
        System.out.flush();
        System.exit(p4.exit);
    }

    private static String env(String name, String def) {
        String v = System.getenv(name);
        return v == null ? def : v;
    }

    void run(String[] a) throws IOException {
        String port = System.getenv("P4PORT");
        int i = 0;
        for (; i < a.length && a[i].startsWith("-"); i++) {
            if (a[i].equals("-s")) {
                tagged = true;
                continue;
            }
            char o = a[i].charAt(1);
            String v = a[i].length() > 2 ? a[i].substring(2) : a[++i];
            switch (o) {
                case 'p': port = v; break;
                case 'u': user = v; break;
                case 'c': client = v; break;
                default: break; // other global options do not matter here
            }
        }
        // In this stub, P4PORT or -p must name a local folder, while real p4 treats it as the host
        // and port of a server to connect to.
        if (port == null || !new File(port).isDirectory()) {
            error("Perforce client error:\n\tConnect to server failed; check $P4PORT.");
        } else if (i == a.length) {
            error("Missing command.");
        } else {
            server = new File(port);
            File dbFile = new File(server, "db.properties");
            if (dbFile.exists()) {
                try (FileInputStream in = new FileInputStream(dbFile)) {
                    db.load(in);
                }
            }
            command(a[i], Arrays.asList(a).subList(i + 1, a.length));
            try (FileOutputStream out = new FileOutputStream(dbFile)) {
                db.store(out, "p4 stand-in server");
            }
        }
        if (tagged) {
            System.out.println("exit: " + exit);
        }
    }

    private void command(String cmd, List<String> args) throws IOException {
        Map<String, String> opt = new LinkedHashMap<>();
        List<String> files = new ArrayList<>();
        for (int i = 0; i < args.size(); i++) {
            String s = args.get(i);
            if (s.matches("-[cmt]")) {
                opt.put(s, args.get(++i));
            } else if (s.startsWith("-")) {
                opt.put(s, "");
            } else {
                files.add(s);
            }
        }
        String change = opt.get("-c");
        // Any -c value must name a pending change stored here, so "-c default" is refused, unlike
        // real p4, which accepts default as the default changelist.
        if (change != null && !"pending".equals(db.getProperty("c." + change + ".status"))) {
            error("Change " + change + " unknown.");
            return;
        }
        switch (cmd) {
            case "client": client(opt); break;
            case "change": change(opt, files); break;
            case "add": add(files, change == null ? "default" : change, opt.getOrDefault("-t", "text")); break;
            case "edit": edit(files, change == null ? "default" : change); break;
            case "revert": revert(files, change, opt.containsKey("-a")); break;
            case "submit": submit(change); break;
            case "sync": sync(files, opt.containsKey("-f")); break;
            case "changes": changes(files, Integer.parseInt(opt.getOrDefault("-m", "1000000"))); break;
            // The -s option is parsed but ignored, because this stub never prints diffs; real p4
            // describe shows them when -s is not given.
            case "describe": describe(files.get(0)); break;
            default: error("Unknown command.  Try 'p4 help' for info.");
        }
    }

    private void client(Map<String, String> opt) throws IOException {
        if (opt.containsKey("-i")) {
            Map<String, String> spec = readSpec();
            // Only the Client and Root fields are kept and the View is ignored, so every client
            // maps //a/b to Root/a/b, while real p4 maps files through the client's View lines.
            db.setProperty("client|" + spec.get("Client"), spec.get("Root"));
            info("Client " + spec.get("Client") + " saved.");
        } else {
            info("# A Perforce Client Specification.\n\nClient:\t" + client + "\n\nOwner:\t" + user
                 + "\n\nRoot:\t" + root() + "\n\nView:\n\t//... //" + client + "/...\n");
        }
    }

    private void change(Map<String, String> opt, List<String> args) throws IOException {
        if (opt.containsKey("-o")) {
            info("# A Perforce Change Specification.\n#\n# Change:      The change number.\n\nChange:\tnew\n\n"
                 + "Client:\t" + client + "\n\nUser:\t" + user + "\n\nStatus:\tnew\n\n"
                 + "Description:\n\t<enter description here>\n\nFiles:\n");
        } else if (opt.containsKey("-i")) {
            Map<String, String> spec = readSpec();
            int n = Integer.parseInt(db.getProperty("change", "0")) + 1;
            db.setProperty("change", "" + n);
            db.setProperty("c." + n + ".status", "pending");
            db.setProperty("c." + n + ".user", spec.getOrDefault("User", user));
            db.setProperty("c." + n + ".client", spec.getOrDefault("Client", client));
            db.setProperty("c." + n + ".desc", spec.getOrDefault("Description", ""));
            info("Change " + n + " created.");
        } else if (opt.containsKey("-d")) {
            String n = args.get(0);
            int open = opened(n, null).size();
            if (!"pending".equals(db.getProperty("c." + n + ".status"))) {
                error("Change " + n + " unknown.");
            } else if (open > 0) {
                error("Change " + n + " has " + open + " open file(s) associated with it and can't be deleted.");
            } else {
                for (String k : new String[] {"status", "user", "client", "desc"}) {
                    db.remove("c." + n + "." + k);
                }
                info("Change " + n + " deleted.");
            }
        }
    }

    private void add(List<String> files, String change, String type) {
        for (String f : files) {
            // File arguments are taken only in depot syntax, here and in edit, revert and sync,
            // whereas real p4 also accepts local paths and maps them through the client view.
            if (db.getProperty("head|" + f) != null) {
                error(f + " - can't add existing file");
            } else if (db.getProperty(openKey(f)) != null) {
                info(f + " - currently opened for add");
            } else {
                db.setProperty(openKey(f), change + " add " + type);
                info(f + "#1 - opened for add");
            }
        }
    }

    private void edit(List<String> specs, String change) {
        for (String spec : specs) {
            List<String> files = new ArrayList<>();
            for (String f : depotFiles(spec)) {
                if (db.getProperty(haveKey(f)) != null) {
                    files.add(f);
                }
            }
            if (files.isEmpty()) {
                error(spec + " - file(s) not on client.");
            }
            for (String f : files) {
                if (db.getProperty(openKey(f)) != null) {
                    info(f + " - currently opened for edit");
                } else {
                    db.setProperty(openKey(f), change + " edit");
                    local(f).setWritable(true);
                    info(f + "#" + db.getProperty(haveKey(f)) + " - opened for edit");
                }
            }
        }
    }

    private void revert(List<String> specs, String change, boolean onlyUnchanged) throws IOException {
        List<String> files = opened(change, specs.isEmpty() ? null : specs);
        if (files.isEmpty()) {
            error((specs.isEmpty() ? "" : specs.get(0) + " - ") + "file(s) not opened on this client.");
        }
        for (String f : files) {
            String have = db.getProperty(haveKey(f));
            boolean edit = db.getProperty(openKey(f)).split(" ")[1].equals("edit");
            if (onlyUnchanged && (!edit || !Arrays.equals(read(local(f)), read(archive(f, have))))) {
                continue;
            }
            db.remove(openKey(f));
            if (edit) {
                put(archive(f, have), local(f));
                info(f + "#" + have + " - was edit, reverted");
            } else {
                info(f + "#none - was add, abandoned");
            }
        }
    }

    private void submit(String change) throws IOException {
        // Without -c this stub fails, whereas real p4 submit with no change submits the default
        // changelist after asking for a description.
        if (change == null) {
            error("No change specified.");
            return;
        }
        List<String> files = opened(change, null);
        if (files.isEmpty()) {
            error("No files to submit.");
            return;
        }
        for (String f : files) {
            if (!local(f).isFile()) {
                error("open for read: " + local(f) + ": No such file or directory");
            }
        }
        if (exit != 0) {
            error("Submit aborted -- fix problems then use 'p4 submit -c " + change + "'.");
            return;
        }
        info("Submitting change " + change + ".");
        info("Locking " + files.size() + " files ...");
        StringBuilder list = new StringBuilder();
        for (String f : files) {
            String action = db.getProperty(openKey(f)).split(" ")[1];
            int rev = Integer.parseInt(db.getProperty("head|" + f, "0")) + 1;
            File arch = archive(f, "" + rev);
            arch.getParentFile().mkdirs();
            Files.copy(local(f).toPath(), arch.toPath(), StandardCopyOption.REPLACE_EXISTING);
            db.setProperty("head|" + f, "" + rev);
            db.setProperty("rev|" + f + "#" + rev, change);
            db.setProperty(haveKey(f), "" + rev);
            db.remove(openKey(f));
            local(f).setWritable(false);
            list.append(f).append('#').append(rev).append(' ').append(action).append('\n');
            info(action + " " + f + "#" + rev);
        }
        // The change keeps its number, while real p4 renumbers a pending change on submit when
        // later changes have been created.
        db.setProperty("c." + change + ".status", "submitted");
        db.setProperty("c." + change + ".date", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
        db.setProperty("c." + change + ".files", list.toString());
        info("Change " + change + " submitted.");
    }

    private void sync(List<String> specs, boolean force) throws IOException {
        for (String spec : specs) {
            String[] parts = spec.split("(?=[#@])", 2);
            TreeSet<String> files = new TreeSet<>(depotFiles(parts[0]));
            for (Object k : db.keySet()) {
                String key = (String) k;
                if (key.startsWith("have|" + client + "|") && matches(parts[0], key.substring(client.length() + 6))) {
                    files.add(key.substring(client.length() + 6));
                }
            }
            if (files.isEmpty()) {
                error(spec + " - no such file(s).");
                continue;
            }
            int done = 0;
            for (String f : files) {
                int head = Integer.parseInt(db.getProperty("head|" + f, "0"));
                int want = head;
                if (parts.length > 1 && parts[1].startsWith("#")) {
                    want = Math.min(head, Integer.parseInt(parts[1].substring(1)));
                } else if (parts.length > 1) {
                    int at = Integer.parseInt(parts[1].substring(1));
                    while (want > 0 && Integer.parseInt(db.getProperty("rev|" + f + "#" + want)) > at) {
                        want--;
                    }
                }
                int have = Integer.parseInt(db.getProperty(haveKey(f), "0"));
                if (db.getProperty(openKey(f)) != null) {
                    info(f + " - is opened and not being changed");
                } else if (want != have || force) {
                    File local = local(f);
                    if (want == 0) {
                        local.delete();
                        db.remove(haveKey(f));
                        info(f + "#" + have + " - deleted as " + local);
                    } else {
                        put(archive(f, "" + want), local);
                        db.setProperty(haveKey(f), "" + want);
                        info(f + "#" + want + " - " + (have == 0 ? "added as " : force ? "refreshing " : "updating ") + local);
                    }
                    done++;
                }
            }
            if (done == 0) {
                error(spec + " - file(s) up-to-date.");
            }
        }
    }

    private void changes(List<String> specs, int max) {
        int shown = 0;
        for (int n = Integer.parseInt(db.getProperty("change", "0")); n > 0 && shown < max; n--) {
            // Only submitted changes get a file list, so pending ones are never shown, unlike real
            // p4 changes, which lists them as pending unless filtered by status.
            String files = db.getProperty("c." + n + ".files");
            boolean hit = files != null && specs.isEmpty();
            for (int i = 0; files != null && i < specs.size() && !hit; i++) {
                for (String line : files.split("\n")) {
                    // A #rev or @change suffix on a spec is dropped, so it does not limit the
                    // changes listed the way a revision range does in real p4.
                    hit |= matches(specs.get(i).split("[#@]")[0], line.split("#")[0]);
                }
            }
            if (hit) {
                String desc = db.getProperty("c." + n + ".desc").replace('\n', ' ');
                info("Change " + n + " on " + db.getProperty("c." + n + ".date").split(" ")[0] + " by " + who(n)
                     + " '" + (desc.length() > 31 ? desc.substring(0, 31) : desc) + "'");
                shown++;
            }
        }
    }

    private void describe(String n) {
        String status = db.getProperty("c." + n + ".status");
        if (status == null) {
            error(n + " - no such changelist.");
            return;
        }
        StringBuilder s = new StringBuilder("Change " + n + " by " + who(Integer.parseInt(n)));
        s.append(status.equals("pending") ? " *pending*\n\n" : " on " + db.getProperty("c." + n + ".date") + "\n\n");
        s.append('\t').append(db.getProperty("c." + n + ".desc").replace("\n", "\n\t")).append("\n\nAffected files ...\n\n");
        for (String line : db.getProperty("c." + n + ".files", "").split("\n")) {
            if (line.length() > 0) {
                s.append("... ").append(line).append('\n');
            }
        }
        info(s.toString());
    }

    private String who(int n) {
        return db.getProperty("c." + n + ".user") + "@" + db.getProperty("c." + n + ".client");
    }

    /** Files of this client opened in the given change (any if null) that match one of the specs (any if null). */
    private List<String> opened(String change, List<String> specs) {
        List<String> files = new ArrayList<>();
        String prefix = "open|" + client + "|";
        for (Object k : new TreeSet<>(db.keySet())) {
            String key = (String) k;
            if (key.startsWith(prefix) && (change == null || db.getProperty(key).startsWith(change + " "))) {
                String f = key.substring(prefix.length());
                boolean hit = specs == null;
                for (int i = 0; !hit && i < specs.size(); i++) {
                    hit = matches(specs.get(i), f);
                }
                if (hit) {
                    files.add(f);
                }
            }
        }
        return files;
    }

    /** Depot files (with at least one revision) that the spec names. */
    private List<String> depotFiles(String spec) {
        List<String> files = new ArrayList<>();
        for (Object k : new TreeSet<>(db.keySet())) {
            String key = (String) k;
            if (key.startsWith("head|") && matches(spec, key.substring(5))) {
                files.add(key.substring(5));
            }
        }
        return files;
    }

    private static boolean matches(String spec, String file) {
        StringBuilder re = new StringBuilder();
        for (int i = 0; i < spec.length(); i++) {
            if (spec.startsWith("...", i)) {
                re.append(".*");
                i += 2;
            } else {
                re.append(spec.charAt(i) == '*' ? "[^/]*" : Pattern.quote(spec.substring(i, i + 1)));
            }
        }
        return file.matches(re.toString());
    }

    private String openKey(String f) {
        return "open|" + client + "|" + f;
    }

    private String haveKey(String f) {
        return "have|" + client + "|" + f;
    }

    private String root() {
        // A client never saved with client -i still works here, rooted at the current folder,
        // whereas real p4 reports such a client as unknown.
        return db.getProperty("client|" + client, System.getProperty("user.dir"));
    }

    private File local(String depotFile) {
        return new File(root() + depotFile.substring(1));
    }

    private File archive(String depotFile, String rev) {
        return new File(server, "archive" + depotFile.substring(1) + ",v/" + rev);
    }

    /** Writes a revision to the client, read-only as Perforce leaves files not opened. */
    private static void put(File from, File to) throws IOException {
        to.getParentFile().mkdirs();
        to.setWritable(true);
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        to.setWritable(false);
    }

    private static byte[] read(File f) throws IOException {
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    /** Reads a form ("Field:\tvalue", continued on tab-indented lines) from standard input. */
    private static Map<String, String> readSpec() throws IOException {
        Map<String, String> spec = new LinkedHashMap<>();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String field = null;
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.startsWith("#") || line.trim().length() == 0) {
                continue;
            }
            if (line.startsWith("\t") || line.startsWith(" ")) {
                String old = spec.get(field);
                spec.put(field, (old == null || old.length() == 0 ? "" : old + "\n") + line.trim());
            } else {
                int colon = line.indexOf(':');
                field = line.substring(0, colon);
                spec.put(field, line.substring(colon + 1).trim());
            }
        }
        return spec;
    }

    private void info(String s) {
        System.out.println(tagged ? "info: " + s : s);
    }

    private void error(String s) {
        exit = 1;
        if (tagged) {
            System.out.println("error: " + s);
        } else {
            System.err.println(s);
        }
    }
}
