package de.syvalio.post.util;

/**
 * Told when another start of the program handed its arguments to this one.
 */
public interface SingleInstanceListener {
    void newActivation(String[] params);
}
