/*
 * Starts the program in separate JVMs, using this JVM's java binary and classpath, to check what
 * only a fresh process shows. One test checks that a second start hands its files to the window of
 * the shared instance from TestApp. The other starts StartProbe with its own home and working
 * directory and reads the choices it printed.
 */
package de.syvalio.post.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.syvalio.post.app.PostApp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts of the program in processes of their own, beside the one of the other tests.
 */
class StartTest {

    /**
     * user.home is passed on so the child reads its settings from that directory, and stderr is
     * merged into stdout so a single stream holds all output.
     */
    private static Process java(File dir, String home, Class<?> main, String... args) throws Exception {
        final List<String> command = new ArrayList<>(Arrays.asList(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Duser.home=" + home, main.getName()));
        command.addAll(Arrays.asList(args));
        return new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
    }

    @Test
    void aSecondStartHandsItsFilesToTheRunningWindow() throws Exception {
        final Main<?> m = TestApp.newProject();
        final File climate = TestApp.climateFile("second.txt");
        // Same working directory and home as this JVM, so the second start meets the running
        // instance; of its two files only the existing one can arrive.
        final Process second = java(new File("").getAbsoluteFile(), System.getProperty("user.home"), PostApp.class,
                "missing.txt", "target/test-files/second.txt");
        // Exit value 1 is expected from a start that handed its files over and ended.
        assertTrue(second.waitFor(60, TimeUnit.SECONDS));
        assertEquals(1, second.exitValue());
        // The handed file must become the first case, named by its absolute path, with no case
        // added beside it.
        TestApp.waitFor(() -> TestApp.edt(() -> climate.getAbsolutePath().equals(m.project.getData().get(0).getCaseType().getComponent().getName())));
        assertEquals(1, TestApp.edt(() -> m.project.getData().size()));
    }

    @Test
    void anotherWindowInEnglishForAnUnlistedLanguageThatQuitsTheProcess(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("help"));
        Files.writeString(dir.resolve("help/Post_en.pdf"), "%PDF-1.4");
        // The temporary directory is both home and working directory and holds only an English
        // help PDF; French is asked for and English is expected back, with the PDF found.
        final Process probe = java(dir.toFile(), dir.toString(), StartProbe.class, "--NOMUTEX", "/L", "fr", "--font", "Dialog");
        assertTrue(probe.waitFor(60, TimeUnit.SECONDS), "the process did not end");
        final String out = new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The printed output is the failure message, so a failed start shows what the child wrote.
        assertEquals(0, probe.exitValue(), out);
        assertTrue(out.contains("locale=en menu=File font=true:Dialog pdf=true"), out);
    }
}
