package com.belbelio.warehouse.support;

import com.belbelio.warehouse.installer.x.RPMCheck;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;

/**
 * Stand-in for the installer that loads the RPMCheck extension: it hands itself to RPMCheck,
 * runs checkVersions with its own command-line arguments and prints the result. Console mode
 * when there is no display, else GUI mode with a frame of its own.
 */
public class StandInInstaller implements JavaExtensionSupport {

    private Frame frame;

    public static void main(String[] args) throws Exception {
        RPMCheck.setJavaExtensionSupport(new StandInInstaller());
        System.out.println("RPMCheck.checkVersions: " + RPMCheck.checkVersions(args));
        System.exit(0);
    }

    public GenericLogWriter getGenericLogWriter(String name) {
        return new GenericLogWriter(name);
    }

    public boolean isConsoleMode() {
        return GraphicsEnvironment.isHeadless();
    }

    public void showMessage(String title, String message) {
        System.out.println(title + ": " + message);
    }

    public void abort(String reason) {
        System.out.println("Install aborted: " + reason);
        System.exit(1);
    }

    public Frame getInstallerFrame() {
        if (frame == null) {
            frame = new JFrame("Stand-in installer");
            frame.setSize(400, 300);
            frame.setVisible(true);
        }
        return frame;
    }
}
