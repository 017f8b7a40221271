package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.Point;

import javax.swing.AbstractButton;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ToggleButtonModel for AbstractButton elements.
 *
 */
public class OnlineHelpToggleButtonModel extends JToggleButton.ToggleButtonModel implements ChangeListener {
    private OnlineHelpDispatcher dispatcher;
    private AbstractButton button;
    private Point lastLocation;
    
    /**
     * Constructor for the ToggleButtonModel of buttons.
     * 
     * @param dispatcher the instance of the helpmanager which will deliver the information.
     * @param button the instance of AbstractButton.
     */
    public OnlineHelpToggleButtonModel(OnlineHelpDispatcher dispatcher, AbstractButton button) {
        if (dispatcher == null) {
            dispatcher = new OnlineHelpDispatcher() {
                    public boolean isHelpActivated() {
                        return false;
                    }
                    public void displayOnlineHelp (JHelpComponent jhc, Point lastLocation) {
                    }
                };
        }
        this.dispatcher = dispatcher;
        this.button = button;
        if (button != null) {
            button.setModel (this);
            button.addChangeListener (this);
        }
    }
    
    /** 
     * Set the pressed state of the button. 
     * 
     * @param pressed true if button should be pressed, false otherwise.
     */
    @Override
    public void setPressed(boolean pressed) {
        // While help is active the press is swallowed and the toggle state does not change. button
        // must be non-null and a JHelpComponent, or the cast fails.
        if (pressed && dispatcher.isHelpActivated()) {
            Point pt;
            if (lastLocation != null) {
                pt = new Point (lastLocation);
            }
            else {
                // Fallback is relative to the parent, unlike the screen coordinates kept in
                // lastLocation.
                pt = button.getLocation();
            }
            dispatcher.displayOnlineHelp ((JHelpComponent) button, pt);
        }
        else {
            super.setPressed(pressed);
        }
    }
    
    /**
     * This method is called whenever the state of the button is updated.
     * 
     * @param e the change event
     */ 
    public void stateChanged(ChangeEvent e) {
        // getLocationOnScreen throws when the component is not showing. The last on-screen
        // position is therefore kept for the help request.
        if (button.isShowing()) {
            lastLocation = button.getLocationOnScreen();
        }
    }
}
