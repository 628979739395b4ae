/*
 * Checks RegisterFileAssocs, whose constructor performs the registration. It points java.io.tmpdir
 * at an empty temporary folder, registers .c for the path C:\CW\v5, and reads the text appended to
 * registry.reg. It checks that the IDE path has every backslash doubled and that the temporary
 * folder ends up empty.
 */
package com.belbelio.warehouse.installer.x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RegisterFileAssocsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void doublesBackslashesAndDeletesTheTemporaryScript() throws Exception {
        String tmpdir = System.getProperty("java.io.tmpdir");
        File reg = new File("registry.reg");
        long before = reg.length();
        // Restored in the finally block so later tests use the real temporary directory.
        System.setProperty("java.io.tmpdir", tmp.getRoot().getPath());
        try {
            new RegisterFileAssocs(Arrays.asList(".c"), new ArrayList(), "C:\\CW\\v5",
                new File("C:\\WINNT\\").getAbsolutePath());
        } finally {
            System.setProperty("java.io.tmpdir", tmpdir);
        }
        String script = new String(Files.readAllBytes(reg.toPath())).substring((int) before);

        // Worked example: C:\CW\v5 must appear in the .reg text as C:\\CW\\v5\\bin\\IDE.exe, and
        // each backslash is doubled again in this Java literal.
        assertTrue(script.contains("@=\"\\\"C:\\\\CW\\\\v5\\\\bin\\\\IDE.exe\\\" \\\"%1\\\"\"\n"));
        // An empty folder means any script file written under java.io.tmpdir was deleted after
        // use.
        assertEquals(0, tmp.getRoot().list().length);
    }
}
