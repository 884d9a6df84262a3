/*
 * Stand-in for the look-and-feel class of the commercial Synthetica library, which no public
 * registry serves. It is the JDK's Metal look and feel plus setFont, which sets the default font
 * of every UI element. It holds no licence logic.
 */
package de.javasoft.plaf.synthetica;

import java.awt.Font;
import java.util.ArrayList;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class SyntheticaLookAndFeel extends MetalLookAndFeel {

    /** Every font of the installed look and feel becomes name at size, keeping its style. */
    public static void setFont(String name, int size) {
        for (Object key : new ArrayList(UIManager.getLookAndFeelDefaults().keySet())) {
            Object v = UIManager.get(key);
            if (v instanceof Font) UIManager.put(key, new FontUIResource(name, ((Font) v).getStyle(), size));
        }
    }
}
