/*
 * Drives the copyx task through Ant with a copy list file found by a fileset and checks its
 * per-run counts and its error messages. The first test runs the same build three times against
 * one output folder, so each run sees the files the earlier runs left behind. The second writes
 * one bad list per folder and expects each run to fail with a given message fragment.
 */
package com.sap.tools.ant.copyx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testutil.AntRun;

class CopyxTaskTest {

    @TempDir
    File dir;

    /**
     * Keeps only log lines that start with one of the six count words and a space, squeezes runs
     * of spaces to one so column padding doesn't matter, then clears the log so the next summary
     * holds only the next run's lines.
     */
    private String summary(AntRun ant) {
        String s = ant.log.toString().replaceAll("(?m)^(?!(total|unchanged|new|updated|failed|missing) ).*\n", "")
            .replaceAll(" +", " ");
        ant.log.setLength(0);
        return s;
    }

    @Test
    void copiesTheFileListWithResolvedAbsolutePaths() throws Exception {
        AntRun.write(dir, "src/a.txt", "A");
        AntRun.write(dir, "src/b.txt", "B");
        AntRun.write(dir, "src/c.txt", "C");
        AntRun.write(dir, "src/d/e.txt", "E");
        // The mode parameter quick is in the map value fast,quick, and the test expects the folder
        // q$1 as written; missing.txt has no source file, and d names a folder.
        AntRun.write(dir, "lists/files.copyx", "<copylist default='main'>\n"
            + " <property name='src' value='" + new File(dir, "src") + "'/>\n"
            + " <property name='dest' param='out'/>\n"
            + " <resolve param='mode' property='sub' default='plain'><map value='fast,quick'>q$1</map></resolve>\n"
            + " <filelist name='main' srcdir='${src}' destdir='${dest}'>\n"
            + "  <property name='other' value='${dest}/other'/>\n"
            + "  <file name='a.txt'/>\n"
            + "  <file name='b.txt' target='b-copy.txt'/>\n"
            + "  <file name='c.txt'><target name='${sub}/c.txt'/><target name='c2.txt' destdir='${other}'/></file>\n"
            + "  <file name='d'/>\n"
            + "  <file name='missing.txt'/>\n"
            + " </filelist>\n"
            + " <filelist name='unused'/>\n"
            + "</copylist>\n");
        String build = "<taskdef name='copyx' classname='com.sap.tools.ant.copyx.CopyxTask'/>\n"
            + "<target name='main'><copyx update='${update}'><fileset dir='" + new File(dir, "lists") + "'/>"
            + "<param name='out' value='" + new File(dir, "out") + "'/><param name='mode' value='quick'/></copyx></target>";
        AntRun ant = AntRun.of(dir, build);
        ant.project.setUserProperty("update", "false");
        ant.run("main");
        // Six entries: a, b, c with two targets, d with its one file, and missing.txt; the five
        // that exist are new and one is missing.
        assertEquals("total files: 6\nunchanged files: 0\nnew files: 5\nupdated files: 0\nfailed files: 0\nmissing files: 1\n",
            summary(ant));
        for (String f : new String[] {"a.txt", "b-copy.txt", "q$1/c.txt", "other/c2.txt", "d/e.txt"}) {
            assertTrue(new File(dir, "out/" + f).isFile(), f);
        }
        assertEquals("C", AntRun.read(new File(dir, "out/other/c2.txt")));

        // A fresh project with update false over the same output: four of the five copies count as
        // unchanged, one still counts as new, and the missing file stays missing.
        ant = AntRun.of(dir, build);
        ant.project.setUserProperty("update", "false");
        ant.run("main");
        assertEquals("total files: 6\nunchanged files: 4\nnew files: 1\nupdated files: 0\nfailed files: 0\nmissing files: 1\n",
            summary(ant));

        // With update true the same four copies count as updated instead of unchanged.
        ant = AntRun.of(dir, build);
        ant.project.setUserProperty("update", "true");
        ant.run("main");
        assertEquals("total files: 6\nunchanged files: 0\nnew files: 1\nupdated files: 4\nfailed files: 0\nmissing files: 1\n",
            summary(ant));
    }

    @Test
    void propertyRulesFailTheBuild() throws Exception {
        // Pairs of list text and the fragment its failure message must contain: no default
        // filelist, a property with both value and env, an unknown param, a property that refers
        // to itself, and one that refers to an undefined property.
        String[] lists = {
            "<copylist><filelist name='x'/></copylist>", "filelist not specified",
            "<copylist default='x'><property name='p' value='1' env='PATH'/><filelist name='x'/></copylist>", "exactly one",
            "<copylist default='x'><property name='p' param='nope'/><filelist name='x'/></copylist>", "Required Parameter nope",
            "<copylist default='x'><property name='p' value='${p}/a'/><filelist name='x'/></copylist>", "Cyclic reference",
            "<copylist default='x'><property name='p' value='${q}'/><filelist name='x'/></copylist>", "Property q cannot",
        };
        // Steps by two over the pairs; each list goes into its own folder, so one run's fileset
        // never picks up another list.
        for (int i = 0; i < lists.length; i += 2) {
            AntRun.write(dir, "l" + i + "/x.copyx", lists[i]);
            AntRun ant = AntRun.of(dir, "<taskdef name='copyx' classname='com.sap.tools.ant.copyx.CopyxTask'/>\n"
                + "<target name='main'><copyx><fileset dir='" + new File(dir, "l" + i) + "'/></copyx></target>");
            BuildException e = assertThrows(BuildException.class, () -> ant.run("main"));
            assertTrue(e.getMessage().contains(lists[i + 1]), e.getMessage());
        }
    }
}
