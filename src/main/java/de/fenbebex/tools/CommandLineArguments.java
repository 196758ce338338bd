/*
 * Holds the program's command-line arguments in one lazily created shared instance: getInstance
 * returns it, init fills it, and the getters read it. init moves every "-testing" flag into a
 * boolean and keeps the other arguments in their original order; before init, or after init with
 * null, the getters report no arguments.
 */
package de.fenbebex.tools;

import java.util.ArrayList;

public class CommandLineArguments {

    private static CommandLineArguments instance = null;
    
    private ArrayList<String> filteredArgs = null;
    
    private boolean testingMode = false;
    
    private CommandLineArguments () {
        super ();
    }
    
    public static CommandLineArguments getInstance () {
        if (instance == null) {
            instance = new CommandLineArguments ();
        }
        return instance;
    }

    public void init (String[] args) {
        // Only the first call with non-null args takes effect; later calls keep the earlier list
        // and flag.
        if (filteredArgs == null && args != null) {
            this.filteredArgs = new ArrayList<String> ();
            for (int i = 0; i < args.length; i++) {
                if (args[i].equals ("-testing")) {
                    this.testingMode = true;
                } else {
                    filteredArgs.add (args[i]);
                }
            }
        }
    }

    public boolean isTestingMode () {
        return this.testingMode;
    }
    
    public int getArgumentCount () {
        if (filteredArgs == null) {
            return 0; 
        } 
        return filteredArgs.size ();
    }
    
    public boolean hasArgument (String argument) {
        return filteredArgs != null && filteredArgs.contains (argument);
    }
    
    public String getArgument (int index) {
        if (filteredArgs == null) {
            return null; 
        } 
        // An out-of-range index gives null instead of throwing, just as before init.
        if (index < 0 || index >= filteredArgs.size ()) {
            return null; 
        } 
        return filteredArgs.get (index);
    }
    
}
