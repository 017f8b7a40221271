package com.torberel.portal.transport.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testutil.AntRun;

class FileUtilsTest {

    @TempDir
    File dir;

    @Test
    void eachOptionOfMain() throws Exception {
        AntRun.write(dir, "tree/a.txt", "alpha");
        AntRun.write(dir, "tree/sub/b.txt", "beta");
        String tree = new File(dir, "tree").getPath();
        File zip = new File(dir, "z/tree.zip");

        // -z zips the directory, -e extracts it again
        FileUtils.main(new String[] {"-z", tree, zip.getPath()});
        FileUtils.main(new String[] {"-e", zip.getPath(), new File(dir, "x").getPath()});
        assertEquals("alpha", AntRun.read(new File(dir, "x/a.txt")));
        assertEquals("beta", AntRun.read(new File(dir, "x/sub/b.txt")));

        // -c copies n times and reports the average
        PrintStream oldOut = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            FileUtils.main(new String[] {"-c", new File(dir, "x/a.txt").getPath(), new File(dir, "c/a.txt").getPath(), "3"});
        } finally {
            System.setOut(oldOut);
        }
        assertEquals(3, out.toString().split("Copying ", -1).length - 1, out.toString());
        assertEquals(true, out.toString().contains("Average duration: "), out.toString());
        assertEquals("alpha", AntRun.read(new File(dir, "c/a.txt")));
        // zero iterations copy nothing and still end normally
        FileUtils.main(new String[] {"-c", new File(dir, "x/a.txt").getPath(), new File(dir, "c/z.txt").getPath(), "0"});

        // -m moves into an existing directory under the source's name
        FileUtils.main(new String[] {"-m", new File(dir, "x/sub/b.txt").getPath(), new File(dir, "c").getPath()});
        assertEquals("beta", AntRun.read(new File(dir, "c/b.txt")));
        assertEquals(false, new File(dir, "x/sub/b.txt").exists());
        // moving a file into the directory that already holds it keeps the file
        FileUtils.main(new String[] {"-m", new File(dir, "c/b.txt").getPath(), new File(dir, "c").getPath()});
        assertEquals("beta", AntRun.read(new File(dir, "c/b.txt")));

        // -d deletes the whole tree
        FileUtils.main(new String[] {"-d", tree});
        assertEquals(false, new File(tree).exists());
    }
}
