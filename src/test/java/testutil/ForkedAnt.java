package testutil;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs Ant on dir/build.xml in a new JVM whose working folder is dir and whose PATH starts with
 * stubs/bin, so that tasks which run outside commands (such as p4) find the stand-ins there; and
 * runs the p4 stand-in itself to set up and look into the Perforce server of a test.
 */
public class ForkedAnt {

    public static final File BIN = new File("stubs/bin").getAbsoluteFile();

    /** Runs Ant with the given arguments (targets, -Dname=value) and returns all it printed. */
    public static String ant(File dir, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "--add-exports", "jdk.jartool/sun.tools.jar=ALL-UNNAMED",
            "-cp", System.getProperty("java.class.path"), "org.apache.tools.ant.Main", "-f", "build.xml"));
        cmd.addAll(Arrays.asList(args));
        String out = exec(dir, null, cmd);
        System.out.println(out);
        return out;
    }

    /** Runs the p4 stand-in in dir with the given standard input (or none) and returns all it printed. */
    public static String p4(File dir, String input, String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(new File(BIN, "p4").getPath());
        cmd.addAll(Arrays.asList(args));
        return exec(dir, input, cmd);
    }

    /** Saves a client of the server folder port (created if needed) with the given root. */
    public static void p4Client(File dir, String port, String client, File root) throws Exception {
        new File(port).mkdirs();
        p4(dir, "Client: " + client + "\nRoot: " + root + "\n", "-p", port, "client", "-i");
    }

    /**
     * Submits files (depot path, content, depot path, content, ...) to the server folder port (created
     * if needed) through a client "setup" rooted at dir/setup, and returns the change number.
     */
    public static String p4Submit(File dir, String port, String... files) throws Exception {
        p4Client(dir, port, "setup", new File(dir, "setup"));
        Matcher m = Pattern.compile("Change (\\d+) created").matcher(
            p4(dir, "Change: new\nDescription: setup\n", "-p", port, "-c", "setup", "change", "-i"));
        m.find();
        for (int i = 0; i < files.length; i += 2) {
            p4(dir, null, "-p", port, "-c", "setup", "sync", files[i]);
            if (p4(dir, null, "-p", port, "-c", "setup", "edit", "-c", m.group(1), files[i]).contains("not on client")) {
                p4(dir, null, "-p", port, "-c", "setup", "add", "-c", m.group(1), files[i]);
            }
            AntRun.write(new File(dir, "setup"), files[i].substring(2), files[i + 1]);
        }
        p4(dir, null, "-p", port, "-c", "setup", "submit", "-c", m.group(1));
        return m.group(1);
    }

    private static String exec(File dir, String input, List<String> cmd) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
        pb.environment().put("PATH", BIN + File.pathSeparator + System.getenv("PATH"));
        pb.environment().put("JAVA_HOME", System.getProperty("java.home"));
        Process p = pb.start();
        try (OutputStream in = p.getOutputStream()) {
            if (input != null) {
                in.write(input.getBytes(StandardCharsets.UTF_8));
            }
        }
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out;
    }
}
