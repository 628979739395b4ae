/*
 * Builds REGEDIT4 registry-file text that points each added extension at bin\IDE.exe under the
 * base directory and deletes the keys of each removed one. It writes that text to a temporary .reg
 * file and runs regedit.exe from systemRoot on it silently. All of this happens in the
 * constructor, which blocks until regedit exits and then deletes the file.
 */
package com.belbelio.warehouse.installer.x;

import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.List;

/**
 * <code>RegisterFileAssocs</code> provides functionality for associating CodeWarrior files.
 */

public class RegisterFileAssocs {

    public RegisterFileAssocs(List toAdd, List toRemove, String baseDirectory, String systemRoot) {

        StringBuffer dotreg = new StringBuffer("REGEDIT4\n");

        if (toAdd != null) {
            Iterator i = toAdd.iterator();
            while (i.hasNext()) {
                // escape the base directory - there's better ways of doing this!
                String escapedBD = "";
                // Doubles each backslash, as the .reg format requires inside quoted strings, e.g.
                // C:\CW becomes C:\\CW.
                for (int j = 0; j < baseDirectory.length(); j++) {
                    escapedBD += baseDirectory.charAt(j);
                    if (baseDirectory.charAt(j) == '\\') {
                        escapedBD += '\\';
                    }
                }
                String ext = (String) i.next();
                // Drops the leading dot to name the file type, e.g. .cpp maps to cppFile.
                String extFile = ext.substring(1) + "File";
                // With base C:\CW, the command stored after regedit unescapes this line is
                // "C:\CW\bin\IDE.exe" "%1", which quotes both the program and the path of the file
                // being opened.
                String application = "\"\\\"" + escapedBD + "\\\\bin\\\\IDE.exe\\\" \\\"%1\\\"\"\n";

                dotreg.append("[HKEY_CLASSES_ROOT\\" + ext + "]\n");
                dotreg.append("@=\"" + extFile + "\"\n\n");
                dotreg.append("[HKEY_CLASSES_ROOT\\" + extFile + "\\Shell\\Open\\Command]\n");
                dotreg.append("@=" + application);

                dotreg.append("[HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\FileExts\\"
                        + ext + "]\n");
                // A value written as - is deleted, which clears the per-user Explorer choices for
                // this extension so the class key above takes effect.
                dotreg.append("\"Application\"=-\n");
                dotreg.append("[HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\FileExts\\"
                        + ext + "]\n");
                dotreg.append("\"Progid\"=-\n");

                dotreg.append("\n");
            }

            // Removals are written only inside the toAdd null check, so a null toAdd produces a
            // file holding just the header.
            Iterator removeIter = toRemove.iterator();
            while (removeIter.hasNext()) {
                String ext = (String) removeIter.next();
                String extFile = ext.substring(1) + "File";

                // A key name prefixed with - tells regedit to delete that whole key.
                dotreg.append("[-HKEY_CLASSES_ROOT\\" + ext + "]\n");
                dotreg.append("@=-\n");
                dotreg.append("[HKEY_CLASSES_ROOT\\" + extFile + "\\Shell\\Open\\Command]\n");
                dotreg.append("@=-\n");

                dotreg.append("[HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\FileExts\\"
                        + ext + "]\n");
                dotreg.append("\"Application\"=-\n");
                dotreg.append("[HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\FileExts\\"
                        + ext + "]\n");
                dotreg.append("\"Progid\"=-\n");

                dotreg.append("\n");
            }
        }

        try {
            // Write a temporary .reg file
            File tmpdir = new File(System.getProperty("java.io.tmpdir"));
            File dotregfile = new File(tmpdir,
                "cwassoc" + (int) (Math.random() * Integer.MAX_VALUE) + ".reg");
            FileWriter fw = new FileWriter(dotregfile);
            fw.write(dotreg.toString());
            fw.close();

            // Apply the .reg file to regedit.exe
            String[] cmdline = new String[]{systemRoot + "\\regedit.exe",
                                            "/s", dotregfile.getAbsolutePath()};

            Process p = Runtime.getRuntime().exec(cmdline);
            // Waits for regedit to finish so the file is not deleted while it is still being read.
            p.waitFor();

            // Remove the .reg file
            dotregfile.delete();
        } catch (Exception ioe) {
            // Failures are only printed; the constructor returns normally and the caller is not
            // told.
            ioe.printStackTrace();
        }
    }
}
