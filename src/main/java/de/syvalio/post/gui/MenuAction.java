/*
 * Base for Swing actions whose name comes from Translator and whose icon is looked up through
 * ImageLoader as "res/" + key + "16.png". Subclasses supply actionPerformed.
 */
package de.syvalio.post.gui;

import de.syvalio.Translator;

import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

public abstract class MenuAction extends AbstractAction {
   
   private static final long serialVersionUID = -2007108232362369615L;
   
   public MenuAction(String translationKey) {
      this(translationKey, false);
   }
   
   public MenuAction(String translationKey, boolean setMnemonic) {
      this(Translator.translate(translationKey), ImageLoader.loadIcon("res/" + translationKey + "16.png"), setMnemonic);
   }
   
   public MenuAction(String name, Icon icon, boolean setMnemonic) {
      super(name, icon);
      if (setMnemonic) {
         // The mnemonic is the code of the upper-cased first character, e.g. 'D' = 68, which
         // equals KeyEvent.VK_D. An empty name throws StringIndexOutOfBoundsException.
         int mnemonic = name.toUpperCase().charAt(0);
         putValue(MNEMONIC_KEY, mnemonic);
      }
   }
   
   public MenuAction(String translationKey, Icon icon) {
      super(Translator.translate(translationKey), icon);
   }
   
   public void setMnemonic(KeyEvent mnemonic) {
      putValue(MNEMONIC_KEY, mnemonic.getKeyCode());
   }
   
   public void setAccelerator(KeyStroke accelerator) {
      // A null accelerator leaves any existing one in place.
      if (accelerator != null)
         putValue(ACCELERATOR_KEY, accelerator);
   }
}
