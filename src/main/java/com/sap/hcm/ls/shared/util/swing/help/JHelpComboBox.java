package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkListener;

/**
 * JHelpComboBox extends JComboBox with online help functionality.<br>
 * The first constructor parameter always is a {@link com.sap.hcm.ls.shared.util.swing.help.JComponentDescription}
 * or a {@link com.sap.hcm.ls.shared.util.swing.help.JComponentDescriptionGroup} for the object.<br>
 */
public class JHelpComboBox extends JComboBox implements JHelpComponent {
    private URL helpURL;
    /**
     * Holds either this combo box or the panel wrapping it. Containers must receive this value,
     * not the combo box itself, or the title label and right component are left out.
     */
    private JComponent baseComponent;
    /**
     * Stays null when the description has neither Title nor TitleIcon. getChildHelpComponents
     * relies on that to decide between one and two entries.
     */
    private JHelpLabel helpLabel = null;
    /**
     * Constructs an empty JHelpComboBox with the specified JComponentDescription.<br>
     * 
     * @param jcdescr the description specifying title, tooltip and online help
     * @see #JHelpComboBox(JComponentDescriptionGroup)
     */
    public JHelpComboBox(JComponentDescription jcdescr) {
        super ();
        createHelpComponents(jcdescr, null);
    }
    
    /**
     * Constructs an empty JHelpComboBox with the specified JComponentDescription.<br>
     * 
     * @param jcdescr the description specifying title, tooltip and online help
     * @param rightComp a component to be placed right of the combo box
     * @see #JHelpComboBox(JComponentDescriptionGroup, Component)
     */
    public JHelpComboBox(JComponentDescription jcdescr, Component rightComp) {
        super ();
        createHelpComponents(jcdescr, rightComp);
    }
    
    /**
     * Constructs a JHelpComboBox that uses the argument ComboBoxModel
     * as its data model and with the specified JComponentDescription.<br>
     * 
     * @param jcdescr the description specifying title, tooltip and online help
     * @param aModel the ComboBoxModel that provides the displayed list of items
     */
    public JHelpComboBox(JComponentDescription jcdescr, ComboBoxModel aModel)
    {
        super(aModel);
        createHelpComponents(jcdescr, null);
    }
    
    /**
     * Constructs a JHelpComboBox that uses the argument ComboBoxModel
     * as its data model and with the specified JComponentDescription.<br>
     * 
     * @param jcdescr the description specifying title, tooltip and online help
     * @param rightComp a component to be placed right of the combo box
     * @param aModel the ComboBoxModel that provides the displayed list of items
     */
    public JHelpComboBox(JComponentDescription jcdescr, Component rightComp, ComboBoxModel aModel)
    {
        super(aModel);
        createHelpComponents(jcdescr, rightComp);
    }
    
    /**
     * Constructs a JHelpComboBox that contains the elements in DescriptionList.<br>
     * The first item in DescriptionList becomes the selected item.<br>
     * 
     * @param jcdescr the description specifying title, tooltip and online help
     */
    public JHelpComboBox(JComponentDescription jcdescr, final Object[] DescriptionList) {
        super(DescriptionList);
        createHelpComponents(jcdescr, null);
    }
    
    /**
     * Constructs a JHelpComboBox that contains the elements in DescriptionList.<br>
     * The first item in DescriptionList becomes the selected item.<br>
     * 
     * @param jcdescr the description specifying title, tooltip and online help
     * @param rightComp a component to be placed right of the combo box
     */
    public JHelpComboBox(JComponentDescription jcdescr, Component rightComp, final Object[] DescriptionList) {
        super(DescriptionList);
        createHelpComponents(jcdescr, rightComp);
    }
    
    /**
     * Constructs a JHelpComboBox that contains the elements in the specified JComponentDescriptionGroup.<br>
     * 
     * @param jcdg the combo box item(s) and their online help
     * @see #JHelpComboBox(JComponentDescription)
     */
    public JHelpComboBox(final JComponentDescriptionGroup jcdg) {
        // jcdg must be non-null, because its fields are read before the superclass constructor
        // runs.
        super(jcdg.descList);
        createHelpComponents(jcdg.titleDescr, null);
    }
    
    /**
     * Constructs a JHelpComboBox that contains the elements in the specified JComponentDescriptionGroup.<br>
     * 
     * @param jcdg the combo box item(s) and their online help
     * @param rightComp a component to be placed right of the combo box
     * @see #JHelpComboBox(JComponentDescription, Component)
     */
    public JHelpComboBox(final JComponentDescriptionGroup jcdg, Component rightComp) {
        super(jcdg.descList);
        createHelpComponents(jcdg.titleDescr, rightComp);
    }
    
    /**
     * Constructs a JHelpComboBox that contains the elements in DescriptionList.<br>
     * The first item in DescriptionList becomes the selected item.<br>
     * 
     * @param jcdescr the description specifying title, tooltip and online help
     */
    public JHelpComboBox(JComponentDescription jcdescr, final Vector DescriptionList) {
        super(DescriptionList);
        createHelpComponents(jcdescr, null);
    }
    
