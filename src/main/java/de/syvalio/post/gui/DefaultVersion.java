/*
 * Holds a program's name and version and a JavaFX read-only title property set once to "name
 * version", the same text fullVersion returns. For example, "Post" and "1.0" give "Post 1.0".
 * Nothing in this class changes the title after construction.
 */
package de.syvalio.post.gui;

import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;

/**
 * Name and version of the program; the window title is made of both.
 */
public class DefaultVersion {
    private final String name;
    private final String version;
    private final ReadOnlyStringWrapper title;

    public DefaultVersion(String name, String version) {
        this.name = name;
        this.version = version;
        // The wrapper stays private and writable. Callers only get its read-only view from
        // titleProperty.
        this.title = new ReadOnlyStringWrapper(name + " " + version);
    }

    public String name() {
        return name;
    }

    public String fullVersion() {
        return name + " " + version;
    }

    public String getTitle() {
        return title.get();
    }

    public ReadOnlyStringProperty titleProperty() {
        return title.getReadOnlyProperty();
    }
}
