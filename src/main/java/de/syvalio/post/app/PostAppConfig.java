/*
 * Fixes this program's file names and the config directory names used by the shared Config base
 * class. Constructing it stores the object in the inherited instance field, so it must exist
 * before code reads Config.getInstance().
 */
package de.syvalio.post.app;

import de.syvalio.post.Config;

/**
 * The program's settings, in post.xml in the config home.
 */
public class PostAppConfig extends Config {
    public PostAppConfig() {
        // The field is inherited from Config and assigned here, so creating a second config
        // replaces the first.
        instance = this;
    }

    @Override
    public String getLockFileName() {
        return "post";
    }

    @Override
    protected String getConfigSubDir() {
        return "Post";
    }

    @Override
    protected String getConfigRoot() {
        return "post";
    }

    @Override
    protected String getConfigFileName() {
        return "post.xml";
    }

    @Override
    public String getProjectFileExtension() {
        return ".post";
    }

    @Override
    public String getProjectFileXMLExtension() {
        return ".postx";
    }

    @Override
    public String getProjectLogFileName() {
        return "post.log";
    }
}
