/*
 * Drives the Swing extension chooser. The first test builds the panel from makeGUI in a visible
 * frame and checks the tick state after Set All and Clear All. It then ticks .c and .h, presses
 * OK, and checks that the new registry.reg text holds keys only for ticked extensions and that the
 * frame was disposed. The second test runs guiInstall on its own thread. It waits until that
 * thread is blocked inside guiInstall, closes every showing frame with WINDOW_CLOSING, and expects
 * the thread to end with nothing written.
 */
package com.belbelio.warehouse.installer.x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;

import org.junit.Test;

/**
 * Needs a display (xvfb-run); runs from stubs/, where the regedit.exe stand-in writes registry.reg.
 */
public class CWGUIChoiceTest {

    @Test
    public void okWritesTheTickedExtensionsAndDisposesTheFrame() throws Exception {
        JFrame frame = new JFrame();
        JButton ok = new JButton("OK");
        // The OK button is created here and handed in, so the test can press it directly without
        // searching the panel.
        frame.getContentPane().add(CWGUIChoice.makeGUI(frame, Arrays.asList(CWFileAssoc.assoc), "C:\\CW",
            new File("C:\\WINNT\\").getAbsolutePath(), ok));
        frame.pack();
        frame.setVisible(true);
        List all = Arrays.asList(CWFileAssoc.assoc);
        List ticked = Arrays.asList(".c", ".h");

        // Of all the extensions, only .mcp starts ticked.
        assertTicked(frame, Arrays.asList(".mcp"));
        button(frame, "Set All").doClick();
        assertTicked(frame, all);
        button(frame, "Clear All").doClick();
        assertTicked(frame, Arrays.asList());
        button(frame, ".c").doClick();
        button(frame, ".h").doClick();

        File reg = new File("registry.reg");
        long before = reg.length();
        // Pressing OK runs the registration on this thread, so registry.reg is already written
        // when doClick returns.
        ok.doClick();
        String script = new String(Files.readAllBytes(reg.toPath())).substring((int) before);

        for (int i = 0; i < all.size(); i++) {
            // Each extension must have a key exactly when it was ticked. For example, .c is
            // ticked, so its header is expected, while .mcp was cleared, so its header must be
            // absent.
            assertEquals((String) all.get(i), ticked.contains(all.get(i)),
                script.contains("[HKEY_CLASSES_ROOT\\" + all.get(i) + "]"));
        }
        // A disposed frame is no longer displayable, so this is how the test confirms OK disposed
        // the frame.
        assertFalse(frame.isDisplayable());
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
        // If guiInstall never returns, a daemon thread still lets the JVM exit, and the timeout
        // fails the test.
        install.setDaemon(true);
        install.start();
        // Close only once guiInstall waits on the panel, as a notify before the wait is lost.
        String stack;
        // Polls the stack every 10 ms. The regex accepts the stack only when one or more
        // java.lang.Object frames, as in Object.wait, sit directly on top of the guiInstall frame.
        do {
            Thread.sleep(10);
            stack = Arrays.toString(install.getStackTrace());
        } while (!stack.matches("\\[([^,]*java\\.lang\\.Object\\.[^,]*, )+[^,]*\\.CWGUIChoice\\.guiInstall\\(.*"));
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++) {
            // Frames that are not showing are skipped, such as one already disposed by an earlier
            // test.
            if (frames[i].isShowing()) {
                // Posting the event puts it on the event queue as a user's close would, so the
                // frame's window listeners handle it on the event thread.
                Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
                    new WindowEvent(frames[i], WindowEvent.WINDOW_CLOSING));
            }
        }
        install.join();

        // An unchanged length means nothing was appended, so closing the window registered no
        // extension.
        assertEquals(before, reg.length());
    }

    /**
     * For every extension in CWFileAssoc.assoc, the checkbox must be selected exactly when the
     * extension is in ticked. An empty list therefore means all of them must be clear.
     */
    private static void assertTicked(Container c, List ticked) {
        for (int i = 0; i < CWFileAssoc.assoc.length; i++) {
            String ext = CWFileAssoc.assoc[i];
            assertEquals(ext, ticked.contains(ext), button(c, ext).isSelected());
        }
    }

    /**
     * Depth-first search by button text that returns the first match or null. A button that does
     * not match is still searched as a Container, because AbstractButton is one too.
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
