/*
 * Tests RPMCheck with this class acting as its JavaExtensionSupport. showMessage and abort calls
 * are recorded in calls. A one-time setup builds and installs an empty noarch package with
 * rpmbuild and rpm. The tests cover "and" and "or" checks against installed and missing packages,
 * argument errors, pressing Cancel in the GUI dialog, the version comparator, and the table
 * printed by main.
 */
package com.belbelio.warehouse.installer.x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belbelio.warehouse.support.GenericLogWriter;
import com.belbelio.warehouse.support.JavaExtensionSupport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Plays the installer's part, recording showMessage and abort. The package rpmchecktest 1.2-6 is
 * built and installed into the rpm database under the HOME that surefire sets.
 */
public class RPMCheckTest implements JavaExtensionSupport {

    /**
     * JUnit creates a new instance for each test, so console mode and the call list start fresh.
     * Only the dialog test turns console mode off.
     */
    private boolean consoleMode = true;

    private List<String> calls = new ArrayList<String>();

    @BeforeClass
    public static void installPackage() throws Exception {
        File home = new File(System.getenv("HOME"));
        home.mkdirs();
        File spec = new File(home, "rpmchecktest.spec");
        FileWriter fw = new FileWriter(spec);
        // The %files section is empty, so the package installs no files. BuildArch noarch puts the
        // output under RPMS/noarch, where the next step looks for it.
        fw.write("Name: rpmchecktest\nVersion: 1.2\nRelease: 6\nSummary: RPMCheck test\nLicense: none\n"
                + "BuildArch: noarch\n%description\nRPMCheck test\n%files\n");
        fw.close();
        run(home, "rpmbuild", "-bb", spec.getPath());
        // --replacepkgs lets the install succeed again when the same version is already in the
        // database.
        run(home, "rpm", "-U", "--nodeps", "--replacepkgs",
            new File(home, "rpmbuild/RPMS/noarch/rpmchecktest-1.2-6.noarch.rpm").getPath());
    }

