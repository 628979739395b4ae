package com.belbelio.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * <code>ProcessWrapper</code> runs a command and collects its standard output.
 */
public class ProcessWrapper {

    private Process process;

    private String stdOut = "";

    /**
     * Starts the command; its standard error goes to this program's standard error.
     */
    public ProcessWrapper(String[] command) throws IOException {
        // Standard error is inherited rather than piped, so only standard output has to be
        // drained.
        process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
    }

    /**
     * Reads the standard output to its end, so a full pipe never blocks the command, then waits
     * for the command to finish.
     */
    public void waitFor() throws IOException, InterruptedException {
        StringBuffer out = new StringBuffer();
        BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // readLine drops line terminators. Appending '\n' turns \r\n into \n and adds a final
        // newline when the output has none.
        for (String line = br.readLine(); line != null; line = br.readLine()) {
            out.append(line).append('\n');
        }
        br.close();
        // The exit code is not checked or kept.
        process.waitFor();
        // getStdOut returns an empty string until waitFor has returned.
        stdOut = out.toString();
    }

    public String getStdOut() {
        return stdOut;
    }
}
