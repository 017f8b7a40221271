/*
 * Stand-in for SAP's SQLJ class mapper com.sap.sql.sqlj.tools.ClassMapper, which can't be had. Only
 * the command line the ClassMapper task gives: "classfile javafile". It checks that the class file
 * is one and that the Java file declares its class, then writes the mapping of the class to its
 * source (class name, source file and its line count) beside the class file as <class>.map.
 * Exits 1 when either file is missing or they don't belong together.
 */
package com.sap.sql.sqlj.tools;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

public class ClassMapper {

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            fail("usage: ClassMapper classfile javafile");
        }
        File classFile = new File(args[0]);
        File javaFile = new File(args[1]);
        if (!classFile.isFile() || !javaFile.isFile()) {
            fail("ClassMapper: " + (classFile.isFile() ? javaFile : classFile) + " not found");
        }
        DataInputStream in = new DataInputStream(new FileInputStream(classFile));
        int magic = in.readInt();
        in.close();
        if (magic != 0xCAFEBABE) {
            fail("ClassMapper: " + classFile + " is no class file");
        }
        String name = classFile.getName().substring(0, classFile.getName().length() - ".class".length());
        String simple = name.substring(name.lastIndexOf('$') + 1);
        List lines = Files.readAllLines(javaFile.toPath());
        if (!String.join("\n", lines).matches("(?s).*\\b(class|interface|enum)\\s+" + simple + "\\b.*")) {
            fail("ClassMapper: " + javaFile + " declares no class " + simple);
        }
        File map = new File(classFile.getParentFile(), name + ".map");
        FileWriter w = new FileWriter(map);
        w.write("class=" + name + "\nsource=" + javaFile.getPath() + "\nlines=" + lines.size() + "\n");
        w.close();
        System.out.println("mapped " + classFile + " to " + javaFile);
    }

    private static void fail(String message) {
        System.err.println(message);
        System.exit(1);
    }
}
