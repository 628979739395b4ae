/*
 * Shows a Swing window that lists the extensions in CWFileAssoc.assoc, each with a checkbox, and
 * blocks the calling thread until the user confirms or closes it. guiInstall reads a base
 * directory and a system root from the arguments, builds the panel with makeGUI and then waits on
 * that panel's monitor. On OK, the listener collects the ticked names and hands them, with an
 * empty removal list, to a new RegisterFileAssocs. It then calls notifyAll on the same panel and
 * disposes the frame. The panel object is the only lock shared by the listeners and the waiting
 * thread.
 */
package com.belbelio.warehouse.installer.x;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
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

public class CWGUIChoice
{

  public static void main (String[] arg) throws Exception
  {
    guiInstall(arg);
  }

  /**
   * Uses the component's current size, so it must run after the size is set; a 450x400 frame on a
   * 1920x1080 screen lands at (735, 340), and a component larger than the screen gets negative
   * coordinates.
   */
  static public void centerWithinScreen(Component c)
  {
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    int x = (d.width - c.getWidth())  / 2;
    int y = (d.height - c.getHeight()) / 2;
    c.setBounds(x,y,c.getWidth(),c.getHeight());
  }

  public static void guiInstall(String[] arg) throws Exception
  {
    // At least two arguments are required; with fewer, an ArrayIndexOutOfBoundsException is thrown
    // before any window appears.
    String baseDirectory = arg[0];
    String systemRoot    = arg[1];
    // gui install
    try {
      // A failure to set the system look and feel is swallowed, leaving the default one in place.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }catch(Exception e){}
    final JFrame frame  = new JFrame("CodeWarrior File Associations");
    JButton ok    = new JButton("OK");
    final JPanel p      = makeGUI(frame,Arrays.asList(CWFileAssoc.assoc),baseDirectory,systemRoot,ok);
    // Closing the window registers nothing, but releases the waiting thread like OK does.
    frame.addWindowListener( new WindowAdapter()
    {
       public void windowClosing(WindowEvent e)
       {
          synchronized(p) {
            p.notifyAll();
          }
          frame.dispose();
       }
    });
    frame.getContentPane().add(p);
    frame.setSize(450,400);
    frame.setResizable(false);
    centerWithinScreen(frame);
    frame.show();
    // Gives the newly shown frame a brief pause before OK requests keyboard focus.
    Thread.sleep(100);
    ok.grabFocus();
    // block until the OK button has been pressed or the window closed
    synchronized(p) {
      // Parks the calling thread on the panel's monitor until the OK or closing listener calls
      // notifyAll on the same panel, so the caller does not return until the user has confirmed
      // or closed the window. A notify sent before this wait starts would be lost.
      p.wait();
    }
  }

/**
 * Builds a read-only, word-wrapping text area with the label font and background, so it looks like
 * a label that can wrap; when it gains focus it passes focus on, so keyboard navigation skips it.
 */
private static JComponent createMultiLineLabel(String text) {

  final JTextArea jtp = new JTextArea(text);
  jtp.setLineWrap(true);
  jtp.setWrapStyleWord(true);
  jtp.setFont(UIManager.getFont("Label.font"));
  jtp.setBackground(UIManager.getColor("Label.background"));
  jtp.setEditable(false);
  jtp.addFocusListener( new FocusListener() {
      public void focusGained(FocusEvent e) {
       jtp.transferFocus();
      }
      public void focusLost(FocusEvent e) {
      }
  });
  return jtp;
}


  /**
   * The caller supplies the OK button so that guiInstall can give it focus; every element of
   * assocs must be a String, or the cast in the loop throws ClassCastException.
   */
  static JPanel makeGUI(final JFrame frame,
                        List assocs,
                        final String baseDirectory,
                        final String systemRoot,
                        JButton ok)
  {
    final JPanel p  = new JPanel(new BorderLayout(4,4));
    JComponent explanation = createMultiLineLabel("To associate a particular file extension with CodeWarrior tick the relevant checkbox. To preserve the existing associations untick the relevant checkbox. You can change these settings again later by running cwfileassoc.exe (see Documentation).");
    explanation.setBorder(BorderFactory.createEmptyBorder(0,8,0,8));
    JPanel okPanel = new JPanel(new BorderLayout());
    okPanel.setBorder(BorderFactory.createEmptyBorder(0,0,4,4));
    okPanel.add((new JPanel(new GridBagLayout()) {
                   {
                     add(ok);
                   }
    }), BorderLayout.EAST);
    okPanel.add(explanation, BorderLayout.CENTER);
    p.add(okPanel, BorderLayout.SOUTH);
    Border etched    = BorderFactory.createEtchedBorder();
    Border titled    = BorderFactory.createTitledBorder(etched," Please choose the extensions to associate");
    Border inner     = BorderFactory.createCompoundBorder(titled,BorderFactory.createEmptyBorder(4,4,4,4));
    Border outer     = BorderFactory.createEmptyBorder(4,4,4,4);
    p.setBorder(BorderFactory.createCompoundBorder(outer,inner));
    // extension checkbox list
    JPanel key = new JPanel(new GridLayout(1,2));
    key.add(new JPanel());   // empty holder for the label above the extensions
    key.add(new JLabel("Associate",SwingConstants.CENTER));
    // With three extensions, for example, the grid has four rows, and the header row comes first.
    JPanel center = new JPanel(new GridLayout(assocs.size() + 1,1)); // +1 to place the label
    center.add(key);
    center.setBorder(BorderFactory.createEmptyBorder(24,32,24,32));
    final List extensions = new ArrayList();
    Iterator i = assocs.iterator();
    while(i.hasNext()) {
       String ext = (String) i.next();
       Extension e = new Extension(ext);
       center.add(e);
       extensions.add(e);
    }
    // listener
    ok.addActionListener( new ActionListener()
    {
       public void actionPerformed(ActionEvent e)
       {
          List toAdd    = new ArrayList();
          // toRemove stays empty, and unticked extensions are simply left out of toAdd.
          List toRemove = new ArrayList();
          Iterator i = extensions.iterator();
          while(i.hasNext()) {
            Extension ext = (Extension) i.next();
            if( ext.jcb.isSelected() ) {
              toAdd.add(ext.name);
            }
          }
          new RegisterFileAssocs(toAdd,
                               toRemove,
                               baseDirectory,
                               systemRoot);
          // Notifies only after RegisterFileAssocs has been constructed, so guiInstall returns
          // after registration has run.
          synchronized(p) {
            p.notifyAll();
          }
          frame.dispose();
       }
    });
    p.add(center,BorderLayout.CENTER);
    return p;
  }

  /**
   * One row pairing an extension name with its checkbox, both read by the OK listener. The fixed
   * strut and icon gap line the checkbox up under the "Associate" header. The box starts selected,
   * so an extension is associated unless the user unticks it.
   */
  static class Extension extends JPanel
  {
    String name;
    JCheckBox jcb;
    public Extension(String name)
    {
      super(new FlowLayout(FlowLayout.RIGHT));
      this.name = name;
      add(jcb = new JCheckBox(name));
      add(Box.createHorizontalStrut(67));
      jcb.setHorizontalTextPosition(SwingConstants.LEFT);
      jcb.setIconTextGap(125);
      jcb.setHorizontalAlignment(SwingConstants.RIGHT);
      jcb.setSelected(true);
    }
  }

}
