package de.syvalio.post;

import java.io.File;

/**
 * Receives the events that {@link Config} fires after a setting was stored. Every method has an
 * empty default, so a listener overrides only the events it uses.
 */
public interface ConfigListener {
    default void defaultUserHomeChanged(File userHome) {
    }

    default void defaultAxisSchemeChanged(int usedAxis) {
    }

    default void defaultInteriourL1Changed(Number l1) {
    }

    default void defaultL1Changed(Number l1) {
    }

    default void defaultInteriourL2Changed(Number l2) {
    }

    default void defaultL2Changed(Number l2) {
    }

    default void showSystemInformation(boolean enable) {
    }
}
