package de.syvalio.post.util;

/**
 * Settings of the simulation program that the main window hands on to its project. Nothing in this
 * program reads them yet.
 */
public class IniFile {
}
