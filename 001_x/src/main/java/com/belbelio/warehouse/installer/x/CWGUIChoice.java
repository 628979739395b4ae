/*
 * Shows a Swing window with one checkbox per extension from CWFileAssoc.assoc and applies the
 * ticked ones through RegisterFileAssocs when OK is pressed. guiInstall builds the frame through
 * makeGUI, then blocks its own thread in wait on the monitor of the returned panel. clickOK, or
 * closing the window, calls notifyAll on that same panel to release it. makeGUI wires the OK, Set
 * All and Clear All buttons to a shared list of Extension rows, which clickOK reads to build the
 * list of extensions to add. Unticked extensions never go into the removal list, so their existing
 * associations are left as they are.
 */
package com.belbelio.warehouse.installer.x;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * <code>CWGUIChoice</code> provides a Swing GUI for choosing which file extensions
 * to associate with CodeWarrior, applied through <code>RegisterFileAssocs</code>.
 * 
 * <pre>
 *               Command line parameters: &lt;base-directory&gt; &lt;system-root&gt;
 * </pre>
 *               
 */
public class CWGUIChoice {

    public static void main(String[] args) throws Exception {

        // With null or empty args, a two-element array is put in place so that the args[0] and
        // args[1] reads in guiInstall succeed.
        if (args == null ||
            args.length == 0) {

            //No parameters given; use placeholder values
            args = new String[] {"DUMMYVALUE", "DUMMYVALUE"};
        }

        guiInstall(args);

    }

    public static void centerWithinScreen(Component c) {
        // Centres c using its current size, so c must be sized before this call; e.g. a 450x420
        // frame on a 1024x768 screen is placed at x=287, y=174.
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        int x = (d.width - c.getWidth()) / 2;
        int y = (d.height - c.getHeight()) / 2;
        c.setBounds(x, y, c.getWidth(), c.getHeight());
    }


    /**
     * Expects at least two arguments, the base directory and the system root. Blocks the calling
     * thread until clickOK, or closing the window, notifies the panel.
     */
    public static void guiInstall(String[] args) throws Exception {
        // Fewer than two arguments makes this line throw ArrayIndexOutOfBoundsException before any
        // window is built.
        String baseDirectory = args[0], systemRoot = args[1];
        try {
            // If the system look and feel cannot be set, the exception is ignored and Swing keeps
            // its default look.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
        }

        final JFrame frame = new JFrame("CodeWarrior File Associations");
        JButton ok = new JButton("OK");

        // The OK button is created here, but its listener is attached inside makeGUI. makeGUI also
        // returns the panel that serves as the lock object for the wait below.
        final JPanel p = makeGUI(frame, Arrays.asList(CWFileAssoc.assoc), baseDirectory, systemRoot, ok);
        // Closing the window registers nothing, but releases the waiting thread like clickOK.
        frame.addWindowListener(new WindowAdapter() {
            // Closing does no registry work; notifyAll only releases the thread waiting in
            // guiInstall.
            public void windowClosing(WindowEvent e) {
                synchronized (p) {
                    p.notifyAll();
                }
                frame.dispose();
            }
        });

        frame.getContentPane().add(p);
        frame.setSize(450, 420);
        frame.setResizable(false);
        centerWithinScreen(frame);
        frame.show();
        // Pauses briefly after the frame is shown, then asks for focus on OK so keyboard focus
        // starts on that button.
        Thread.sleep(100);
        ok.grabFocus();

        // block until the OK button has been clicked or the window closed
        synchronized (p) {
            // The monitor of p must be held to call wait; the thread resumes once clickOK or
            // windowClosing calls notifyAll on p.
            p.wait();
        }
    }

    private static JComponent createMultiLineLabel(String text) {
        // A non-editable, word-wrapping JTextArea given the label font and background, so long
        // text wraps while looking like a label.
        final JTextArea jtp = new JTextArea(text);
        jtp.setLineWrap(true);
        jtp.setWrapStyleWord(true);
        jtp.setFont(UIManager.getFont("Label.font"));
        jtp.setBackground(UIManager.getColor("Label.background"));
        jtp.setEditable(false);
        jtp.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
        // Passes focus straight on, so the text area never keeps keyboard focus and tabbing moves
        // to the controls.
        jtp.transferFocus();
      }

