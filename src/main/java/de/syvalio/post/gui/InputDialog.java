/*
 * A JPanel whose no-argument constructor uses a BorderLayout with two-pixel horizontal and
 * vertical gaps.
 */
package de.syvalio.post.gui;

import java.awt.BorderLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class InputDialog extends JPanel {
   public InputDialog() {
      setLayout(new BorderLayout(2, 2));
   }

   public InputDialog(LayoutManager layout) {
      super(layout);
   }
}
