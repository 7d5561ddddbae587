package unnamed;

import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * An action of a dialog's buttons with its text, tooltip, mnemonic and key. The keys "close"
 * and "cancel" are bound to Escape, "bookmark_help" to F1.
 */
public abstract class ToolbarAction extends AbstractAction {
    private final String key;

    protected ToolbarAction(String text, Icon icon, String tooltip, Integer mnemonic, String key) {
        super(text, icon);
        this.key = key;
        putValue(SHORT_DESCRIPTION, tooltip);
        putValue(MNEMONIC_KEY, mnemonic);
    }

    /** Binds the action's key in the component for the condition (a JComponent.WHEN_ constant). */
    public static void install(JComponent component, ToolbarAction action, int condition) {
        int code = "close".equals(action.key) || "cancel".equals(action.key) ? KeyEvent.VK_ESCAPE
            : "bookmark_help".equals(action.key) ? KeyEvent.VK_F1 : KeyEvent.VK_UNDEFINED;
        component.getInputMap(condition).put(KeyStroke.getKeyStroke(code, 0), action.key);
        component.getActionMap().put(action.key, action);
    }

    public static void registerKeyBinding(JComponent component, ToolbarAction action, int condition) {
        install(component, action, condition);
    }
}
