package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Modal or non-modal dialog, consisting of a {@link JHelpGridPanel}
 * and a button panel using a {@link javax.swing.JRootPane} structure... like
 * JDialog :-)
 * <p>
 * The dialog may contain 3 Buttons: OK, CANCEL and APPLY. Which of
 * them are shown is chosen by the <TT>buttons</TT> flags.
 * <p>
 * In addition, the dialog application may use additional buttons with
 * user-defined functionality. These buttons only can be handled via
 * the {@link #dialogButton} method of the dialog, never via {@link #dialogAction}
 * in the panel. All user-defined buttons are described via
 * the {@link JComponentDescription} class.
 * <p>
 * The button panel 'self' is instantiated via a
 * {@link JHelpPanel} container set into the <TT>SOUTH</TT>
 * position of the <TT>BorderLayout</TT> of the default 
 * {@link javax.swing.JDialog} content pane!
 * <p>
 * For display convenience, use the {@link #showIt(Point)}
 * method (maybe overwritten) instead of {link show}!
 * <p>
 * IMPORTANT:
 * <UL>
 * <LI>A dialog is a single independent window and child of a 
 * {@link java.awt.Dialog} or {@link java.awt.Frame} object.
 * </UL>
 *
 */
public abstract class JHelpGridDialog
extends JDialog
implements WindowListener, KeyListener
{
    /**
       Field to show up OK button.
       @see #JHelpGridDialog(Frame,String,char,JComponentDescription,int)
     */
    public static final int  HAVE_OK = 1;

    /**
       Field to show up Cancel button.
       @see #JHelpGridDialog(Frame,String,char,JComponentDescription,int)
     */
    public static final int  HAVE_CANCEL = 2;

    /**
       Field to show up Apply button.
       @see #JHelpGridDialog(Frame,String,char,JComponentDescription,int)
     */
    public static final int  HAVE_APPLY = 4;

    /**
       The OK Button.
     */
    private JHelpButton      okButton;

    /**
       The Apply button. 
     */
    private JHelpButton      applyButton;

    /**
       The Cancel button. 
     */
    private JHelpButton      cancelButton;

    /**
       Supported user-defined buttons.
       @see #JHelpGridDialog(Frame,String,char,JComponentDescription,JComponentDescription[])
     */
    private JHelpButton[]    jButtons;

    /**
       Panel, used as content pane.
     */
    private JPanel           contentPanel;

    /**
       Aggregated panel in the center of the dialog.
     */
    private JHelpGridPanel   editPanel;

    /**
       Menu function, to be overwritten by subclasses. 
       @param ev Button event to process.
     */
    public abstract void dialogOK(ActionEvent ev);

    /**
       Menu function, to be overwritten by subclasses. 
       @param ev Button event to process.
     */
    public abstract void dialogCancel(ActionEvent ev);

    /**
       Menu function, to be overwritten by subclasses. 
       @param ev Button event to process.
     */
    public abstract void dialogApply(ActionEvent ev);

    /**
       Pass panel events to higher class.
       Button events need to be 
       handled in {@link #dialogOK}, {@link #dialogCancel} or {@link #dialogApply}!
       @param ev Panel event to process.
     */
    public abstract void dialogAction(AWTEvent ev);

    /**
       Handle application-defined (=user-defined) buttons!
       @param ev Pressed button event.
       @param ndx Index of user-defined button starting with 1.
     */
    public abstract void dialogButton(ActionEvent ev, int ndx);

    /**
       Display occured exceptions.
       @param ex IO error thrown from panel.
     */
    public abstract void displayError(IOException ex);

    /**
       Forward a user-defined button event to
       {@link #dialogButton(ActionEvent,int)} with the button's index starting with 1.
       @param ev Pressed button event.
     */
    private void dialogButton(ActionEvent ev)
    {
            // Loop for event button, first...
        for (int i=0; i<jButtons.length; i++) {
            // Buttons are matched by identity with the event source. The index passed on starts at
            // 1, so the third user-defined button arrives as ndx 3. getButton counts from 0
            // instead.
            if (ev.getSource() == jButtons[i]) {
                dialogButton(ev, i+1); 
                break;
            }
        }
    }

    /**
       Create a modal dialog with OK and Cancel buttons.
       @param parent Parent Frame window. Pass null if unknown.
       @param windowID Text passed to the aggregated panel.
       @param panelVersion Mnemonic passed to the aggregated panel.
       @param aggPanelDescr Aggregated panel description. Its title
         is used as dialog title.
     */
    public JHelpGridDialog(Frame parent, String windowID, char panelVersion,
		  JComponentDescription aggPanelDescr)
    {
        // Defaults: OK and Cancel (flags value 3), modal.
        this(parent, windowID, panelVersion, aggPanelDescr, HAVE_OK|HAVE_CANCEL, true);
    }
    
    /**
       Create a modal dialog with OK and Cancel buttons and add top and
       bottom components, respectively.
       @param parent Parent Frame window. Pass null if unknown.
       @param windowID Text passed to the aggregated panel.
       @param panelVersion Mnemonic passed to the aggregated panel.
       @param aggPanelDescr Aggregated panel description. Its title
         is used as dialog title.
       @param northPanel north panel
       @param southPanel south panel
     */
    public JHelpGridDialog(Frame parent, String windowID, char panelVersion,
                  JComponentDescription aggPanelDescr,
                  Component northPanel, Component southPanel)
    {
        this(parent, windowID, panelVersion, aggPanelDescr, HAVE_OK|HAVE_CANCEL,
             true, northPanel, southPanel);
    }
    
    /**
       Create a dialog with OK and Cancel buttons.
       @param parent Parent Frame window. Pass null if unknown.
       @param windowID Text passed to the aggregated panel.
       @param panelVersion Mnemonic passed to the aggregated panel.
       @param aggPanelDescr Aggregated panel description. Its title
         is used as dialog title.
       @param modal true for a modal dialog.
     */
    public JHelpGridDialog(Frame parent, String windowID, char panelVersion,
                  JComponentDescription aggPanelDescr, boolean modal)
    {
        this(parent, windowID, panelVersion, aggPanelDescr, HAVE_OK|HAVE_CANCEL, modal);
    }
    
    /**
       Create a modal dialog.
       @param parent Parent Frame window. Pass null if unknown.
       @param windowID Text passed to the aggregated panel.
       @param panelVersion Mnemonic passed to the aggregated panel.
       @param aggPanelDescr Aggregated panel description. Its title
         is used as dialog title.
       @param buttons Buttons describing button set and button types. See
         {@link #HAVE_OK}, {@link #HAVE_CANCEL} and {@link #HAVE_APPLY}.
     */
    public JHelpGridDialog(Frame parent, String windowID, char panelVersion,
                  JComponentDescription aggPanelDescr, int buttons)
    {
        this(parent, windowID, panelVersion, aggPanelDescr, buttons, true);
    }
    
    /**
       Create a modal or nonmodal dialog.
       @param parent Parent Frame window. Pass null if unknown.
       @param windowID Text passed to the aggregated panel.
       @param panelVersion Mnemonic passed to the aggregated panel.
       @param aggPanelDescr Aggregated panel description. Its title
         is used as dialog title.
       @param buttons Buttons describing button set and button types. See
         {@link #HAVE_OK}, {@link #HAVE_CANCEL} and {@link #HAVE_APPLY}.
       @param modal true for a modal dialog.
     */
    public JHelpGridDialog(Frame parent, String windowID, char panelVersion,
                  JComponentDescription aggPanelDescr,
                  int buttons, boolean modal)
    {
        // aggPanelDescr is dereferenced here, before anything else runs, so it must not be null.
        // Its Title becomes the window title.
        super(parent, aggPanelDescr.Title, modal);

        // createPanel runs only after super(), because it uses the root pane and content pane that
        // JDialog sets up. Passing null for buttonDescr selects the standard OK, Apply and Cancel
        // buttons, chosen by the buttons flags.
        createPanel(buttons, windowID, panelVersion, aggPanelDescr, null, null, null);
    }
    
    /**
       Create a modal or nonmodal dialog and add top and bottom
       components, respectively.
       @param parent Parent Frame window. Pass null if unknown.
       @param windowID Text passed to the aggregated panel.
       @param panelVersion Mnemonic passed to the aggregated panel.
       @param aggPanelDescr Aggregated panel description. Its title
         is used as dialog title.
       @param buttons Buttons describing button set and button types. See
         {@link #HAVE_OK}, {@link #HAVE_CANCEL} and {@link #HAVE_APPLY}.
       @param modal true for a modal dialog.
       @param northPanel north panel
       @param southPanel south panel
     */
    public JHelpGridDialog(Frame parent, String windowID, char panelVersion,
                  JComponentDescription aggPanelDescr,
                  int buttons, boolean modal, Component northPanel, Component southPanel)
    {
        super(parent, aggPanelDescr.Title, modal);

        createPanel(buttons, windowID, panelVersion, aggPanelDescr, null, northPanel, southPanel);
    }
    
    /**
       Create a modal dialog with OK and Cancel buttons.
       @param parent Parent Dialog window. Pass null if unknown.
       @param windowID Text passed to the aggregated panel.
       @param panelVersion Mnemonic passed to the aggregated panel.
       @param aggPanelDescr Aggregated panel description. Its title
         is used as dialog title.
     */
    public JHelpGridDialog(Dialog parent, String windowID, char panelVersion,
		  JComponentDescription aggPanelDescr)
    {
        this(parent, windowID, panelVersion, aggPanelDescr, HAVE_OK|HAVE_CANCEL, true);
    }
    
    /**
       Create a modal dialog with OK and Cancel buttons and add top and
       bottom components, respectively.
       @param parent Parent Dialog window. Pass null if unknown.
       @param windowID Text passed to the aggregated panel.
       @param panelVersion Mnemonic passed to the aggregated panel.
       @param aggPanelDescr Aggregated panel description. Its title
         is used as dialog title.
       @param northPanel north panel
       @param southPanel south panel
     */
    public JHelpGridDialog(Dialog parent, String windowID, char panelVersion,
                  JComponentDescription aggPanelDescr,
                  Component northPanel, Component southPanel)
    {
        this(parent, windowID, panelVersion, aggPanelDescr, HAVE_OK|HAVE_CANCEL,
             true, northPanel, southPanel);
    }
    
    /**
       Create a dialog with OK and Cancel buttons.
       @param parent Parent Dialog window. Pass null if unknown.
       @param windowID Text passed to the aggregated panel.
       @param panelVersion Mnemonic passed to the aggregated panel.
       @param aggPanelDescr Aggregated panel description. Its title
         is used as dialog title.
       @param modal true for a modal dialog.
     */
    public JHelpGridDialog(Dialog parent, String windowID, char panelVersion,
                  JComponentDescription aggPanelDescr, boolean modal)
    {
        this(parent, windowID, panelVersion, aggPanelDescr, HAVE_OK|HAVE_CANCEL, modal);
    }
    
    /**
       Create a modal dialog.
       @param parent Parent Dialog window. Pass null if unknown.
       @param windowID Text passed to the aggregated panel.
       @param panelVersion Mnemonic passed to the aggregated panel.
       @param aggPanelDescr Aggregated panel description. Its title
         is used as dialog title.
       @param buttons Buttons describing button set and button types. See
         {@link #HAVE_OK}, {@link #HAVE_CANCEL} and {@link #HAVE_APPLY}.
     */
    public JHelpGridDialog(Dialog parent, String windowID, char panelVersion,
                  JComponentDescription aggPanelDescr, int buttons)
    {
        this(parent, windowID, panelVersion, aggPanelDescr, buttons, true);
    }
    
    /**
       Create a modal or nonmodal dialog.
       @param parent Parent Dialog window. Pass null if unknown.
       @param windowID Text passed to the aggregated panel.
       @param panelVersion Mnemonic passed to the aggregated panel.
       @param aggPanelDescr Aggregated panel description. Its title
         is used as dialog title.
       @param buttons Buttons describing button set and button types. See
         {@link #HAVE_OK}, {@link #HAVE_CANCEL} and {@link #HAVE_APPLY}.
       @param modal true for a modal dialog.
     */
    public JHelpGridDialog(Dialog parent, String windowID, char panelVersion,
                  JComponentDescription aggPanelDescr,
                  int buttons, boolean modal)
    {
        super(parent, aggPanelDescr.Title, modal);

        createPanel(buttons, windowID, panelVersion, aggPanelDescr, null, null, null);
    }
    
    /**
       Create a modal or nonmodal dialog and add top and bottom
       components, respectively.
       @param parent Parent Dialog window. Pass null if unknown.
       @param windowID Text passed to the aggregated panel.
       @param panelVersion Mnemonic passed to the aggregated panel.
       @param aggPanelDescr Aggregated panel description. Its title
         is used as dialog title.
       @param buttons Buttons describing button set and button types. See
         {@link #HAVE_OK}, {@link #HAVE_CANCEL} and {@link #HAVE_APPLY}.
       @param modal true for a modal dialog.
       @param northPanel north panel
       @param southPanel south panel
     */
    public JHelpGridDialog(Dialog parent, String windowID, char panelVersion,
                  JComponentDescription aggPanelDescr,
                  int buttons, boolean modal, Component northPanel, Component southPanel)
    {
        super(parent, aggPanelDescr.Title, modal);

        createPanel(buttons, windowID, panelVersion, aggPanelDescr, null, northPanel, southPanel);
    }
    
    /**
       Create a modal dialog with user-defined buttons.
       @param parent Parent Frame window. Pass null if unknown.
       @param windowID Text passed to the aggregated panel.
       @param panelVersion Mnemonic passed to the aggregated panel.
       @param aggPanelDescr Aggregated panel description. Its title
         is used as dialog title.
       @param buttonDescr User-defined buttons.
     */
    public JHelpGridDialog(Frame parent, String windowID, char panelVersion,
                  JComponentDescription aggPanelDescr,
                  JComponentDescription[] buttonDescr)
    {
        this(parent, windowID, panelVersion, aggPanelDescr, buttonDescr, true);
    }
    
    /**
       Create a modal or nonmodal dialog with user-defined buttons.
       @param parent Parent Frame window. Pass null if unknown.
       @param windowID Text passed to the aggregated panel.
       @param panelVersion Mnemonic passed to the aggregated panel.
       @param aggPanelDescr Aggregated panel description. Its title
         is used as dialog title.
       @param buttonDescr User-defined buttons.
       @param modal true for a modal dialog.
     */
    public JHelpGridDialog(Frame parent, String windowID, char panelVersion,
                  JComponentDescription aggPanelDescr,
                  JComponentDescription[] buttonDescr, boolean modal)
    {
        super(parent, aggPanelDescr.Title, modal);

        // The buttons value 0 only matters if buttonDescr is null: then no standard button is
        // shown and there is no default button.
        createPanel(0, windowID, panelVersion, aggPanelDescr, buttonDescr, null, null);
    }
    
    /**
       Create a modal or nonmodal dialog with user-defined buttons and
       add top and bottom components, respectively.
       @param parent Parent Frame window. Pass null if unknown.
       @param windowID Text passed to the aggregated panel.
       @param panelVersion Mnemonic passed to the aggregated panel.
       @param aggPanelDescr Aggregated panel description. Its title
         is used as dialog title.
       @param buttonDescr User-defined buttons.
       @param modal true for a modal dialog.
       @param northPanel north panel
       @param southPanel south panel
     */
    public JHelpGridDialog(Frame parent, String windowID, char panelVersion,
                  JComponentDescription aggPanelDescr,
                  JComponentDescription[] buttonDescr, boolean modal,
		  Component northPanel, Component southPanel)
    {
        super(parent, aggPanelDescr.Title, modal);

        createPanel(0, windowID, panelVersion, aggPanelDescr, buttonDescr, northPanel, southPanel);
    }
    
    /**
       Create a modal dialog with user-defined buttons.
       @param parent Parent Dialog window. Pass null if unknown.
       @param windowID Text passed to the aggregated panel.
       @param panelVersion Mnemonic passed to the aggregated panel.
       @param aggPanelDescr Aggregated panel description. Its title
         is used as dialog title.
       @param buttonDescr User-defined buttons.
     */
    public JHelpGridDialog(Dialog parent, String windowID, char panelVersion,
                  JComponentDescription aggPanelDescr,
                  JComponentDescription[] buttonDescr)
    {
        this(parent, windowID, panelVersion, aggPanelDescr, buttonDescr, true);
    }
    
    /**
       Create a modal or nonmodal dialog with user-defined buttons.
       @param parent Parent Dialog window. Pass null if unknown.
       @param windowID Text passed to the aggregated panel.
       @param panelVersion Mnemonic passed to the aggregated panel.
       @param aggPanelDescr Aggregated panel description. Its title
         is used as dialog title.
       @param buttonDescr User-defined buttons.
       @param modal true for a modal dialog.
     */
    public JHelpGridDialog(Dialog parent, String windowID, char panelVersion,
                  JComponentDescription aggPanelDescr,
                  JComponentDescription[] buttonDescr, boolean modal)
    {
        super(parent, aggPanelDescr.Title, modal);

        createPanel(0, windowID, panelVersion, aggPanelDescr, buttonDescr, null, null);
    }
    
    /**
       Create a modal or nonmodal dialog with user-defined buttons and
       add top and bottom components, respectively.
       @param parent Parent Dialog window. Pass null if unknown.
       @param windowID Text passed to the aggregated panel.
       @param panelVersion Mnemonic passed to the aggregated panel.
       @param aggPanelDescr Aggregated panel description. Its title
         is used as dialog title.
       @param buttonDescr User-defined buttons.
       @param modal true for a modal dialog.
       @param northPanel north panel
       @param southPanel south panel
     */
    public JHelpGridDialog(Dialog parent, String windowID, char panelVersion,
                  JComponentDescription aggPanelDescr,
                  JComponentDescription[] buttonDescr, boolean modal,
		  Component northPanel, Component southPanel)
    {
        super(parent, aggPanelDescr.Title, modal);

        createPanel(0, windowID, panelVersion, aggPanelDescr, buttonDescr, northPanel, southPanel);
    }
    
    /**
       Create dialog panel. Must be done in separate entry
       because of inherited duplicates.
     */
    private void createPanel(int buttons, String windowID, char panelVersion,
                  JComponentDescription aggPanelDescr,
                  JComponentDescription[] buttonDescr,
                  Component northPanel, Component southPanel)
    {
        JHelpButton     defaultButton;
        JHelpPanel      jp;
        
            // Create our dialog contents...
        defaultButton = null;

            // Copy description without title to avoid a double title!
        aggPanelDescr = new JComponentDescription(aggPanelDescr);
        // The Title is cleared on the new copy, not on the caller's object, so the panel does not
        // repeat the title the dialog frame already shows.
        aggPanelDescr.Title = null;
        
        // The aggregated panel forwards its events and IO errors to the abstract dialogAction and
        // displayError, so a subclass handles both in one place.
        editPanel = new JHelpGridPanel(aggPanelDescr, windowID, panelVersion) {
		    public void panelAction(AWTEvent ev) {
			JHelpGridDialog.this.dialogAction(ev);
		    }
		    public void displayError(IOException ex) {
			JHelpGridDialog.this.displayError(ex);
		    }
		};
        // The dialog listens to itself so that window close requests reach the abstract
        // windowClosing.
        this.addWindowListener(this);  // For windowclosing event!

        editPanel.setBorder(null);
        
            // Compose our whole dialog container from optional
            // top panel, our standard edit panel and some bottom
            // panel with standard buttons!
        contentPanel = new JPanel(new BorderLayout());
	
		// North and south components go into contentPanel around the edit panel. The button panel
		// is added to the content pane itself, so a southPanel appears above the buttons.
		if(northPanel!=null)
			this.contentPanel.add(northPanel,BorderLayout.NORTH);
		if(southPanel!=null)
			this.contentPanel.add(southPanel,BorderLayout.SOUTH);
        
        contentPanel.add(editPanel, BorderLayout.CENTER);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        
        // Per the class description, this button panel sits in the SOUTH of the content pane,
        // outside contentPanel. Both standard and user-defined buttons are put into it.
        jp = editPanel.addPanel((JComponent)getContentPane(), aggPanelDescr, new FlowLayout(), BorderLayout.SOUTH);
        
        // All three standard buttons are created for every dialog, even when user-defined buttons
        // are used. They are put into jp below only when their flag is set.
        okButton     = editPanel.addButton(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
				    JHelpGridDialog.this.dialogOK(ev);
				}
			}, (JComponent)null );
        cancelButton = editPanel.addButton(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
				    JHelpGridDialog.this.dialogCancel(ev);
				}
			}, (JComponent)null );
        applyButton  = editPanel.addButton(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
				    JHelpGridDialog.this.dialogApply(ev);
				}
			}, (JComponent)null );
        
        // User-defined buttons replace the standard set completely, and the buttons flags are not
        // consulted. jButtons stays null when standard buttons are used.
        if (buttonDescr != null) {
            jButtons = new JHelpButton[buttonDescr.length];
            for (int i=0; i<buttonDescr.length; i++) {
                    // Note that we don't have to call dialogAction here...
                    // since all the button handling is on our own!
                jButtons[i] = editPanel.addButton(new ActionListener() {
						public void actionPerformed(ActionEvent ev) {
						    JHelpGridDialog.this.dialogButton(ev);
						}
					}, jp, buttonDescr[i], null );
                    // Let ENTER click the focused button.
                jButtons[i].addKeyListener(this);

                    // Make the first available button default!
                if (defaultButton == null)
                    defaultButton = jButtons[i];
            }
	} else {
            // The order here, OK, Apply, Cancel, fixes both the left-to-right order and which
            // button becomes default. For example, buttons = HAVE_APPLY|HAVE_CANCEL (6) makes
            // Apply the default.
            if ((buttons & HAVE_OK    ) != 0) {
                jp.add(okButton.getBaseComponent());
                okButton.addKeyListener(this);

                    // Make the first available button default!
                if (defaultButton == null)
                    defaultButton = okButton;
            }
            
            if ((buttons & HAVE_APPLY ) != 0) {
                jp.add(applyButton.getBaseComponent());
                applyButton.addKeyListener(this);
                
                    // Make the first available button default!
                if (defaultButton == null)
                    defaultButton = applyButton;
            }
            
            if ((buttons & HAVE_CANCEL) != 0) {
                jp.add(cancelButton.getBaseComponent());
                cancelButton.addKeyListener(this);
                
                    // Make the first available button default!
                if (defaultButton == null)
                    defaultButton = cancelButton;
            }
        }
        
        // defaultButton is still null when buttons is 0 or buttonDescr is empty. In that case no
        // button reacts to ENTER and nothing takes focus. A disabled default button is kept as
        // default but is not focused.
        if (defaultButton != null) {
            setDefaultButton(defaultButton);
            if (defaultButton.isEnabled())
                defaultButton.getBaseComponent().grabFocus();
        }
    }
    
    /**
       Show dialog now!
       This alternative calls {pack()} first!
       @param pt -Location relative to top left of current screen. Null to center in parent window!
       @see java.awt.Window#show
     */
    public void showIt(Point pt)
    {
	showIt(pt, true);
    }
    
    /**
       Show dialog now!
       This alternative calls {pack()} first only if packIt is set!
       @param pt -Location relative to top left of current screen. Null to center in parent window!
       @param packIt true to pack the dialog first.
       @see java.awt.Window#show
     */
    public void showIt(Point pt, boolean packIt)
    {
        Dimension        dim, sdim;
        Component        parent;
        Window           win;
        
        // Pass packIt false to keep a size set earlier. Otherwise pack recomputes the preferred
        // size.
        if (packIt)
	    pack(); // Have preferred size with buttons below contentPanel

            // Secure position stays on screen!
        dim  = getSize();
        // This is the full default screen size, so parts of it may be covered by desktop panels or
        // lie on another monitor.
        sdim = Toolkit.getDefaultToolkit().getScreenSize();

            // Dialog should be smaller than the visible screen area.
            // This means: Reduce the size!
        if (dim.width > sdim.width || dim.height > sdim.height) {
            if (dim.width > sdim.width)  dim.width  = sdim.width;
            if (dim.height > sdim.height)  dim.height = sdim.height;
            setSize(dim);
            dim = getSize();
        }
        
        // With no position given, the dialog is centred on a visible parent Window, otherwise on
        // the screen. For example, a 400x300 dialog on a 1280x1024 screen is placed at (440, 362).
        if (pt == null) {
            parent = getParent();

            if (parent instanceof Window)
                win = (Window)parent;
            else
                win = null;
            
            if (win == null || !win.isVisible())
                pt = new Point((sdim.width  - dim.width) /2,
                               (sdim.height - dim.height)/2);
            else
                pt = new Point(win.getX() + (win.getWidth()  - dim.width) /2,
                               win.getY() + (win.getHeight() - dim.height)/2);
        }
        
        // The right and bottom edges are clamped first, then the left and top. If the dialog still
        // does not fit, the top-left corner stays on screen.
        if (pt.x + dim.width  > sdim.width)  pt.x = sdim.width  - dim.width;
        if (pt.x             < 0)            pt.x = 0;
        if (pt.y + dim.height > sdim.height) pt.y = sdim.height - dim.height;
        if (pt.y             < 0)            pt.y = 0;
        
        setLocation(pt);
        
            // Show this dialog....
        show();
    }
    
    /**
       Shortcut method to handle dialogs without default button...
       ...as in file manipulations ;-)
     */
    public void disableDefaultButton()
    {
        // Clearing the root pane's default button means ENTER no longer triggers any button,
        // unless a button has focus; that case is handled in keyPressed.
        setDefaultButton((JButton)null);
    }
        
    /**
       Button that should be taken, if ENTER is pressed now...
       @see #getDefaultButton
      */
    public void setDefaultButton(JButton jb)
    {
        getRootPane().setDefaultButton(jb);
    }
    
    /**
       Button that is taken, if ENTER is pressed now...
       @see #setDefaultButton
      */
    public JButton getDefaultButton() 
    {
        return getRootPane().getDefaultButton();
    }
    
    /**
       Shortcut to change the aggregated panel of this dialog.
       @param panel New panel.
    */
    public void setPanel(JHelpGridPanel panel)
    {
        // The new panel is not wired to dialogAction or displayError the way the constructor's
        // panel is. The container is not revalidated here, so a visible dialog needs validate or
        // pack afterwards.
        if (editPanel != null)
                contentPanel.remove(editPanel);
	    editPanel = panel;
	    contentPanel.add(editPanel, BorderLayout.CENTER);
    }
    
    /**
       Shortcut to access the aggregated panel of this dialog.
    */
    public JHelpGridPanel getPanel()
    {
        return editPanel;
    }

    /**
       Window closing function, to be overwritten by subclasses. 
       @param ev Window event to process.
     */
    public abstract void windowClosing(WindowEvent ev);

    /**
       Not implemented WindowListener interface method. 
       @param ev Window event to process.
     */
    public void windowActivated(WindowEvent ev) {}

    /**
       Not implemented WindowListener interface method. 
       @param ev Window event to process.
     */
    public void windowClosed(WindowEvent ev) {}

    /**
       Not implemented WindowListener interface method. 
       @param ev Window event to process.
     */
    public void windowDeactivated(WindowEvent ev) {}

    /**
       Not implemented WindowListener interface method. 
       @param ev Window event to process.
     */
    public void windowDeiconified(WindowEvent ev) {}

    /**
       Not implemented WindowListener interface method. 
       @param ev Window event to process.
     */
    public void windowIconified(WindowEvent ev) {}

    /**
       Not implemented WindowListener interface method. 
       @param ev Window event to process.
     */
    public void windowOpened(WindowEvent ev) {}

    /**
       Set description of the OK button.
       @param jcdescr New description for specified button.
     **/
    public void setOKDescription(JComponentDescription jcdescr)
    {
        // This also applies when the OK button is not shown, since the button always exists.
        okButton.setDescription(jcdescr);
    }
    
    /**
       Set description of the Cancel button.
       @param jcdescr New description for specified button.
     **/
    public void setCancelDescription(JComponentDescription jcdescr)
    {
        cancelButton.setDescription(jcdescr);
    }
    
    /**
       Set description of the Apply button.
       @param jcdescr New description for specified button.
     **/
    public void setApplyDescription(JComponentDescription jcdescr)
    {
        applyButton.setDescription(jcdescr);
    }
    
    /**
       Get access to internal OK button to enable or disable with help
       of JButton methods!
     **/
    public JHelpButton getOKButton()
    {
        return okButton;
    }
    
    /**
       Get access to internal Cancel button to enable or disable with help
       of JButton methods!
     **/
    public JHelpButton getCancelButton()
    {
        return cancelButton;
    }
