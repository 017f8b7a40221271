package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.event.HyperlinkListener;

/**
 * JToolBar that provides context help capabilities.
 * <p>
 * To implement a tool bar with context help, derive from this class and create
 * instances of {@link JHelpButton} etc. and add them to this tool bar.
 * This class itself is {@link JHelpComponent} so you can add the instance to another
 * container that has help facilities.
 */
@SuppressWarnings("serial")
public abstract class JHelpToolBar extends JToolBar implements JHelpComponent {
	
	private JHelpToolBarMenuHelper		menuHelper;
	private URL							helpURL;
	
	/**
	 * Constructor
	 */
	public JHelpToolBar(String text, char mnemonic, JComponentDescription jcdescr) {
		// Uses JToolBar's default (horizontal) orientation.
		createHelpComponents(text, mnemonic, jcdescr);
	}
	
	/**
	 * Constructor for tool bar with given orientation (horizontal or vertical)
	 */
	public JHelpToolBar(String text, char mnemonic, JComponentDescription jcdescr, int orientation) {
		super(orientation);
		createHelpComponents(text, mnemonic, jcdescr);
	}
	
	private void createHelpComponents(String text, char mnemonic, JComponentDescription jcdescr) {
		// Unlike the other help components, jcdescr may be null here. The tool bar then has no
		// help URL, name or tooltip.
		if (jcdescr != null) {
			helpURL = jcdescr.OnlineHelp;
			if (jcdescr.Title != null) setName(jcdescr.Title);
			if (jcdescr.Tooltip != null) setToolTipText(jcdescr.Tooltip);
		}
		// Must run in the constructor because every addHelpComponent call registers with
		// menuHelper. The tool bar is passed twice: as the target for displayError and as the help
		// component itself.
		menuHelper = new JHelpToolBarMenuHelper(this, text, mnemonic, this);
	}
	
	/**
	 * Returns the invoker that provides showing online help or context help
	 * dialog window as popup menu items.
	 */
	public OnlineHelpInvoker getOnlineHelpInvoker() { return menuHelper; }
	
	/**
	 * Displays an {@link IOException} in an error dialog box.
	 */
	public abstract void displayError(IOException e);
	
	/**
	 * Add button with help capabilities to this tool bar.
	 * @param al {@link ActionListener} to be fired when the button is pressed.
	 */
	public JHelpButton addButton(ActionListener al, JComponentDescription jcdescr) {
		JHelpButton jhb = new JHelpButton(jcdescr);
		if (al != null) jhb.addActionListener(al);
		// Zero margins keep tool bar buttons compact.
		jhb.setMargin(new Insets(0, 0, 0, 0));
		addHelpComponent(jhb, this);
		return jhb;
	}
	
	/**
	 * Add toggle button with help capabilities to this tool bar.
	 * @param selected Initial state (selected or not selected) of the button.
	 * @param al {@link ActionListener} to be fired when the button is pressed.
	 */
	public JHelpToggleButton addToggleButton(ActionListener al, JComponentDescription jcdescr, boolean selected) {
		JHelpToggleButton jhb = new JHelpToggleButton(jcdescr, selected);
		if (al != null) jhb.addActionListener(al);
		jhb.setMargin(new Insets(0, 0, 0, 0));
		addHelpComponent(jhb, this);
		return jhb;
	}
	
	/**
	 * Add tool bar component with help capabilities, e.g. another -
	 * probably smaller - tool bar to this component.
	 */
	public void addHelpComponent(JHelpComponent jhcomp) {
		addHelpComponent(jhcomp, this);
	}
	
	/*
	 * Internal functions
	 */
	
	private void addHelpComponent(JHelpComponent jhc, JComponent jparent) {
		// The component is registered with the menu helper before it is added. A null parent only
		// registers it.
		menuHelper.addManagedComponent(jhc);
		if (jparent != null) jparent.add(jhc.getBaseComponent());
	}
	
	/*
	 * JHelpComponent methods
	 */
	
	public JComponent getJComponent() { return this; }
	public JComponent getBaseComponent() { return this; }
	/**
	 * Children added through addHelpComponent are managed by menuHelper and are not listed here.
	 */
	public JHelpComponent[] getChildHelpComponents() { return new JHelpComponent[] { this }; }
	public void addTo(Container parent) { parent.add(getBaseComponent()); }
	public void addTo(Container parent, Object constraints) { parent.add(getBaseComponent(), constraints); }
	public void removeFrom(Container parent) { parent.remove(getBaseComponent()); }
	
	public URL getHelpURL() { return helpURL; }
	public boolean hasOnlineHelp() { return JHelpAbstractComponent.hasOnlineHelp(this); }
	public void displayOnlineHelp(JHelpDialogVisualizer dialogVis, HyperlinkListener hlinkListener) throws IOException {
		JHelpAbstractComponent.displayOnlineHelp(dialogVis, this, hlinkListener);
	}
	
	/*
	 * Specific invoker for toolbar so that displayError works correctly
	 */
	
	static class JHelpToolBarMenuHelper extends JHelpMouseMenuHelper {
		
		final private JHelpToolBar 	toolBar;
		
		public JHelpToolBarMenuHelper(JHelpToolBar toolBar, String text, char mnemonic, JHelpComponent jhc) {
			super(text, mnemonic, jhc);
			this.toolBar = toolBar;
		}
		
		/**
		 * Routes help I/O errors to the subclass's displayError, so every concrete tool bar must
		 * implement it.
		 */
		@Override
		public void displayError(final IOException e) {
			toolBar.displayError(e);
		}
	}
	
}
