/*
 * Holds the display properties (title, icon, orientation, mnemonic, tooltip, help URL, listener
 * and menu item type) that the help-aware Swing components read when they build themselves. It has
 * no behaviour of its own beyond constructors that fill subsets of the fields and a toString that
 * returns the title.
 */
package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.Icon;

/**
 * Datenstruktur zur Beschreibung von generischen Anzeige-Komponenten
 * (z. B. JLabel, JCheckBox, JRadioButton ...)
 */
public class JComponentDescription {
    
    //--------------------------------------------------------------------------
    // propertySet

    public String ID = null;
    public String Title = null;
    public Icon TitleIcon = null;
    /**
     * 0 is both DEFAULT and CENTER, so an unset orientation and an explicit centre cannot be told
     * apart. Layout code treats this value as "use the caller's default".
     */
    public int Orientation = DEFAULT; //Center
    /**
     * '\0' means no mnemonic; the components shown call setMnemonic only when the value differs
     * from it.
     */
    public char Mnemonic = '\0';
    public String Tooltip;
    public URL OnlineHelp;
    public ActionListener Listener;
    protected static final int MTYPE_ITEM = 0 ;
    protected static final int MTYPE_CHECKITEM = 1 ;
    protected static final int MTYPE_RADIOITEM = 2 ;
    /**
     * Only the copy constructor and the eight-argument constructor set this; otherwise it stays 0,
     * which equals MTYPE_ITEM.
     */
    protected int MenuItemType ;  
       
    public static final int DEFAULT = 0;
    public static final int CENTER = 0;
    public static final int TOP = 1;
    public static final int LEFT = 2;
    public static final int BOTTOM = 3;
    public static final int RIGHT = 4;    
        
    //--------------------------------------------------------------------------
    // Konstruktoren
    
    public JComponentDescription() {
    }
    /**
     * Copies every field, including MenuItemType. The icon, URL and listener references are
     * shared, not cloned. A null argument yields a description with all defaults.
     */
    public JComponentDescription(JComponentDescription jcdescr) {
        if (jcdescr != null) {
          this.ID = jcdescr.ID;
          this.Title = jcdescr.Title;
          this.TitleIcon = jcdescr.TitleIcon;
          this.Orientation = jcdescr.Orientation;
          this.Mnemonic = jcdescr.Mnemonic;
          this.Tooltip = jcdescr.Tooltip;
          this.OnlineHelp = jcdescr.OnlineHelp;
          this.Listener = jcdescr.Listener;
          this.MenuItemType = jcdescr.MenuItemType;
        }
    }
    public JComponentDescription(String title) {
        this.Title = title;
    }
    public JComponentDescription(String title, int orientation) {
        this.Title = title;
        this.Orientation = orientation;
    }
    public JComponentDescription(String title, String tooltip, URL help) {
        this.Title = title;
        this.Tooltip = tooltip;
        this.OnlineHelp = help;
    }
    public JComponentDescription(String title, ActionListener listener) {
        this.Title = title;
        this.Listener = listener;
    }
    public JComponentDescription(String title, char mnemonic, ActionListener listener) {
        this.Title = title;
        this.Mnemonic = mnemonic;
        this.Listener = listener;
    }
    /**
     * Delegates to the title/tooltip/help constructor, then fills in the remaining fields.
     */
    public JComponentDescription(String title, Icon icon, int orient, char mnemonic, String tooltip, URL help) {
        this(title, tooltip, help);
        this.TitleIcon = icon;
        this.Orientation = orient;
        this.Mnemonic = mnemonic;
    }
    public JComponentDescription(String title, Icon icon, char mnemonic, String tooltip) {
        this(title, icon, DEFAULT, mnemonic, tooltip, null);
    }
    /**
     * Chains through the six-argument constructor, so ID is the only field it sets itself.
     */
    public JComponentDescription(String ID, String title, Icon icon, int orient, char mnemonic, String tooltip, URL help) {
        this(title, icon, orient, mnemonic, tooltip, help);
        this.ID = ID;
    }
    public JComponentDescription(String ID, String title, Icon icon, int orient, char mnemonic, String tooltip, URL help, int mtype) {
        this(ID, title, icon, orient, mnemonic, tooltip, help);
        this.MenuItemType = mtype;
    }
    
    /**
     * Returns null when no title is set.
     */
    public String toString() {
      return this.Title;
    }
}
