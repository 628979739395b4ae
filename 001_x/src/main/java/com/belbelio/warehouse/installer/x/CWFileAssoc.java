/*
 * Runs an interactive console session that looks for CodeWarrior installations under the directory
 * given as the only argument. If several are found, it asks the user to pick one. It then asks,
 * for each extension in assoc, whether to set, remove or keep its association. The answers fill
 * two lists, which are passed with the chosen installation path and a Windows directory to
 * RegisterFileAssocs, whose constructor writes and applies the registry changes. Both prompts
 * share one standard-input reader, which is closed before registration starts.
 */
package com.belbelio.warehouse.installer.x;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <code>CWFileAssoc</code> provides the stand-alone CLI UI for setting or removing
 * CodeWarrior file associations through <code>RegisterFileAssocs</code>.
 * 
 * <pre>
 *               Command line parameters: &lt;installation-directory&gt;
 * </pre>
 *               
 */

public class CWFileAssoc {

    /**
     * Extensions offered for association, each with its leading dot; this order is the prompt
     * order here, and CWGUIChoice reuses the same array to build its checkboxes.
     */
    static String[] assoc = {".mcp", ".c", ".h", ".cpp", ".hpp", ".s", ".scat"};

    public static void main(String[] args) throws IOException {

        // Exactly one argument is required; any other count prints the usage line and exits with
        // status 1.
        if (args.length != 1) {
            System.out.println("Usage: cwfileassoc.exe <installation-directory>");
            System.exit(1);
        }

        BufferedReader br = new BufferedReader(new InputStreamReader(System.in));

        System.out.println("\n CodeWarrior File Associations");
        System.out.println(" =============================");
        System.out.println();

        File baseDirectory = null;

        // Find the installation of CodeWarrior
        List versions = getCodeWarriorVRs(new File(args[0]));
        // Zero installations exits with status 1, one is used without asking, and two or more are
        // listed by index for the user to choose from.
        switch (versions.size()) {
            case 0:
                System.out.println(" No versions of codewarrior were found in: " + args[0]);
                System.exit(1);
                break;
            case 1:
                // only one - so carry on
                baseDirectory = (File) versions.get(0);
                break;
            default:
                System.out.println("\n * Please select a CodeWarrior version to associate files with:\n ");
                for (int i = 0; i < versions.size(); i++) {
                    System.out.println("    [" + i + "]" + versions.get(i));
                }
                System.out.print("\n    Please enter a number: ");
                // The loop ends on a valid index or on end of input. At end of input no version
                // has been chosen, so the program ends.
                for (String line = br.readLine(); line != null; line = br.readLine()) {
                    try {
                        int chosen = Integer.parseInt(line);
                        // An out-of-range number takes the same retry path as non-numeric text,
                        // e.g. with two versions listed, input 2 is rejected and only 0 or 1 is
                        // accepted.
                        if ((chosen < 0) || (chosen >= versions.size())) {
                            throw new NumberFormatException();
                        }
                        baseDirectory = (File) versions.get(chosen);
                        break;
                    } catch (NumberFormatException nfe) {
                        System.out.print("    Please enter a number: ");
                    }
                }
                if (baseDirectory == null) {
                    System.exit(1);
                }
                break;
        }

        System.out.println("\n * Please choose which file types to associate with CodeWarrior: \n");
        System.out.println("    Enter a single character: (S)et, (R)emove or S(A)me");
        System.out.println();

        List toAdd = new ArrayList();
        List toRemove = new ArrayList();

        for (int i = 0; i < assoc.length; i++) {
            System.out.print("    " + assoc[i] + " (S|R|A): ");
            String line = br.readLine();
            // For each extension, a blank line or an unrecognised letter re-prompts, while a line
            // starting with S, R or A in either case is recorded and ends the loop. Only the first
            // character counts, so "set" means S and "xyz" re-prompts. At end of input the loop
            // ends with no choice recorded, and every later extension is skipped the same way
            // because readLine keeps returning null.
            while (line != null) {
                if (!line.equals("")) {
                    line = line.toUpperCase().substring(0, 1);
                    switch (Character.toUpperCase(line.charAt(0))) {
                        case 'S':
                            toAdd.add(assoc[i]);
                            break;
                        case 'R':
                            toRemove.add(assoc[i]);
                            break;
                        case 'A':
                            break;
                        default:
                            System.out.println("    Please enter a single character: (S)et, (R)emove or S(A)me");
                            System.out.print("    " + assoc[i] + " (S|R|A): ");
                            line = br.readLine();
                            // Continues the enclosing while loop with the freshly read line,
                            // bypassing the re-prompt at the bottom of the loop.
                            continue;
                    }
                    // Reached only for S, R or A, leaving the while loop so the next extension is
                    // asked.
                    break;
                }
                System.out.print("    " + assoc[i] + " (S|R|A): ");
                line = br.readLine();
            }
        }

        br.close();

        // Kludge : we need the location of the windows/winnt dir to find regedit.exe
        File WINDOWS = new File("C:\\WINDOWS\\");
        File WINNT = new File("C:\\WINNT\\");
        // C:\WINNT is used whenever C:\WINDOWS is missing, without checking that C:\WINNT exists.
        File SystemRoot = WINDOWS.exists() ? WINDOWS : WINNT;

        // Carry out the file associations
        new RegisterFileAssocs(toAdd, toRemove, baseDirectory.getAbsolutePath(),
            SystemRoot.getAbsolutePath());
    }

    /**
     * Looks for CodeWarrior installations three directory levels below
     * <code>IDEs/CodeWarrior/CodeWarrior</code> in the given root.
     * 
     * @return a <code>List</code> of <code>File</code>s of installation locations of CodeWarrior
     */
    public static List getCodeWarriorVRs(File root) {

        // Collects every directory exactly three levels below root/IDEs/CodeWarrior/CodeWarrior,
        // e.g. .../CodeWarrior/a/b/c. A branch that stops at one or two levels contributes
        // nothing, and a missing base directory gives an empty list.
        List versions = new ArrayList();
        File codeWarriorDirectory = new File(root, "IDEs/CodeWarrior/CodeWarrior");
        if (codeWarriorDirectory.exists()) {
            Iterator i = getDirectories(codeWarriorDirectory).iterator();
            while (i.hasNext()) {
                Iterator j = getDirectories((File) i.next()).iterator();
                while (j.hasNext()) {
                    Iterator k = getDirectories((File) j.next()).iterator();
                    while (k.hasNext()) {
                        versions.add(k.next());
                    }
                }

            }
        }

        return versions;
    }

    /**
     * Returns the immediate subdirectories of dir in whatever order listFiles gives them, which is
     * unspecified. When listFiles returns null, as it does for a non-directory or on an I/O error,
     * the list is empty.
     */
    private static List getDirectories(File dir) {
        List result = new ArrayList();
        File[] vers = dir.listFiles();
        if (vers != null) {
            for (int i = 0; i < vers.length; i++) {
                if (vers[i].isDirectory()) {
                    result.add(vers[i]);
                }
            }
        }

        return result;
    }
}
