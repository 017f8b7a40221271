package com.sap.hcm.ls.shared.util.swing.help;

/**
 * The OnlineHelpInvoker is the interface for registering and
 * un-registering components managed by the online help.
 *
 */
public interface OnlineHelpInvoker {
    
    /**
     * Called to register a managed component.
     *
     * @param managedOnlineHelpComponent
     *            the managed component to be registered.
     */
    public void addManagedComponent(JHelpComponent managedOnlineHelpComponent);
    
    /**
     * Called to un-register a managed component.
     *
     * @param managedOnlineHelpComponent
     *            the managed component to be un-registered.
     */
    public void removeManagedComponent(JHelpComponent managedOnlineHelpComponent);
}