    /**
     * Constructs a JHelpComboBox that contains the elements in DescriptionList.<br>
     * The first item in DescriptionList becomes the selected item.<br>
     * 
     * @param jcdescr the description specifying title, tooltip and online help
     * @param rightComp a component to be placed right of the combo box
     */
    public JHelpComboBox(JComponentDescription jcdescr, Component rightComp, final Vector DescriptionList) {
        super(DescriptionList);
        createHelpComponents(jcdescr, rightComp);
    }
    
    /**
     * jcdescr must be non-null. The tooltip is only set when one is given, so a null Tooltip
     * leaves any existing tooltip untouched.
     */
    private void createHelpComponents(JComponentDescription jcdescr, Component rightComp) {
        helpURL = jcdescr.OnlineHelp;
        if (jcdescr.Tooltip != null) {
            setToolTipText(jcdescr.Tooltip);
        }
        // With no title, icon or right component, no wrapper panel is built and the combo box is
        // its own base component.
        if (jcdescr.Title == null && jcdescr.TitleIcon == null && rightComp == null) {
            baseComponent = this;
        } else {
            // The panel uses gaps of 4 pixels horizontally and 2 vertically, inside an empty
            // border of 2 pixels top and bottom and 4 pixels left and right.
            JPanel jp = new JPanel(new BorderLayout(4, 2));
            jp.setBorder(new EmptyBorder(2, 4, 2, 4));
            // This makes the panel the combo box's parent. Adding the combo box directly to
            // another container would take it out of this panel again.
            jp.add(this, BorderLayout.CENTER);
            if (rightComp != null) {
                jp.add(rightComp, BorderLayout.EAST);
            }
            if (jcdescr.Title != null || jcdescr.TitleIcon != null) {
                // The label's position comes from JHelpAbstractComponent.getLayoutConstraint for
                // the description's Orientation, with BorderLayout.WEST passed in as well.
                helpLabel = new JHelpLabel(jcdescr, 2);
                helpLabel.addTo(jp, JHelpAbstractComponent.getLayoutConstraint(jcdescr.Orientation, BorderLayout.WEST));
            }
            baseComponent = jp;
        }
        
        // forward ENTER from the combo box parts to the root pane
        KeyListener kl = new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Every component given this listener must be a JComponent, or this cast
                    // fails.
                    JRootPane root = ((JComponent)e.getSource()).getRootPane();
                    if (root != null) {
                        root.dispatchEvent(e);
                        e.consume();
                    }
                }
            }
        };
        // Only the children present at this point get the listener. Children created later are not
        // covered.
        Component[] comps = getComponents();
        for (int i=0; i<comps.length; i++) {
            comps[i].addKeyListener(kl);
        }
        // This is registered last, so a selection made by the superclass constructor does not
        // reach this listener.
        if (jcdescr.Listener != null) {
            addActionListener(jcdescr.Listener);
        }
    }
    /**
     * Gets the actual JComboBox object.<br>
     * 
     * @return self
     */
    public JComponent getJComponent() {
        return this;
    }
    /**
     * Gets the JComponent object containing the JComboBox plus any additional components (e.g. label).<br>
     * 
     * @return baseComponent
     */
    public JComponent getBaseComponent() {
        return baseComponent;
    }
    /**
     * Gets the array containing JHelpComponents of a complex component (e.g. components containing other components).<br>
     * The returned array makes up the baseComponent.<br>
     * Where a JHelpComponent object has a single component only, an array with a single entry is returned.<br>
     * <br>
     * For JHelpComboBox the last element is always this object.
     * If a title label exists, it is the first element.<br>
     * 
     * @return JHelpComponent[]
     */
    public JHelpComponent[] getChildHelpComponents() {
        // A new array is built on each call. When the label exists it comes first and this object
        // last.
        if (helpLabel == null) {
            return new JHelpComponent[] { this };
        }
        else {
            return new JHelpComponent[] { helpLabel, this };
        }
    }
    /**
     * Adds this component to the specified container.<br>
     *
     * @param parent the container
     */
    public void addTo(Container parent) {
        // Adds the base component, so the label and right component move together with the combo
        // box.
        parent.add(getBaseComponent());
    }
    /**
     * Adds this component to the specified container with the specified layout constraints.<br>
     *
     * @param parent the container
     * @param constraints the layout constraints
     */
    public void addTo(Container parent, Object constraints) {
        parent.add(getBaseComponent(), constraints);
    }
    /**
     * Removes this component from the specified container.<br>
     *
     * @param parent the container
     */
    public void removeFrom(Container parent) {
        parent.remove(getBaseComponent());
    }
    /**
     * Gets the URL of the online help topic applicable for the component.<br>
     * 
     * @return online help URL
     */
    public URL getHelpURL() {
        return helpURL;
    }
    /**
     * Tells if online help is available for the component.<br>
     * 
     * @return true if online help is available
     */
    public boolean hasOnlineHelp() {
        return JHelpAbstractComponent.hasOnlineHelp(this);
    }
    /**
     * Displays the online help for the component.<br>
     * 
     * @param dialogVis implementation of visualizer to display the dialog
     * @param hlinkListener hyperlink listener for the help content
     * @throws IOException if the help content cannot be loaded
     * @see JHelpDialogVisualizer
     */
    public void displayOnlineHelp(JHelpDialogVisualizer dialogVis, HyperlinkListener hlinkListener) throws IOException {
        JHelpAbstractComponent.displayOnlineHelp(dialogVis, this, hlinkListener);
    }
}
