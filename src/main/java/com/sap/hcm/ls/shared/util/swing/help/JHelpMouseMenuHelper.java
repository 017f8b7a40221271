package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * The JHelpMouseMenuHelper reacts on a released F1-key or a mouse event
 * and opens the online help
 */
public abstract class JHelpMouseMenuHelper implements OnlineHelpInvoker, MouseListener, KeyListener, HyperlinkListener {
    /**
     * Text of the single item in the popup that is created anew on each non-left mouse press.
     */
    private String text;

    private char mnemonic;

    /**
     * Constructor
     * @param text - the text of the popup menu item
     * @param mnemonic - the mnemonic of the popup menu item
     */
    public JHelpMouseMenuHelper(String text, char mnemonic) {
        this.text = text;
        this.mnemonic = mnemonic;
    }

    /**
     * Constructor
     * @param text - the text of the popup menu item
     * @param mnemonic - the mnemonic of the popup menu item
     * @param jhc - the component to be managed
     */
    public JHelpMouseMenuHelper(String text, char mnemonic, JHelpComponent jhc) {
        // This form registers the listeners right away.
        this.text = text;
        this.mnemonic = mnemonic;
        addManagedComponent(jhc);
    }    

    /**
     * Method to implement in derived classes.
     * @param e - Exception
     */
    public abstract void displayError(IOException e);

    /**
     * Registers this helper as key and mouse listener on the help components.
     */
    public void addManagedComponent(JHelpComponent jhc) {
        // Listeners go on the JComponent of every child help component. For the menu classes that
        // is only the component itself.
        JHelpComponent[] jhcs = jhc.getChildHelpComponents();
        for (int i = 0; i < jhcs.length; i++) {
            JComponent jcomp = jhcs[i].getJComponent();
            if (jcomp instanceof JComboBox) {
                JComboBox jcb = (JComboBox) jcomp;
                // The combo box's first child gets the mouse listener. A combo box without
                // children makes getComponent throw ArrayIndexOutOfBoundsException.
                jcb.getComponent(0).addMouseListener(this);
                if (jcb.getEditor().getEditorComponent() instanceof JComponent) {
                    // For an editor that is a JComponent, the key and mouse listeners go on the
                    // editor instead of the combo box.
                    jcomp = (JComponent) jcb.getEditor().getEditorComponent();
                }
            }
            if (jcomp instanceof JTextComponent) {
            }
            jcomp.addKeyListener(this);
            jcomp.addMouseListener(this);
        }
    }

    /**
     * Removes the listeners added by addManagedComponent.
     */
    public void removeManagedComponent(JHelpComponent jhc) {
        // Must visit the same components as addManagedComponent so every added listener is
        // removed. Removing a listener that was never added does nothing.
        JHelpComponent[] jhcs = jhc.getChildHelpComponents();
        for (int i = 0; i < jhcs.length; i++) {
            JComponent jcomp = jhcs[i].getJComponent();
            if (jcomp instanceof JComboBox) {
                JComboBox jcb = (JComboBox) jcomp;
                jcb.getComponent(0).removeMouseListener(this);
                if (jcb.getEditor().getEditorComponent() instanceof JComponent) {
                    jcomp = (JComponent) jcb.getEditor().getEditorComponent();
                }
            }
            if (jcomp instanceof JTextComponent) {
            }
            jcomp.removeKeyListener(this);
            jcomp.removeMouseListener(this);
        }
    }

    /**
     * Shows a popup menu offering the online help of the component.
     * @param e - MouseEvent
     */
    private void showHelpPopup(MouseEvent e) {
        // The help component is the event source or its direct parent, such as a combo box around
        // its editor. Only one level up is checked.
        JHelpComponent jhc = null;
        if (e.getComponent() instanceof JHelpComponent) {
            jhc = (JHelpComponent)e.getComponent();
        } else if (e.getComponent() != null && (e.getComponent().getParent() instanceof JHelpComponent)) {
            jhc = (JHelpComponent)e.getComponent().getParent();
        }
        URL helpURL = jhc != null ? jhc.getHelpURL() : null;
        // A tabbed pane without its own URL uses the selected tab's URL to decide whether to show
        // the popup. The popup action still receives the tabbed pane, not the tab.
        if (helpURL == null && jhc instanceof JHelpTabbedPane) {
            //get selected JHelpComponent in JHelpTabbedPane
            if (((JHelpTabbedPane)jhc).getSelectedComponent() instanceof JHelpComponent) {
                helpURL = ((JHelpComponent)((JHelpTabbedPane)jhc).getSelectedComponent()).getHelpURL();
            }
        }
        // No popup appears when no help URL is found.
        if (jhc != null && helpURL != null){
            JPopupMenu jpm = new JPopupMenu();
            JMenuItem jmi = new JMenuItem(text, mnemonic);
            jmi.addActionListener(new HelpActionListener(jhc));
            jpm.add(jmi);
            // Shown at the press position relative to the source component.
            jpm.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    /**
     * Opens the online help of the component when the popup item is chosen.
     */
    class HelpActionListener implements ActionListener{
        private JHelpComponent jhc;
        HelpActionListener(JHelpComponent jhc) {
            this.jhc = jhc;
        }

        public void actionPerformed(ActionEvent e) {
            try {
                // A null visualizer is passed. This helper handles link clicks in the help dialog.
                jhc.displayOnlineHelp(null, JHelpMouseMenuHelper.this);
            } catch (IOException ex) {
                displayError(ex);
            }
        }
    }

    public void mouseClicked(MouseEvent e) {
        return;
    }

    public void mouseEntered(MouseEvent e) {
        return;
    }

    public void mouseExited(MouseEvent e){
        return;
    }

    public void mouseReleased(MouseEvent e) {
        return;
    }

    /**
     * Shows the help popup for any button other than the left one.
     */
    public void mousePressed(MouseEvent e) {
        // Any press with button 1 not down opens the popup, for example right or middle. Holding
        // the left button while pressing another suppresses it.
        if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0) {
            showHelpPopup(e);                    
        }
    }

    public void keyPressed(KeyEvent e) {
        return;
    }

    /**
     * Opens the online help when F1 is released.
     */
    public void keyReleased(KeyEvent e) {
        // Reacts on release, not press. F1 opens help directly, with no popup and no URL check.
        if (e.getKeyCode() == KeyEvent.VK_F1) {
            JHelpComponent jhc = null;
            if (e.getComponent() instanceof JHelpComponent) {
                jhc = (JHelpComponent)e.getComponent();
            } else if (e.getComponent() != null && (e.getComponent().getParent() instanceof JHelpComponent)) {
                jhc = (JHelpComponent)e.getComponent().getParent();
            }
            if (jhc != null) {
                try {
                    jhc.displayOnlineHelp(null, this);
                } catch (IOException ex) {
                    displayError(ex);
                }
            }
        }
    }

    public void keyTyped(KeyEvent e) {
        return;
    }

    /**
     * Reacts on LinkClicks on the HTML-pane of an OnlineHelp Dialog
     * @param e - the HyperlinkEvent that was fired
     */
    public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only activation is handled. Frame links go to the document; other links replace the
        // page, and errors go to displayError.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            JEditorPane pane = (JEditorPane) e.getSource();
            if (e instanceof HTMLFrameHyperlinkEvent) {
                HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent) e;
                HTMLDocument doc = (HTMLDocument) pane.getDocument();
                doc.processHTMLFrameHyperlinkEvent(evt);
            } else {
                try {
                    pane.setPage(e.getURL());
                } catch (IOException ex) {
                    displayError(ex);
                }
            }
        }
    }
}