    /**
     * stderr is merged into stdout and both go to rpm.log, which each call overwrites. A non-zero
     * exit fails setup and the message names the command.
     */
    private static void run(File home, String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File(home, "rpm.log")).start();
        assertEquals(Arrays.toString(command), 0, p.waitFor());
    }

    @Before
    public void handOver() {
        // Runs before every test, so RPMCheck always reports to this instance.
        RPMCheck.setJavaExtensionSupport(this);
    }

    @Test
    public void andStopsTheInstallWhereOrGoesOn() throws Exception {
        // Arguments are title, message, "and" or "or", then package names each followed by a
        // condition. Here rpmchecktest 1.2 meets GE1.0 but the missing package cannot. Under "and"
        // the check fails with one showMessage, then abort; under "or" it passes silently.
        String[] and = {"Title", "Message", "and", "rpmchecktest", "GE1.0", "rpmchecknotinstalled", "GE1.0"};
        assertFalse(RPMCheck.checkVersions(and));
        assertEquals(Arrays.asList("showMessage Title: Message", "abort"), calls);

        calls.clear();
        String[] or = {"Title", "Message", "or", "rpmchecktest", "GE1.0", "rpmchecknotinstalled", "GE1.0"};
        assertTrue(RPMCheck.checkVersions(or));
        assertEquals(Collections.emptyList(), calls);

        // rpm prints the release with its arch suffix, "6." after truncation, which cannot be parsed
        assertFalse(RPMCheck.checkVersions(new String[] {"Title", "Message", "and", "rpmchecktest", "GE1.2-6"}));
    }

    @Test
    public void badArgumentsThrow() throws Exception {
        // The first array has a package with no condition; the second has a condition with an
        // unrecognized prefix. Each must throw IllegalArgumentException.
        String[][] bad = {{"Title", "Message", "and", "rpmchecktest"},
                          {"Title", "Message", "and", "rpmchecktest", "XX1.0"}};
        for (int i = 0; i < bad.length; i++) {
            try {
                RPMCheck.checkVersions(bad[i]);
                fail(Arrays.toString(bad[i]));
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    /** Needs a display (xvfb-run). */
    @Test(timeout = 60000)
    public void cancelInTheDialogAborts() throws Exception {
        consoleMode = false;
        final String[] seen = new String[2];
        // Polls every 50 ms for a showing dialog and records its title and the message of its
        // first content child, an option pane. It then clicks Cancel on the event thread and stops
        // after that first dialog.
        Thread pressCancel = new Thread() {
            public void run() {
                while (true) {
                    Window[] windows = Window.getWindows();
                    for (int i = 0; i < windows.length; i++) {
                        if (windows[i] instanceof JDialog && windows[i].isShowing()) {
                            JDialog dialog = (JDialog) windows[i];
                            seen[0] = dialog.getTitle();
                            seen[1] = (String) ((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage();
                            // The text comes from UIManager, so the search matches Cancel in
                            // whatever language the look and feel uses.
                            final AbstractButton cancel = button(dialog, UIManager.getString("OptionPane.cancelButtonText"));
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    cancel.doClick();
                                }
                            });
                            return;
                        }
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        pressCancel.setDaemon(true);
        pressCancel.start();

        // The installed 1.2 fails GE2.0, so the dialog appears and Cancel makes the check return
        // false.
        assertFalse(RPMCheck.checkVersions(new String[] {"Title", "Message", "and", "rpmchecktest", "GE2.0"}));
        // With console mode off, showMessage is not called; only abort is recorded.
        assertEquals(Arrays.asList("abort"), calls);
        assertEquals("Title", seen[0]);
        // The dialog text starts with the given message and a newline, then continues with more
        // text.
        assertTrue(seen[1], seen[1].startsWith("Message\n"));
    }

    @Test
    public void comparatorRules() {
        Comparator c = RPMCheck.dotSeparatedNumberComparator;
        // Parts are compared as numbers, so 2 is less than 10 even though "2" is greater than "10"
        // as a string.
        assertTrue(c.compare("1.2", "1.10") < 0);
        // When the common parts are equal, the version with an extra part is greater.
        assertTrue(c.compare("1.0.1", "1.0") > 0);
        assertTrue(c.compare("1.0", "1.0.1") < 0);
        // Releases after "-" are also compared as numbers: 9 is less than 10.
        assertTrue(c.compare("1.0-9", "1.0-10") < 0);
        // A version without a release sorts before the same version with release 0.
        assertTrue(c.compare("1.0", "1.0-0") < 0);
    }

    @Test
    public void mainPrintsTheTable() {
        PrintStream out = System.out;
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        System.setOut(new PrintStream(table));
        try {
            RPMCheck.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Each row of the table lists two versions followed by the comparator result; for 1.0-9
        // against 1.0-10 that result is -1.
        assertTrue(table.toString().contains("\n1.0-9 1.0-10\t\t-1\n"));
    }

    private static AbstractButton button(Container c, String text) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof AbstractButton && ((AbstractButton) children[i]).getText().equals(text)) {
                return (AbstractButton) children[i];
            }
            if (children[i] instanceof Container) {
                AbstractButton found = button((Container) children[i], text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public GenericLogWriter getGenericLogWriter(String name) {
        // RPMCheck's log entries go to standard error, prefixed with the given name.
        return new GenericLogWriter(name);
    }

    public boolean isConsoleMode() {
        return consoleMode;
    }

    /**
     * Title and message are stored together in the form that the "and" test expects.
     */
    public void showMessage(String title, String message) {
        calls.add("showMessage " + title + ": " + message);
    }

    /**
     * The reason is dropped; only the fact of an abort is recorded.
     */
    public void abort(String reason) {
        calls.add("abort");
    }

    public Frame getInstallerFrame() {
        // No installer frame is supplied.
        return null;
    }
}
