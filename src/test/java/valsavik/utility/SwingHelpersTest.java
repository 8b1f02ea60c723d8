package valsavik.utility;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import valsavik.lang.CSBeep;
import valsavik.lang.CSNode;

/** CSSwingUtils, CSNode and CSBeep, on the Xvfb display of .ci/setup. */
class SwingHelpersTest {

    /** Shows the window, presses Esc on the keyboard and waits for its closing. */
    private static boolean escCloses(Window w) throws Exception {
        CountDownLatch closing = new CountDownLatch(1);
        SwingUtilities.invokeAndWait(() -> {
            CSSwingUtils.closeWindowOnEscape(w);
            w.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) { closing.countDown(); }
            });
            w.setSize(200, 100);
            w.setVisible(true);
            w.toFront();
            w.requestFocus();
        });
        Robot robot = new Robot();
        robot.waitForIdle();
        for (int i = 0; i < 50 && !w.isFocused(); i++) Thread.sleep(100);
        robot.keyPress(KeyEvent.VK_ESCAPE);
        robot.keyRelease(KeyEvent.VK_ESCAPE);
        boolean closed = closing.await(5, TimeUnit.SECONDS);
        SwingUtilities.invokeAndWait(w::dispose);
        return closed;
    }

    @Test
    void escapeClosesWindows() throws Exception {
        JFrame f = new JFrame("f");
        assertTrue(escCloses(f));
        assertFalse(f.isVisible()); // JFrame hides on closing
        assertTrue(escCloses(new JDialog((Frame) null, "d")));
        assertTrue(escCloses(new Frame("awt"))); // a plain window gets a key listener
    }

    @Test
    void keyBindingsInstalledAndRemoved() {
        JFrame f = new JFrame();
        CSSwingUtils.closeWindowOnEscape(f);
        JComponent cp = (JComponent) f.getContentPane();
        KeyStroke esc = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        Object key = cp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(esc);
        assertNotNull(cp.getActionMap().get(key));
        CSSwingUtils.removeKeyBinding(cp, KeyEvent.VK_ESCAPE, 0, JComponent.WHEN_IN_FOCUSED_WINDOW);
        assertNull(cp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(esc));

        // the look and feel's binding sits in a parent map: it goes too
        JTextField tf = new JTextField();
        KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
        assertNotNull(tf.getInputMap().get(copy));
        assertNull(tf.getInputMap().keys()); // none in the field's own map
        CSSwingUtils.removeKeyBinding(tf, KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
        assertNull(tf.getInputMap().get(copy));
        f.dispose();
    }

    @Test
    void nodeRules() {
        CSNode root = new CSNode("root", "r", 0), folder = new CSNode("cartella", "f", 0);
        CSNode a = new CSNode("a", "ca", 1), b = new CSNode("b", "cb", 2, "X");
        root.add(folder);
        folder.add(a);
        folder.add(b);
        assertEquals("cartella", folder.toString());

        a.setEnabled(true); // enabling a node enables its ancestors, disabling does not
        assertTrue(folder.getEnabled() && root.getEnabled());
        a.setEnabled(false);
        assertFalse(a.getEnabled());
        assertTrue(folder.getEnabled());

        folder.getAllLeaf(folder);
        assertEquals(2, folder.Leaf.size());
        CSNode x = new CSNode("x", "X", 3);
        assertTrue(folder.getLinkLeafe(x)); // under b, whose link names X
        assertSame(b, x.getParent());
        assertFalse(folder.getLinkLeafe(new CSNode("y", "Y", 3)));

        CSNode linked = new CSNode("l", "cb", 1);
        CSNode holder = new CSNode("h", "h", 0);
        holder.add(new CSNode("k", "k", 1, "cb"));
        assertSame(holder, linked.getLink(holder));
        assertSame(linked.Leaf, holder.Leaf);
        assertNull(linked.getLink(folder));

        CSNode copy = root.copy();
        assertEquals("root", copy.label);
        assertTrue(copy.getEnabled());
        assertNull(copy.getParent());
    }

    @Test
    void beepOnTheDisplay() {
        assertDoesNotThrow(() -> {
            CSBeep.beep();
            CSBeep.beep(2);
        });
    }
}
