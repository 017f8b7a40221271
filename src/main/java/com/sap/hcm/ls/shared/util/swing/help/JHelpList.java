package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkListener;

/**
 * List component with integrated help facilities.
 * <p>
 * This component implements an interface that can be used by {@link JHelpPanel}
 * to include it into the component hierarchy.

 * <p>
 * Presentation example for a title, label embedded:<BR>
 * <PRE>
 * -----------------------
 * | Title                |
 * |+---------------------+|
 * || +------------------+ ||
 * || | list 1           | ||
 * || | ..               | ||
 * || |.    ....         | ||
 * || | ..               | ||
 * || +------------------+ ||
 * |+---------------------+|
 * -----------------------
 * </PRE>
 * <p>
 * Use of methods: The List component uses the methods
 * of the {@link javax.swing.JList} class directly!
 *
 */
public class JHelpList
extends JList
implements JHelpComponent
{
    /**
       Path or URL to help file
       to be displayed as online-help.
     */
    private URL           helpURL;
    
    /**
       Base component representing this help component for
       inclusion into containers!
     */
    private JComponent    baseComponent;

    /**
       Internal label, possibly containing the title,
       if specified!
     */
    private JHelpLabel    helpLabel = null;
    
    /**
       Open component as empty list.
       @param descr Title label and initialization para-v to render.
     */
    public JHelpList(JComponentDescription descr)
    {
            // Create empty list and
            // create & store help components...
        super();
	// super() must come first, so the shared setup runs after the list exists.
	createHelpComponents(descr); 
    }
    
    /**
       Open component as list using the given data model.
       @param descr Title label and initialization para-v to render.
       @param dataModel Data model.
     */
    public JHelpList(JComponentDescription descr, ListModel dataModel)
    {
        super(dataModel);
	createHelpComponents(descr); 
    }
    
    /**
       Open component as list displaying the given array.
       @param descr Title label and initialization para-v to render.
       @param listData Data array.
     */
    public JHelpList(JComponentDescription descr, Object[] listData)
    {
        super(listData);
	createHelpComponents(descr); 
    }
    
    /**
       Open component as list displaying the given vector.
       @param descr Title label and initialization para-v to render.
       @param listData Data vector.
     */
    public JHelpList(JComponentDescription descr, Vector listData)
    {
        super(listData);
	createHelpComponents(descr); 
    }
    
    /**
       Constructor internal:
       wrap the list in a scroll pane and add the optional title label.
     */
    private void createHelpComponents(JComponentDescription descr)
    {
	    JPanel            jp;
	
	    helpURL = descr.OnlineHelp;
	    
	    if (descr.Tooltip != null)
		setToolTipText(descr.Tooltip);

	    // The gaps between label and list are 4 horizontal and 2 vertical, and the empty border
	    // adds 2 at top and bottom and 4 at left and right.
	    jp = new JPanel(new BorderLayout(4, 2));
	    jp.setBorder(new EmptyBorder(2, 4, 2, 4));

	    // The list is parented to the scroll pane's viewport. Putting the list itself into another
	    // container would pull it out of the scroll pane, which is why addTo and removeFrom use
	    // the base panel.
	    jp.add(new JScrollPane(this), BorderLayout.CENTER);
	    
		// Without a title and icon there is no label, helpLabel stays null, and only the scroll
		// pane fills the panel.
		if(descr.Title != null || descr.TitleIcon != null) {
		// The protected constructor is used, so the label is always left-aligned and its
		// Orientation branch does not run. The orientation only chooses where the label sits, with
		// NORTH passed as the fallback constraint. Because the label shares descr, it carries the
		// same tooltip and help URL as the list.
		helpLabel = new JHelpLabel(descr,SwingConstants.LEFT);
		helpLabel.addTo(jp, JHelpAbstractComponent.getLayoutConstraint(descr.Orientation,BorderLayout.NORTH));
		}
	    // The base component is the wrapping panel, not the list. getJComponent still returns the
	    // list itself.
	    baseComponent = jp;
    }

    /**
       Return component object to be drawn or used by user
       developers.
     */
    public JComponent getJComponent()
    {
        return this;
    }

    /**
       Base component to be placed onto any container object.
       @return Container holding both, help label and help component.
     */
    public JComponent getBaseComponent()
    {
        return baseComponent;
    }
    
    /**
       Usable to get sub-components of component (we) do
       represent: the title label, if any, and this list.
     */
    public JHelpComponent[] getChildHelpComponents()
    {
        // The label, when present, is listed before the list, and a new array is built on each
        // call.
        if (helpLabel == null)
            return new JHelpComponent[] {this};
        else
            return new JHelpComponent[] {helpLabel, this};
    }

    /**
       General helper to add a component & avoid spreading
       swing-specific classes!
       For {@link java.awt.BorderLayout}, this use the center position!
       @param parent Container to add to.
     */
    public void addTo(Container parent)
    {
        // This adds the wrapping panel, so scroll pane and title label move together.
        parent.add(getBaseComponent());
    }

    /**
       General helper to add a component & avoid spreading
       swing-specific classes.
       @param parent Container to add to.
       @param constraints Position descriptor as supported by
          the layout of the parent.<BR>
	  Possible values of java.awt.BorderLayout are:<BR>
	  BorderLayout.NORTH<BR>
	  BorderLayout.SOUTH<BR>
	  BorderLayout.WEST<BR>
	  BorderLayout.EAST<BR>
	  BorderLayout.CENTER<BR>
       @see JHelpAbstractComponent#getLayoutConstraint
     */
    public void addTo(Container parent, Object constraints)
    {
        parent.add(getBaseComponent(), constraints);
    }

    /**
       General helper to remove a component & avoid spreading
       swing-specific classes.
       @param parent Container to remove component from.
     */
    public void removeFrom(Container parent)
    {
        parent.remove(getBaseComponent());
    }


    /**
       Online-help accessor:
       Query component for stored online help.
       @return url stored locally or null if none connected.
     */
    public URL getHelpURL()
    {
        return helpURL;
    }
    
    /**
       Online-help accessor:
       Simply check for existing help via
       {@link JHelpAbstractComponent#hasOnlineHelp}.
       @return true if help is available.
     */
    public boolean hasOnlineHelp()
    {
        return JHelpAbstractComponent.hasOnlineHelp(this);
    }
    
    /**
       Do display online-help belonging to current component.
       @param dialogVis Visualization object to pass.
       @param hlinkListener listener (bridge) object to help displayer
          to pass any required information back to the runtime environment.
       @exception IOException IO errors while displaying, if any.
       @see JHelpAbstractComponent#displayOnlineHelp
     */
    public void displayOnlineHelp(JHelpDialogVisualizer dialogVis, 
	    			  HyperlinkListener hlinkListener) 
	    throws IOException
    {
        JHelpAbstractComponent.displayOnlineHelp(dialogVis, this, hlinkListener);
    }
}
