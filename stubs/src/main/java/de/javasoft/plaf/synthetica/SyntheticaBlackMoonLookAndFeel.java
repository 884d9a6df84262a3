/*
 * Stand-in for the "BlackMoon" theme of the commercial Synthetica look-and-feel library, which no
 * public registry serves. It is the plain look and feel of SyntheticaLookAndFeel (the JDK's
 * Metal) and holds no licence logic.
 */
package de.javasoft.plaf.synthetica;

public class SyntheticaBlackMoonLookAndFeel extends SyntheticaLookAndFeel {
}
