/*
 * Groups static Swing helpers for key bindings and window closing. The removeKeyBinding overloads
 * funnel into one that strips a keystroke from an InputMap and every parent above it.
 * closeWindowOnEscape makes Escape send WINDOW_CLOSING to a window. For JFrame, JDialog and
 * JWindow it does this through the content pane's input and action maps, and for any other window
 * through a key listener. The two print methods log a component's bindings and action keys, level
 * by level.
 */
package valsavik.utility;

import valsavik.log.Log;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.KeyStroke;

/**
  <p>Description: common Swing utility functions</p>
*/

public class CSSwingUtils {

  // ------------- keybindings -----------------------

  public static void removeKeyBinding(JComponent c, int keyCode, int modifiers, int condition)
  {
    InputMap im = c.getInputMap(condition);
    removeKeyBinding(im, keyCode, modifiers);
  }

  public static void removeKeyBinding(JComponent c, int keyCode, int modifiers)
  {
    // Uses the no-argument getInputMap, which is the WHEN_FOCUSED map.
    InputMap im = c.getInputMap();
    removeKeyBinding(im, keyCode, modifiers);
  }

  public static void removeKeyBinding(InputMap im, int keyCode, int modifiers)
  {
    removeKeyBinding(im, KeyStroke.getKeyStroke(keyCode, modifiers));
  }

  /**
   * Walks the parent chain because removing the keystroke only from the component's own map would
   * leave it resolving through an inherited parent map; a null map does nothing.
   */
  public static void removeKeyBinding(InputMap im, KeyStroke ks ) {
    while (im!=null) {
      im.remove(ks);
      im = im.getParent();
    }
  }

// utile per chiudere le finestre funzionali con esc.
  public static void closeWindowOnEscape(final Window w) {
    // The content pane of a JFrame, JDialog or JWindow must be a JPanel, otherwise the cast throws
    // ClassCastException.
    JPanel cp=null;
    if (w instanceof JFrame) {
      cp = (JPanel)((JFrame)w).getContentPane();
    }
    else if (w instanceof JDialog) {
      cp = (JPanel)((JDialog)w).getContentPane();
    }
    else if (w instanceof JWindow) {
      cp = (JPanel)((JWindow)w).getContentPane();
    }
    else {
      // Other windows get a key listener, which only sees Escape while the window itself has key
      // focus.
      w.addKeyListener(new KeyAdapter() {
          public void keyPressed(KeyEvent e) {
            if (e.getKeyCode()==KeyEvent.VK_ESCAPE) {
              // Dispatching WINDOW_CLOSING runs the window's close operation and window listeners
              // as if it were closed from the title bar.
              w.dispatchEvent(
                  new WindowEvent(w,WindowEvent.WINDOW_CLOSING)
              );
            }
          }
      }
      );
      return;
    }
//text components gestiscono l'esc per fini propri
    InputMap im=cp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),EXIT_CONSTANT);
    Action rv=new AbstractAction(){
        public void actionPerformed(ActionEvent e){
            w.dispatchEvent(
                new WindowEvent(w,WindowEvent.WINDOW_CLOSING)
            );
        }

    };

    ActionMap am=cp.getActionMap();
    am.put(EXIT_CONSTANT,rv);
  }

  /**
   * Shared key that links the Escape entry in the input map to the close action in the action map.
   */
  private static final String EXIT_CONSTANT="esci";

  public static void printAllBindings(JComponent cmp, int condition) {
    InputMap im=cmp.getInputMap(condition);
    while (im!=null) {
      KeyStroke ks[]=im.keys();
      if (ks!=null) {
        String sKS;
        for (int i=0;i<ks.length;i++) {
          KeyStroke k=ks[i];

          String sModif= k.getModifiers()==0?"":KeyEvent.getKeyModifiersText(k.getModifiers())+"+";
          sKS= sModif+KeyEvent.getKeyText(k.getKeyCode());
          while (sKS.length()<30) sKS+=" ";
          Log.debug(sKS+"    =    "+im.get(k));
        }
      }
      Log.debug("\n********************************");
      Log.debug("***** Parent InputMap **********");
      im=im.getParent();
    }
  }

  public static void printActionMap(JComponent cmp) {
    ActionMap am=cmp.getActionMap();
    while (am!=null) {
      Object[] ids=am.keys();
      if (ids!=null) {
        for (int i=0;i<ids.length;i++) {
          String id=ids[i].toString();
          Log.debug(id);
        }
      }
      Log.debug("\n********************************");
      Log.debug("***** Parent ActionMap **********");
      am=am.getParent();
    }
  }

}
