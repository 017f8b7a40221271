package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkListener;

/**
 * JTextField with online help URL and tooltip means and optional surrounding label and component.
 * Initial size is given as size of the text string (number of columns).
 */
@SuppressWarnings("serial")
public class JHelpTextField extends JTextField implements JHelpComponent {
	
    private URL							helpURL;
    
    private JComponent					baseComponent;
    
    private JHelpLabel					helpLabel = null;
    
    /**
     * Constructor
     */
    public JHelpTextField(JComponentDescription jcdescr) {
        this(jcdescr, (Component) null, (String) null);
    }
    
    /**
     * Constructor
     */
    public JHelpTextField(JComponentDescription jcdescr, Component rightComp) {
        this(jcdescr, rightComp, (String) null);
    }
    
    /**
     * Constructor
     */
    public JHelpTextField(JComponentDescription jcdescr, String text) {
        this(jcdescr, (Component) null, text);
    }
    
    /**
     * Constructor
     */
    public JHelpTextField(JComponentDescription jcdescr, Component rightComp, String text) {
        this(jcdescr, rightComp, text, 0);
    }
    
    /**
     * Constructor
     */
    public JHelpTextField(JComponentDescription jcdescr, String text, int columns) {
        this(jcdescr, (Component) null, text, columns);
    }
    
    /**
     * Constructor with maximum text length
     */
    public JHelpTextField(JComponentDescription jcdescr, String text, int columns, int maxLength) {
        this(jcdescr, (Component) null, text, columns, maxLength);
    }
    
    /**
     * Constructor
     */
    public JHelpTextField(JComponentDescription jcdescr, Component rightComp, String text, int columns) {
    	this(jcdescr, rightComp, text, columns, 0);
    }
    
    /**
     * Constructor with maximum text length
     */
    public JHelpTextField(JComponentDescription jcdescr, Component rightComp, String text, int columns, int maxLength) {
        super(columns);
        helpURL = jcdescr.OnlineHelp;
        // Installed before setText so the initial text already goes into the limited document. A
        // maxLength of 0 or less keeps the default document.
        if (maxLength > 0) setDocument(new LimitedLengthDocument(maxLength));
        setText(text);
        if (jcdescr.Tooltip != null) setToolTipText(jcdescr.Tooltip);
        // With no title, icon or right component, the field is its own base component. Otherwise
        // it sits in the CENTER of a panel, and callers must add getBaseComponent() rather than
        // the field itself.
        if (jcdescr.Title == null && jcdescr.TitleIcon == null && rightComp == null) {
            baseComponent = this;
        } else {
            JPanel jp = new JPanel(new BorderLayout(4, 2));
            jp.setBorder(new EmptyBorder(2, 4, 2, 4));
            jp.add(this, BorderLayout.CENTER);
            if (rightComp != null) {
                jp.add(rightComp, BorderLayout.EAST);
            }
            if (jcdescr.Title != null || jcdescr.TitleIcon != null) {
                helpLabel = new JHelpLabel(jcdescr, JLabel.LEFT);
				// Label placement follows jcdescr.Orientation, with WEST passed as the default
				// constraint.
				helpLabel.addTo(jp, JHelpAbstractComponent.getLayoutConstraint(jcdescr.Orientation, BorderLayout.WEST));
            }
            baseComponent = jp;
        }
		// Pass the Enter key on to the root pane (e.g. for default buttons)
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// The field's action listeners are notified, then Enter is forwarded to the root
				// pane so it can act on it, for example through a default button. The event is
				// consumed only when a root pane exists. A field that is not yet in a window keeps
				// normal Enter handling.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					JRootPane root = ((JComponent)e.getSource()).getRootPane();
					if (root != null) {
						postActionEvent();
						root.dispatchEvent(e);
						e.consume();
					}
				}
			}
		});
        // Registered after the Enter handler is installed.
        if (jcdescr.Listener != null) {
            addActionListener(jcdescr.Listener);
        }
    }
    
    /*
     * JHelpComponent methods
     */
    
    public JComponent getJComponent() { return this; }
    public JComponent getBaseComponent() { return baseComponent; }
    public JHelpComponent[] getChildHelpComponents() {
    	// When a label exists it is listed before the field.
    	if (helpLabel == null) return new JHelpComponent[] { this };
    	else return new JHelpComponent[] { helpLabel, this };
    }
    /**
     * Adds the base component, so a wrapping panel, its label and its right component come along.
     */
    public void addTo(Container parent) { parent.add(getBaseComponent()); }
    public void addTo(Container parent, Object constraints) { parent.add(getBaseComponent(), constraints); }
    public void removeFrom(Container parent) { parent.remove(getBaseComponent()); }
    
    public URL getHelpURL() { return helpURL; }
    public boolean hasOnlineHelp() { return JHelpAbstractComponent.hasOnlineHelp(this); }
    public void displayOnlineHelp(JHelpDialogVisualizer dialogVis, HyperlinkListener hlinkListener) throws IOException {
        JHelpAbstractComponent.displayOnlineHelp(dialogVis, this, hlinkListener);
    }
    
}
