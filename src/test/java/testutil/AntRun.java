/*
 * The constructor loads a build file into a fresh Ant Project with two listeners: one copies
 * messages of INFO priority or more urgent into log, and the other prints the same level to the
 * console. Tests first create files with write(), then build a runner with of() or the
 * constructor. They may still adjust project, and then call run() for each target.
 */
package testutil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/** Runs a build file through Ant itself, the way a user's build does, and keeps what it logged. */
public class AntRun {

    public final Project project = new Project();
    /**
     * Filled by the listener below, one message per line, and it keeps growing across every run of
     * this project.
     */
    public final StringBuilder log = new StringBuilder();

    public AntRun(File buildFile) {
        project.setUserProperty("ant.file", buildFile.getAbsolutePath());
        project.addBuildListener(new BuildListener() {
            public void messageLogged(BuildEvent e) {
                // Ant's priorities count up from MSG_ERR at 0 to MSG_DEBUG, so <= MSG_INFO keeps
                // errors, warnings and info and drops verbose and debug output.
                if (e.getPriority() <= Project.MSG_INFO) {
                    log.append(e.getMessage()).append('\n');
                }
            }
            public void buildStarted(BuildEvent e) { }
            public void buildFinished(BuildEvent e) { }
            public void targetStarted(BuildEvent e) { }
            public void targetFinished(BuildEvent e) { }
            public void taskStarted(BuildEvent e) { }
            public void taskFinished(BuildEvent e) { }
        });
        DefaultLogger console = new DefaultLogger();
        console.setOutputPrintStream(System.out);
        console.setErrorPrintStream(System.err);
        console.setMessageOutputLevel(Project.MSG_INFO);
        project.addBuildListener(console);
        // init() loads Ant's built-in task and type definitions, so it must come before the build
        // file that uses echo, fail or taskdef is configured.
        project.init();
        ProjectHelper.configureProject(project, buildFile);
        // Surefire's basedir system property would otherwise win over the build file's folder.
        project.setBasedir(buildFile.getParent());
    }

    /** Writes build.xml with the given body (taskdefs and targets) into dir and loads it. */
    public static AntRun of(File dir, String body) throws IOException {
        File buildFile = write(dir, "build.xml", "<project basedir=\".\">\n" + body + "\n</project>\n");
        return new AntRun(buildFile);
    }

    public AntRun run(String target) {
        // A failing target's BuildException reaches the caller, which is how tests check failures
        // with assertThrows.
        project.executeTarget(target);
        return this;
    }

    public static File write(File dir, String name, String content) throws IOException {
        File f = new File(dir, name);
        // Creating the parent folders lets name be a relative path such as js/a.js; an existing
        // file is overwritten.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    public static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
