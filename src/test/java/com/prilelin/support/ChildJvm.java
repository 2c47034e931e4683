/*
 * Compiles one source file into a new temporary directory with the current classpath. It then
 * starts a separate java process that runs TestRunner through TestNG's command line with that
 * directory ahead of the classpath. It returns the child's exit code together with its stdout and
 * stderr merged into one string. The temporary directories are not deleted afterwards.
 */
package com.prilelin.support;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.tools.ToolProvider;

import org.testng.Assert;

/**
 * Runs TestRunner under TestNG in a child JVM whose classpath also holds one class compiled from
 * the given source, so that only the child sees it.
 */
public class ChildJvm {
    public final int exitCode;
    public final String output;

    private ChildJvm(int exitCode, String output) {
        this.exitCode = exitCode;
        this.output = output;
    }

    public static ChildJvm runFeatures(String featureDir, String className, String source)
            throws IOException, InterruptedException {
        Path classes = Files.createTempDirectory("child-classes");
        // The file takes the class's simple name because javac needs a public class in a file of
        // that name; for "a.b.Foo" it writes Foo.java, and -d puts Foo.class under a/b.
        Path sourceFile = classes.resolve(className.substring(className.lastIndexOf('.') + 1) + ".java");
        Files.writeString(sourceFile, source);
        String classpath = System.getProperty("java.class.path");
        // Passing null streams sends compiler diagnostics to System.err. A result other than 0
        // means compilation failed, and the assertion stops the test before any child starts.
        int compiled = ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-cp", classpath, "-d", classes.toString(), sourceFile.toString());
        Assert.assertEquals(compiled, 0, "compiling " + className);
        // The compiled classes come first on the child's classpath, so they shadow any class of
        // the same name on the parent's classpath.
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dcucumber.features=" + featureDir,
                "-cp", classes + File.pathSeparator + classpath,
                "org.testng.TestNG", "-verbose", "2", "-d", classes.resolve("testng").toString(),
                "-testclass", "com.prilelin.runner.TestRunner"));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot block on a full pipe; stderr
        // joins stdout through redirectErrorStream.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new ChildJvm(process.waitFor(), output);
    }
}