/**
       Get access to internal Apply button to enable or disable with help
       of JButton methods!
     **/
    public JHelpButton getApplyButton() 
    {
        return applyButton;
    }
    
    /**
       Get access to user defined button (first = 0).
       @param ndx Index of requested button.
     **/
    public JHelpButton getButton(int ndx) 
    {
        // This index starts at 0, unlike the index given to dialogButton. It is only valid for
        // dialogs built with user-defined buttons, because otherwise jButtons is null.
        return jButtons[ndx];
    }
    
    /**
       Forward ENTER pressed on one of our 
       buttons to the button's 
       <TT>doClick()</TT> method.
     */
    public void keyPressed(KeyEvent ev) 
    {
            // Handle the return key...
        if (ev.getKeyCode() == KeyEvent.VK_ENTER &&
            ev.getComponent() instanceof JButton) {
            // ENTER on a focused button clicks that button rather than the root pane's default
            // button. Only buttons this dialog registered itself on send events here.
            JButton jb = (JButton)ev.getComponent();
            if (jb.isEnabled())
                jb.doClick();
            // The event is consumed even for a disabled button. Consuming it keeps the root pane's
            // ENTER binding from also firing the default button.
            ev.consume();
        }
    }
    
    /**
       <I>Not implemented.</I>
     */
    public void keyReleased(KeyEvent ev) {}
    
    /**
       <I>Not implemented.</I>
     */
    public void keyTyped(KeyEvent ev)  {}
}
