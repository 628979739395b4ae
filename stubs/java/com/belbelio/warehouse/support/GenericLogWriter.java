package com.belbelio.warehouse.support;

/**
 * Stand-in for the installer's log writer: writes each entry to standard error with the writer's
 * name.
 */
public class GenericLogWriter {

    private String name;

    public GenericLogWriter(String name) {
        this.name = name;
    }

    public void log(String message) {
        System.err.println(name + ": " + message);
    }

    public void log(Exception e) {
        System.err.print(name + ": ");
        e.printStackTrace();
    }
}
