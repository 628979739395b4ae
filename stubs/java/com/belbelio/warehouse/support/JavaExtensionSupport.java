package com.belbelio.warehouse.support;

import java.awt.Frame;

/**
 * Stand-in for the installer's extension API, which the installer that loads an extension hands
 * to it. Only the members that RPMCheck calls.
 */
public interface JavaExtensionSupport {

    GenericLogWriter getGenericLogWriter(String name);

    boolean isConsoleMode();

    void showMessage(String title, String message);

    void abort(String reason);

    Frame getInstallerFrame();
}
