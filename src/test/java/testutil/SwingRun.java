/*
 * Drives Swing from a test thread. Components are found by walking the component tree from a root,
 * and work is posted to the event dispatch thread and waited for through invokeAndWait. click()
 * posts its click with invokeLater so that a modal dialog it opens blocks only the event thread.
 * The following flush still returns, because a showing modal dialog keeps dispatching events.
 */
package testutil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.sap.hcm.ls.shared.util.swing.JMultiLabel;
import com.sap.hcm.ls.shared.util.swing.help.JHelpErrorDialog;

/** Drives Swing windows from a test: finds components, clicks, waits for dialogs (modal ones too). */
public class SwingRun {

    /** Clicks a button; fails if an error dialog comes up. */
    public static void click(Container root, String text) throws Exception {
        later(() -> button(root, text).doClick());
        flush();
        for (Window w : Window.getWindows()) {
            // Only a showing JHelpErrorDialog fails the click, reported with its label texts; root
            // is excluded so clicks inside such a dialog are allowed.
            if (w instanceof JHelpErrorDialog && w.isShowing() && w != root) throw new AssertionError("error dialog: " + labels(w));
        }
    }

    public static AbstractButton button(Container root, String text) {
        for (AbstractButton b : find(root, AbstractButton.class)) {
            // Matches the exact text, and the first such button in depth-first order wins.
            if (text.equals(b.getText())) return b;
        }
        throw new AssertionError("no button " + text);
    }

    /** The text field next to the label with that text. */
    public static JTextField field(Container root, String label) {
        return (JTextField) labelled(root, label, JTextField.class);
    }

    public static JComboBox combo(Container root, String label) {
        return (JComboBox) labelled(root, label, JComboBox.class);
    }

    public static Component labelled(Container root, String label, Class<? extends Component> type) {
        for (JLabel l : find(root, JLabel.class)) {
            // Takes the first component of that type anywhere under the label's parent, which
            // relies on the label and the field sharing a container; with none there, get(0)
            // throws IndexOutOfBoundsException.
            if (label.equals(l.getText())) return find(l.getParent(), type).get(0);
        }
        throw new AssertionError("no field " + label);
    }

    /** The texts of all labels (JMultiLabel too) in the window. */
    public static List<String> labels(Container root) {
        List<String> texts = new ArrayList<>();
        for (JLabel l : find(root, JLabel.class)) texts.add(l.getText());
        for (JMultiLabel l : find(root, JMultiLabel.class)) texts.add(l.getText());
        return texts;
    }

    /**
     * Searches depth-first, a parent before its children, and never includes root itself.
     */
    public static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            if (c instanceof Container) found.addAll(find((Container) c, type));
        }
        // A JMenu's items sit in its popup menu, not among its children, so the search continues
        // there.
        if (root instanceof javax.swing.JMenu) found.addAll(find(((javax.swing.JMenu) root).getPopupMenu(), type));
        return found;
    }

    /** Waits for a showing window, or a component in one, of that type. */
    public static <T extends Component> T waitFor(Class<T> type) throws Exception {
        // 200 tries 50 ms apart give up after about 10 seconds.
        for (int i = 0; i < 200; i++) {
            T found = onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (!w.isShowing()) continue;
                    if (type.isInstance(w)) return type.cast(w);
                    // A window type is matched only against top-level windows; any other type is
                    // searched for inside each showing window in turn.
                    if (!Window.class.isAssignableFrom(type) && !find(w, type).isEmpty()) return find(w, type).get(0);
                }
                return null;
            });
            if (found != null) return found;
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " showed");
    }

    public static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    public static void flush() throws Exception {
        onEdt(() -> null);
    }

    public static <T> T onEdt(Callable<T> c) throws Exception {
        // One-element arrays carry the result and the exception out of the lambda, which cannot
        // assign the enclosing locals.
        Object[] result = new Object[1];
        Exception[] error = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = c.call();
            } catch (Exception e) {
                error[0] = e;
            }
        });
        if (error[0] != null) throw error[0];
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }
}