            public void focusLost(FocusEvent e) {
            }
        });
        return jtp;
    }

    static JPanel makeGUI(final JFrame frame,
                          List assocs,
                          final String baseDirectory,
                          final String systemRoot,
                          JButton ok) {

        final JPanel p = new JPanel(new BorderLayout(2, 2));

        JComponent explanation = createMultiLineLabel(
            "\nCodeWarrior can be made to launch automatically when double-clicking on a file " +
            "with a certain extension.\n\nTo associate a particular file extension with " +
            "CodeWarrior tick the relevant checkbox. To preserve the existing associations " +
            "untick the relevant checkbox. You can change these settings again later by " +
            "running cwfileassoc.exe (see Documentation).");

        explanation.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8));

        Border titled = BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(),
            " Please choose the extensions to associate");
        Border inner = BorderFactory.createCompoundBorder(titled, BorderFactory.createEmptyBorder(0, 4, 4, 4));
        Border outer = BorderFactory.createEmptyBorder(0, 4, 4, 4);

        p.setBorder(BorderFactory.createCompoundBorder(outer, inner));

        JPanel key = new JPanel(new GridLayout(1, 2));
        key.add(new JPanel());
        key.add(new JLabel("Associate", JLabel.CENTER));

        // One grid row per extension plus one for the header row, e.g. the seven entries of
        // CWFileAssoc.assoc give an eight-row grid.
        final JPanel center = new JPanel(new GridLayout(assocs.size() + 1, 1));
        center.add(key);
        center.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 64));

        final List extensions = new ArrayList();
        Iterator i = assocs.iterator();
        while (i.hasNext()) {
            String ext = (String) i.next();
            Extension e = new Extension(ext);
            // Only .mcp starts ticked; every other extension starts unticked.
            if (ext.equals(".mcp")) {
                e.jcb.setSelected(true);
            }
            center.add(e);
            extensions.add(e);
        }

        ok.addActionListener(
            new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The final locals captured here let the listener hand the shared rows, both
                // paths, the frame and the lock panel to clickOK.
                clickOK(extensions, baseDirectory, systemRoot, frame, p);
            }
        });

        p.add(explanation, BorderLayout.NORTH);

        JButton clearAll = new JButton("Clear All");
        // Clear All and Set All only change checkbox states; nothing is registered until OK is
        // pressed.
        clearAll.addActionListener(
            new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Iterator i = extensions.iterator();
                while (i.hasNext()) {
                    Extension ex = (Extension) i.next();
                    ex.jcb.setSelected(false);
                }
            }
        });

        JButton setall = new JButton("Set All");
        setall.addActionListener(
            new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Iterator i = extensions.iterator();
                while (i.hasNext()) {
                    Extension ex = (Extension) i.next();
                    ex.jcb.setSelected(true);
                }
            }
        });

        JPanel buttonsPanel = new JPanel(new GridBagLayout());
        buttonsPanel.add(clearAll);
        buttonsPanel.add(setall);
        buttonsPanel.add(Box.createHorizontalStrut(40));
        buttonsPanel.add(ok);

        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(8, 0, 4, 0));

        JPanel realCenter = new JPanel(new BorderLayout(0, 0));
        realCenter.add(center, BorderLayout.CENTER);
        realCenter.add(buttonsPanel, BorderLayout.SOUTH);

        p.add(realCenter, BorderLayout.CENTER);

        return p;
    }


    private static void clickOK(List extensions,
                                String baseDirectory,
                                String systemRoot,
                                Frame frame,
                                JPanel p) {
        // toRemove stays empty, so RegisterFileAssocs is only asked to add. E.g. ticking .mcp and
        // .c sends just those two and leaves the other five extensions untouched.
        List toAdd = new ArrayList(), toRemove = new ArrayList();
        Iterator i = extensions.iterator();
        while (i.hasNext()) {
            Extension ext = (Extension) i.next();
            if (ext.jcb.isSelected()) {
                toAdd.add(ext.name);
            }
        }

        // This runs on the event thread from the OK listener and blocks until regedit finishes, so
        // the window stays open until registration is done.
        new RegisterFileAssocs(toAdd, toRemove, baseDirectory, systemRoot);

        synchronized (p) {
            p.notifyAll(); // release other thread
        }

        frame.dispose();
    }

    /**
     * One row of the list: a right-aligned panel holding the checkbox, with name keeping the
     * extension string that clickOK collects.
     */
    static class Extension extends JPanel {

        String name;
        JCheckBox jcb;

        public Extension(String name) {
            super(new FlowLayout(FlowLayout.RIGHT, 0, 0));

            this.name = name;
            add(jcb = new JCheckBox(name));
            add(Box.createHorizontalStrut(75));
            // The checkbox text is drawn to the left of the box, 64 pixels away, and a 75-pixel
            // strut follows, so the boxes line up in one column across rows.
            jcb.setHorizontalTextPosition(SwingConstants.LEFT);
            jcb.setIconTextGap(64);
            jcb.setHorizontalAlignment(SwingConstants.RIGHT);
            jcb.setSelected(false);
        }
    }
}
