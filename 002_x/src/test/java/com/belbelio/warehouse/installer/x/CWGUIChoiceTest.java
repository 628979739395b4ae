/*
 * Drives the Swing extension chooser. The first test shows the panel from makeGUI in a frame and
 * checks that every extension starts ticked. It unticks .cpp, presses OK, and checks that
 * registry.reg gained keys for every other extension and none for .cpp. The second test runs
 * guiInstall on its own thread and waits until it is blocked inside guiInstall. It then closes
 * every showing frame with WINDOW_CLOSING and expects the thread to end with nothing written.
 */
package com.belbelio.warehouse.installer.x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;

import org.junit.Test;

/**
 * Needs a display (xvfb-run); runs from stubs/, where the regedit.exe stand-in writes registry.reg.
 */
public class CWGUIChoiceTest {

    @Test
    public void everythingStartsTickedAndOkWritesTheTickedOnes() throws Exception {
        JFrame frame = new JFrame();
        JButton ok = new JButton("OK");
        // The panel is kept in p so that all button searches stay inside it.
        Container p = CWGUIChoice.makeGUI(frame, Arrays.asList(CWFileAssoc.assoc), "C:\\CW",
            new File("C:\\WINNT\\").getAbsolutePath(), ok);
        frame.getContentPane().add(p);
        frame.pack();
        frame.setVisible(true);

        for (int i = 0; i < CWFileAssoc.assoc.length; i++) {
            assertTrue(CWFileAssoc.assoc[i], button(p, CWFileAssoc.assoc[i]).isSelected());
        }
        // A click toggles the box, so .cpp goes from ticked to clear.
        button(p, ".cpp").doClick();

        File reg = new File("registry.reg");
        long before = reg.length();
        // OK runs the registration synchronously, so the script is complete when doClick returns.
        ok.doClick();
        String script = new String(Files.readAllBytes(reg.toPath())).substring((int) before);

        for (int i = 0; i < CWFileAssoc.assoc.length; i++) {
            String ext = CWFileAssoc.assoc[i];
            // Worked example: .c must have its "[HKEY_CLASSES_ROOT\.c]" header, and .cpp must not
            // have one.
            assertEquals(ext, !ext.equals(".cpp"), script.contains("[HKEY_CLASSES_ROOT\\" + ext + "]"));
        }
    }

    @Test(timeout = 10000)
    public void closingTheWindowReleasesGuiInstallAndRegistersNothing() throws Exception {
        File reg = new File("registry.reg");
        long before = reg.length();
        Thread install = new Thread() {
            public void run() {
                try {
                    CWGUIChoice.guiInstall(new String[] {"C:\\CW", new File("C:\\WINNT\\").getAbsolutePath()});
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        // A daemon thread cannot keep the JVM alive if guiInstall hangs; the 10-second timeout
        // fails the test instead.
        install.setDaemon(true);
        install.start();
        // Close only once guiInstall waits on the panel, as a notify before the wait is lost.
        String stack;
        // Polls every 10 ms until the stack shows one or more java.lang.Object frames directly
        // above the guiInstall frame.
        do {
            Thread.sleep(10);
            stack = Arrays.toString(install.getStackTrace());
        } while (!stack.matches("\\[([^,]*java\\.lang\\.Object\\.[^,]*, )+[^,]*\\.CWGUIChoice\\.guiInstall\\(.*"));
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++) {
            // Only showing frames get the event, so frames already disposed by an earlier test are
            // left alone.
            if (frames[i].isShowing()) {
                // Sent through the system event queue, so window listeners see it on the event
                // thread just as they would a user's close.
                Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
                    new WindowEvent(frames[i], WindowEvent.WINDOW_CLOSING));
            }
        }
        install.join();

        // Equal lengths mean registry.reg received no script.
        assertEquals(before, reg.length());
    }

    /**
     * Depth-first search by text that returns the first matching button or null. Buttons are also
     * Containers, so a non-matching button's children are searched too.
     */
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
}
