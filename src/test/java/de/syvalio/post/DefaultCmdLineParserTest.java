/*
 * Tests the command-line parser: known options are read, and arguments that are not options are
 * kept as remaining arguments. Windows-style "/" switches are converted to options unless
 * conversion is turned off. One bad option makes the parser fall back to its defaults.
 */
package de.syvalio.post;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DefaultCmdLineParserTest {

    @Test
    void readsOptionsAndKeepsTheFiles() {
        // "--CaseID" takes "7" as its value, so only "a.txt" is left over; "--font=Dialog" shows a
        // value can also follow an equals sign.
        final DefaultCmdLineParser parser = DefaultCmdLineParser.parse(new String[]{"-L", "de", "--NOMUTEX", "--font=Dialog", "--CaseID", "7", "a.txt"});
        assertEquals("de", parser.language());
        assertTrue(parser.noMutex());
        assertEquals("Dialog", parser.font());
        assertArrayEquals(new String[]{"a.txt"}, parser.getRemainingArgs());
    }

    @Test
    void windowsSwitchesAreConvertedOnACopy() {
        final String[] args = {"/L", "de", "/NOMUTEX", "/", "b.txt"};
        final DefaultCmdLineParser parser = DefaultCmdLineParser.parse(args);
        assertEquals("de", parser.language());
        assertTrue(parser.noMutex());
        assertArrayEquals(new String[]{"/", "b.txt"}, parser.getRemainingArgs());
        assertEquals("/L", args[0]);

        // With conversion off, "/L" is not an option, so the language stays empty and every
        // argument is left over.
        final DefaultCmdLineParser unconverted = DefaultCmdLineParser.parse(args, false);
        assertEquals("", unconverted.language());
        assertArrayEquals(args, unconverted.getRemainingArgs());
    }

    @Test
    void aBadOptionKeepsTheDefaults() {
        // An unknown option, then "-L" with no value, leaves even the valid "--NOMUTEX" unapplied,
        // so all three values stay at their defaults.
        final DefaultCmdLineParser parser = DefaultCmdLineParser.parse(new String[]{"--unknown", "--NOMUTEX", "-L"});
        assertEquals("", parser.language());
        assertFalse(parser.noMutex());
        assertEquals("", parser.font());
    }
}
