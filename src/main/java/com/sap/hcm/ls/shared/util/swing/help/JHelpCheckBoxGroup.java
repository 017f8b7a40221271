/*
 * A panel with an optional heading label and a single column of help checkboxes whose selection
 * states map to the bits of an int mask. The constructors build the label and one checkbox per
 * description. getSelMask and setSelMask convert between the mask and the box states.
 * getChildHelpComponents lists the group, the label and the boxes for help lookup.
 */
package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Diese Klasse kapselt eine Gruppe von Checkboxes mit einer gemeinsamen Ueberschrift in einem Rahmen.
 */
public class JHelpCheckBoxGroup extends JHelpPanel implements JHelpComponent {

    //--------------------------------------------------------------------------
    // propertySet
    private JHelpCheckBox[] checkBoxes;
	/**
	 * Stays null when the title description has neither a title nor an icon.
	 */
	private JHelpLabel helpLabel = null;

    public JHelpCheckBoxGroup(JComponentDescriptionGroup jcdg,
                              JComponentDescription[] jcboxdscr) {
        this(jcdg.titleDescr, jcdg.descList, 0); 
    }
                              
    public JHelpCheckBoxGroup(JComponentDescriptionGroup jcdg,
                              JComponentDescription[] jcboxdscr,
                              int selMask)
    {
        this(jcdg.titleDescr, jcdg.descList, selMask); 
    }
                              
    public JHelpCheckBoxGroup(JComponentDescription jcdescr,
                              JComponentDescription[] jcboxdscr)
    {
        this(jcdescr, jcboxdscr, 0);
    }
    
    public JHelpCheckBoxGroup(JComponentDescription jcdescr,
                              JComponentDescription[] jcboxdscr,
                              int selMask)
    {
        super(jcdescr, new BorderLayout());
        this.setBorder(new EmptyBorder(4,4,4,4));
        
        // The label is placed north unless the description's orientation names another side.
        if (jcdescr.Title != null || jcdescr.TitleIcon != null) {
            this.helpLabel = new JHelpLabel(jcdescr, JLabel.LEFT);
            this.helpLabel.addTo(this, JHelpAbstractComponent.getLayoutConstraint(jcdescr.Orientation, BorderLayout.NORTH));
        }
        
        JPanel p = new JPanel(new GridLayout(0,1));
        p.setBorder(new EmptyBorder(0,10,0,0));
        this.checkBoxes = new JHelpCheckBox[jcboxdscr.length];
        for (int i=0; i<jcboxdscr.length; i++) {
            // Box i starts selected when bit i of selMask is set; for example, selMask 5 (binary
            // 101) selects boxes 0 and 2 of three. Java uses only the low five bits of the shift
            // distance, so only the first 32 boxes have their own bits.
            this.checkBoxes[i] = new JHelpCheckBox(jcboxdscr[i], ((selMask & (1<<i)) != 0));
            this.checkBoxes[i].addTo(p);
        }
        this.add(p, BorderLayout.CENTER);
    }
    
    /**
     * The inverse of setSelMask: with boxes 0 and 2 selected it returns 1|4 = 5.
     */
    public int getSelMask() {
        int mask = 0;
        for (int i=0; i<this.checkBoxes.length; i++) {
            if (this.checkBoxes[i].isSelected()) 
                mask |= 1<<i;
        }
        return mask;
    }  
    
    public void setSelMask(int mask) { 
        for (int i=0; i<this.checkBoxes.length; i++) {
            this.checkBoxes[i].setSelected( (mask & (1<<i)) != 0 );
        }   
    }
    
    /**
     * An index outside 0..length-1 throws ArrayIndexOutOfBoundsException, here and in the two
     * methods below.
     */
    public JHelpCheckBox getCheckBox(int index) {
        return this.checkBoxes[index];
    }
    public boolean isSelected(int index) {
        return this.checkBoxes[index].isSelected();
    }
    public void setSelected(int index, boolean selected) {
        this.checkBoxes[index].setSelected(selected);
    }
    
    /**
     * The order is the group itself, then the label if present, then the checkboxes; with a label
     * and three boxes the array holds 5 entries.
     */
    public JHelpComponent[] getChildHelpComponents() {
        JHelpComponent[] jhcs;
        int offset;
        if (this.helpLabel != null) {
            jhcs = new JHelpComponent[this.checkBoxes.length+2];
            offset = 2;
            jhcs[1] = this.helpLabel;
        }
        else {
            jhcs = new JHelpComponent[this.checkBoxes.length+1];
            offset = 1;
        }
        jhcs[0] = this;
        System.arraycopy(this.checkBoxes, 0, jhcs, offset, this.checkBoxes.length);
        return jhcs;
    }    
}
