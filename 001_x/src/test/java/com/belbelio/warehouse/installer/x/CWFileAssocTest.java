/*
 * Checks the console flow of CWFileAssoc.main end to end. It builds two version folders under a
 * temporary root, gets the version list from getCodeWarriorVRs and feeds scripted answers through
 * System.in. It then reads only the text appended to registry.reg during the run and checks which
 * extensions were set, deleted or left out.
 */
package com.belbelio.warehouse.installer.x;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs from stubs/, where the regedit.exe stand-in appends each script to registry.reg.
 */
public class CWFileAssocTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void setsAndRemovesAssociationsForTheChosenVersion() throws Exception {
        File root = tmp.getRoot();
        new File(root, "IDEs/CodeWarrior/CodeWarrior/HC08/v5/R5.1").mkdirs();
        new File(root, "IDEs/CodeWarrior/CodeWarrior/HC12/v4/R4.6").mkdirs();
        // The list is raw, so the cast is needed; the expected IDE path below is built from this
        // entry's absolute path.
        File chosen = (File) CWFileAssoc.getCodeWarriorVRs(root).get(1);

        // version: out of range, not a number, then 1; then .mcp S, .c R, .h A, .cpp blank then S,
        // .hpp unknown then "remove", .s "set", .scat "a"
        String answers = "2\nx\n1\nS\nR\nA\n\nS\nQ\nremove\nset\na\n";
        File reg = new File("registry.reg");
        // registry.reg keeps growing across tests, so the length taken here marks where this run's
        // script begins.
        long before = reg.length();
        InputStream in = System.in;
        System.setIn(new ByteArrayInputStream(answers.getBytes()));
        try {
            CWFileAssoc.main(new String[] {root.getPath()});
        } finally {
            // The original stream is restored even if main throws, so later tests never read these
            // scripted answers.
            System.setIn(in);
        }
        String script = new String(Files.readAllBytes(reg.toPath())).substring((int) before);

        for (String ext : new String[] {"mcp", "cpp", "s"}) {
            // Each set extension needs both keys: the .ext key names the "extFile" class, and that
            // class's open command quotes bin\IDE.exe and "%1", with every backslash doubled in
            // the .reg text.
            assertTrue(ext, script.contains("[HKEY_CLASSES_ROOT\\." + ext + "]\n@=\"" + ext + "File\""));
            assertTrue(ext, script.contains("[HKEY_CLASSES_ROOT\\" + ext + "File\\Shell\\Open\\Command]\n@=\"\\\""
                    + chosen.getAbsolutePath() + "\\\\bin\\\\IDE.exe\\\" \\\"%1\\\"\"\n"));
        }
        for (String ext : new String[] {"c", "hpp"}) {
            // A "[-" key header is .reg syntax for deleting that key, so here .c and .hpp are
            // checked as removed.
            assertTrue(ext, script.contains("[-HKEY_CLASSES_ROOT\\." + ext + "]"));
        }
        for (String ext : new String[] {"h", "scat"}) {
            // Neither a set nor a delete header may mention .h or .scat, so both answers must
            // leave those extensions untouched.
            assertFalse(ext, script.contains("\\." + ext + "]"));
        }
    }
}
