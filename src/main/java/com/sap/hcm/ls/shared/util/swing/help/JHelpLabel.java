package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.Container;
import java.io.IOException;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.HyperlinkListener;

/**
 * JLabel with integrated help facilities.
 * <p>
 * This component implements an Interface that can be used by {@link JHelpPanel}
 * to include this into the component hierarchy.
 * <p>
 * The Label component uses the methods of the {@link JLabel} class directly!
 *
 */
public class JHelpLabel 
extends JLabel 
implements JHelpComponent
{
    /**
       Path or URL to help file
       to be displayed as online-help.
     */
    private URL onlineHelp;
    
    /**
       Open component as simple label.
       Without icon, the text is aligned to the leading edge;
       the description orientation sets the horizontal alignment.
       @param descr Title string and optional icon to display.
     */
    public JHelpLabel(JComponentDescription descr)
    {
        // The delegating call must come first, so the alignment is chosen inline. Without an icon
        // the text is LEADING; with one it is 0, the SwingConstants.CENTER value. An Orientation
        // of LEFT, CENTER or RIGHT then overrides that choice; any other value keeps it.
        this(descr, descr.TitleIcon == null ? LEADING : 0);
	if(descr.Orientation ==  LEFT)
		setHorizontalAlignment(LEFT);
	else if(descr.Orientation ==  CENTER)
		setHorizontalAlignment(CENTER);
	else if(descr.Orientation ==  RIGHT)
		setHorizontalAlignment(RIGHT);
    }
    
    /**
       Open component as simple label.
       @param descr JHelp title string and optional icon to display.
       @param ndx Horizontal alignment for JLabel call.
     */
    protected JHelpLabel(JComponentDescription descr, int ndx)
    {
        // Title and TitleIcon may each be null, and JLabel accepts either.
        super(descr.Title, descr.TitleIcon, ndx);
        
        onlineHelp = descr.OnlineHelp;
        // The constructor sets the tooltip only when one is given. setDescription sets it
        // unconditionally, so a null Tooltip there clears an existing one.
        if (descr.Tooltip != null)
	    setToolTipText(descr.Tooltip);
    }
    
    /**
       Update label text, icon, tooltip and online help from
       a new description. The orientation is not changed!
       @param descr brandnew label description
    */
    public void setDescription(JComponentDescription descr)
    {
        // A null Title or TitleIcon keeps the current text or icon, whereas a null OnlineHelp does
        // replace the stored help URL.
        if (descr.Title != null)
            setText(descr.Title);
        
        if (descr.TitleIcon != null)
            setIcon(descr.TitleIcon);
        
        onlineHelp = descr.OnlineHelp;
        
	setToolTipText(descr.Tooltip);
    }
    
    /**
       Return component object to be drawn or used by user
       developers.
       @return JLabel himself
     */
    public JComponent getJComponent()
    {
        return this;
    }
    
    /**
       Base component to be placed onto any container object.
       @return JLabel himself
     */
    public JComponent getBaseComponent()
    {
        return this;
    }
    
    /**
       Usable to get sub-components of component (we) do
       represent. Simply: return this...
     */
    public JHelpComponent[] getChildHelpComponents()
    {
        // A new one-element array on each call; a label has no sub-components.
        return new JHelpComponent[] {this};
    }
    
    /**
       General helper to add a component & avoid spreading
       swing-specific classes!
       For {@link java.awt.BorderLayout}, this use the center position!
       @param parent Container to add to.
     */
    public void addTo(Container parent)
    {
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
        return onlineHelp;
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
