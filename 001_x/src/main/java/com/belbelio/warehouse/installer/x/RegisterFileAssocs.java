package com.belbelio.warehouse.installer.x;

import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.List;

/**
 * <code>RegisterFileAssocs</code> provides functionality for associating CodeWarrior files.
 */

public class RegisterFileAssocs {

    /**
     * Builds a REGEDIT4 script and runs it silently through systemRoot\regedit.exe. When toAdd is
     * null nothing is written except the header, and toRemove is only read when toAdd is non-null.
     * Errors are printed, not thrown.
     */
    public RegisterFileAssocs(List toAdd, List toRemove, String baseDirectory, String systemRoot) {

        StringBuffer dotreg = new StringBuffer("REGEDIT4\n");

        if (toAdd != null) {
            Iterator i = toAdd.iterator();
            while (i.hasNext()) {
                // escape the base directory - there's better ways of doing this!
                String escapedBD = "";
                // Doubles each backslash, as .reg string values require; for example, C:\CW
                // becomes C:\\CW.
                for (int j = 0; j < baseDirectory.length(); j++) {
                    escapedBD = new StringBuffer().append(escapedBD).append(baseDirectory.charAt(j)).toString();
                    if (baseDirectory.charAt(j) == '\\') {
                        escapedBD = new StringBuffer().append(escapedBD).append('\\').toString();
                    }
                }
                String ext = (String) i.next();
                // The ProgID is the extension without its dot followed by "File", so ".cpp" gives
                // "cppFile".
                String extFile = new StringBuffer().append(ext.substring(1)).append("File").toString();
                // Produces the value "\"<dir>\\bin\\IDE.exe\" \"%1\"", which quotes both the
                // executable and the opened file.
                String application = new StringBuffer().append("\"\\\"").append(escapedBD)
                        .append("\\\\bin\\\\IDE.exe\\\" \\\"%1\\\"\"\n").toString();

                dotreg.append(new StringBuffer().append("[HKEY_CLASSES_ROOT\\").append(ext).append("]\n").toString());
                dotreg.append(new StringBuffer().append("@=\"").append(extFile).append("\"\n\n").toString());
                dotreg.append(new StringBuffer().append("[HKEY_CLASSES_ROOT\\").append(extFile)
                        .append("\\Shell\\Open\\Command]\n").toString());
                dotreg.append(new StringBuffer().append("@=").append(application).toString());

                dotreg.append(new StringBuffer()
                        .append("[HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\FileExts\\")
                        .append(ext).append("]\n").toString());
                // Removing the per-user Explorer overrides lets the HKEY_CLASSES_ROOT mapping take
                // effect.
                dotreg.append("\"Application\"=-\n");
                dotreg.append(new StringBuffer()
                        .append("[HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\FileExts\\")
                        .append(ext).append("]\n").toString());
                dotreg.append("\"Progid\"=-\n");

                dotreg.append("\n");
            }

            Iterator removeIter = toRemove.iterator();
            while (removeIter.hasNext()) {
                String ext = (String) removeIter.next();
                String extFile = new StringBuffer().append(ext.substring(1)).append("File").toString();

                // The leading minus deletes the whole extension key.
                dotreg.append(new StringBuffer().append("[-HKEY_CLASSES_ROOT\\").append(ext).append("]\n").toString());
                dotreg.append("@=-\n");
                dotreg.append(new StringBuffer().append("[HKEY_CLASSES_ROOT\\").append(extFile)
                        .append("\\Shell\\Open\\Command]\n").toString());
                dotreg.append("@=-\n");

                dotreg.append(new StringBuffer()
                        .append("[HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\FileExts\\")
                        .append(ext).append("]\n").toString());
                dotreg.append("\"Application\"=-\n");
                dotreg.append(new StringBuffer()
                        .append("[HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\FileExts\\")
                        .append(ext).append("]\n").toString());
                dotreg.append("\"Progid\"=-\n");

                dotreg.append("\n");
            }
        }

        try {
            // Write a temporary .reg file
            File tmpdir = new File(System.getProperty("java.io.tmpdir"));
            File dotregfile = new File(tmpdir,
                new StringBuffer().append("cwassoc").append((int) (Math.random() * Integer.MAX_VALUE)).append(".reg").toString());
            FileWriter fw = new FileWriter(dotregfile);
            fw.write(dotreg.toString());
            fw.close();

            // Apply the .reg file to regedit.exe
            String[] cmdline = new String[]{new StringBuffer().append(systemRoot).append("\\regedit.exe").toString(),
                                            "/s", dotregfile.getAbsolutePath()};

            Process p = Runtime.getRuntime().exec(cmdline);
            // Waits for regedit to finish before deleting the file it reads.
            p.waitFor();

            // Remove the .reg file
            dotregfile.delete();
        } catch (Exception ioe) {
            ioe.printStackTrace();
        }
    }
}
