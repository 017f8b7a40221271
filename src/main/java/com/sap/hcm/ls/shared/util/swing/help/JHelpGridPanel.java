/*
 * Builds Swing forms from JHelp component wrappers. Each add or create method builds a wrapper
 * from a JComponentDescription and registers it with the panel's help menu helper through
 * addHelpComponent. When a parent is given, the wrapper's base component is also added to that
 * parent, with layout constraints if supplied. Most overloads only fill in defaults (this panel as
 * parent and as action listener, no constraints, no companion component, no maximum length) and
 * pass on to one full-argument method per component kind. The panel listens to the components it
 * wires up and forwards their action events, permanent focus losses and list data events to the
 * abstract panelAction, while IO errors from the help helper reach the abstract displayError.
 */
package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.IOException;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComponent;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeModel;

/**
 * JHelpGridPanel is a derived JHelpPanel with a single column GridLayout that offers convenience methods<br>
 * to create JHelpComponent derivatives, add them to a parent and register them with the online help menu.<br>
 * Action, focus and list data events of the created components are forwarded to {@link #panelAction}.<br>
 */
public abstract class JHelpGridPanel extends JHelpPanel implements ActionListener,FocusListener,ListDataListener
{
  /**
   * Set in the constructor once the superclass is built; addHelpComponent registers every created
   * component with it, and getOnlineHelpInvoker returns it.
   */
  private JHelpPanelMenuHelper menuHelper; ///<\brief online help popup menu handler of the managed components
  
  /// Compare the text of a text component to a String, empty and null are treated as equal
  public static boolean compareText(JTextComponent jtc, String txt) 
  {
    String    t = jtc.getText();
    
    // Null and zero length both count as empty, so "" against null yields true; otherwise the
    // texts must match exactly, so " a" and "a" differ.
    if ( (t == null || t.length() <= 0) && (txt == null || txt.length() <= 0) ) return true;
  
    return t.equals(txt);
  }
  
  /// Compare the number of a text component to a number
  public static boolean compareInt(JTextComponent jtc, int io) 
  {
    // io is also the fallback, so unparsable text is overwritten with io and the comparison then
    // succeeds: text "abc" with io 7 sets the field to "7" and returns true, while "8" against 7
    // returns false and leaves the field as it is.
    int   in = getIntegerFromTextField(jtc, io);
  
    return in == io;
  }

  /// Get a number value from a text component, reset the text to def if parsing failed
  public static int getIntegerFromTextField(JTextComponent jtf, int def) 
  {
    int            i           = 0;

    // Integer.parseInt rejects null, empty text, surrounding blanks and values outside the int
    // range; all of these land in the catch, e.g. "12" gives 12, while " 12" or "3000000000" give
    // def.
    try 
    {
      i = Integer.parseInt(jtf.getText());
    }
    catch(Exception e) 
    {
      i = def;
      
      // Writing def back makes the field show the value that was returned, so the next read parses
      // without falling back again.
      jtf.setText(Integer.toString(def));
    }

    return i;
  }
  
  /// Create without description, using online help menu text and mnemonic
  public JHelpGridPanel(String text, char mnemonic)
  {
    // Passes a null description, so the full constructor also applies the empty border.
    this(null,text,mnemonic);
  }
  
  /// Create with description, an empty border is used if there is no title
  public JHelpGridPanel(JComponentDescription jcdescr, String text, char mnemonic)
  {
    // GridLayout(0,1) allows any number of rows in a single column, so components added here
    // without constraints stack vertically in the order they are added.
    super(jcdescr,new GridLayout(0,1));
    
    // With no description or no title, a 4 pixel empty border on every side keeps the components
    // off the panel edge; a titled description is left to the superclass constructor.
    if (jcdescr == null || jcdescr.Title == null) setBorder(new EmptyBorder(4,4,4,4));
    
    // The panel is passed twice: as the owner whose displayError receives IO errors, and as the
    // JHelpComponent the helper serves.
    menuHelper = new JHelpPanelMenuHelper(this,text,mnemonic,this);
  }
  
  /// Online help invoker of this panel
  public OnlineHelpInvoker getOnlineHelpInvoker() 
  {
    // The invoker is the same helper that every add method registers components with.
    return menuHelper;
  }
  
  /// Command handler for application
  public abstract void panelAction(AWTEvent e);
  
  /// Error handler for application
  public abstract void displayError(IOException ioe);
  
  /// Resolve owning Window
  public Window getParentWindow() 
  {
    // The walk starts at the root pane, not at this panel; a panel that is not yet inside a root
    // pane gets null here, and the method then returns null.
    Component c = getRootPane();
    
    while (c != null) 
    {
      // The first ancestor that is a Window is returned, such as the frame or dialog whose root
      // pane this is.
      if (c instanceof Window) return (Window)c;
      
      c = c.getParent();
    }
    
    return null;
  }
  
  /// Register a component with the help menu and add it to the parent
  public void addHelpComponent(JHelpComponent jhc, JComponent jparent)
  {
    // Without constraints the parent uses its plain add, which suits layouts such as this panel's
    // GridLayout.
    addHelpComponent(jhc,jparent,null);
  }
  
  /// Specific constraints object version
  public void addHelpComponent(JHelpComponent jhc, JComponent jparent, Object constr)
  {
    // Registration does not depend on placement, so a component created with a null parent is
    // still in the help menu while the caller places it somewhere else.
    menuHelper.addManagedComponent(jhc);
    
    if (jparent != null) 
    {
      // The wrapper's base component, not the wrapper itself, goes into the Swing hierarchy; null
      // constraints choose the parent's single-argument add.
      if (constr != null) jparent.add(jhc.getBaseComponent(),constr);
      else                jparent.add(jhc.getBaseComponent());
    }
  }
  
  /// Resolve a basic JLabel as single entry at grid layout
  public JHelpLabel addLabel(JComponentDescription jcdescr)
  {
    // Uses this panel as parent with no constraints, so the label takes the next grid row.
    return addLabel(this,jcdescr,null);
  }
  
  public JHelpLabel addLabel(JComponent jparent, JComponentDescription jcdescr)
  {
    return addLabel(jparent,jcdescr,null);
  }
  
  /**
   * Full label variant; a null jparent only registers the label with the help menu.
   */
  public JHelpLabel addLabel(JComponent jparent, JComponentDescription jcdescr, Object constr)
  {
    JHelpLabel  jhl = new JHelpLabel(jcdescr);
    
    addHelpComponent(jhl,jparent,constr);
    
    return jhl;
  }
  
  /// Resolve a basic JLabel as single entry at grid layout
  public JHelpLabel addLabel(JComponentDescription jcdescr, int align)
  {
    return addLabel(this,jcdescr,align,null);
  }
  
  /**
   * align is handed to the JHelpLabel constructor unchanged.
   */
  public JHelpLabel addLabel(JComponent jparent, JComponentDescription jcdescr, int align, Object constr)
  {
    JHelpLabel  jhl = new JHelpLabel(jcdescr,align);
    
    addHelpComponent(jhl,jparent,constr);
    
    return jhl;
  }
  
  /// Resolve a multi line label as single entry at grid layout
  public JHelpMultiLabel addMultiLabel(JComponentDescription jcdescr)
  {
    // Word wrap is off and no constraints are used.
    return addMultiLabel(this,jcdescr,false,null);
  }
  
  public JHelpMultiLabel addMultiLabel(JComponentDescription jcdescr, boolean wordWrap)
  {
    return addMultiLabel(this,jcdescr,wordWrap,null);
  }
  
  public JHelpMultiLabel addMultiLabel(JComponentDescription jcdescr, boolean wordWrap, Object constr)
  {
    return addMultiLabel(this,jcdescr,wordWrap,constr);
  }
  
  public JHelpMultiLabel addMultiLabel(JComponent jparent, JComponentDescription jcdescr, Object constr)
  {
    return addMultiLabel(jparent,jcdescr,false,constr);
  }
  
  public JHelpMultiLabel addMultiLabel(JComponent jparent, JComponentDescription jcdescr, boolean wordWrap, Object constr)
  {
    // wordWrap is handed to JHelpMultiLabel unchanged.
    JHelpMultiLabel  jml = new JHelpMultiLabel(jcdescr,wordWrap);
    
    addHelpComponent(jml,jparent,constr);
    
    return jml;
  }
  
  /// Resolve a basic JTextfield as single entry at grid layout
  public JHelpTextField addTextField(JComponentDescription jcdescr, String value, int cols)
  {
    // Uses this panel as action listener and parent, 0 as maxLength for the unlimited form, and no
    // companion component or constraints.
    return addTextField(this,this,jcdescr,value,cols,0,(JComponent)null,null);
  }
  
  /// Resolve a basic JTextfield as single entry at grid layout
  public JHelpTextField addTextField(JComponentDescription jcdescr, String value, int cols, JComponent jcomp)
  {
    return addTextField(this,this,jcdescr,value,cols,0,jcomp,null);
  }
  
  /**
   * Unlike the overloads that take an ActionListener, this one installs this panel as the action
   * listener.
   */
  public JHelpTextField addTextField(JComponent jparent, JComponentDescription jcdescr, String value, int cols, JComponent jcomp)
  {
    return addTextField(this,jparent,jcdescr,value,cols,0,jcomp,null);
  }
  
  public JHelpTextField addTextField(JComponent jparent, JComponentDescription jcdescr, String value, int cols, Object constr)
  {
   return addTextField(this,jparent,jcdescr,value,cols,0,(JComponent)null,constr);
  }

  /**
   * The caller's listener takes the place of this panel; a null listener leaves the field without
   * an action listener from here, but a permanent focus loss still reaches panelAction.
   */
  public JHelpTextField addTextField(ActionListener al, JComponent jparent, JComponentDescription jcdescr, String value, int cols)
  {
    return addTextField(al,jparent,jcdescr,value,cols,0,(JComponent)null,null);
  }
  
  public JHelpTextField addTextField(ActionListener al, JComponent jparent, JComponentDescription jcdescr, String value, int cols, JComponent jcomp)
  {
    return addTextField(al,jparent,jcdescr,value,cols,0,jcomp,null);
  }
  
  public JHelpTextField addTextField(ActionListener al, JComponent jparent, JComponentDescription jcdescr, String value, int cols, JComponent jcomp, Object constr)
  {
    return addTextField(al,jparent,jcdescr,value,cols,0,jcomp,constr);
  }
  
  /// Create the text field, this panel listens to its focus changes
  public JHelpTextField addTextField(ActionListener al, JComponent jparent, JComponentDescription jcdescr, String value, int cols, int maxLength, JComponent jcomp, Object constr)
  {
    // maxLength is 0 when it comes from the plain overloads; the limited overloads pass the same
    // number as both cols and maxLength.
    JHelpTextField jtf = new JHelpTextField(jcdescr,jcomp,value,cols,maxLength);
    
    if (al != null) jtf.addActionListener(al);
    
    // The focus listener is added whatever al is, so leaving the field permanently calls
    // panelAction even when another listener or none handles its actions.
    jtf.addFocusListener(this);
    
    addHelpComponent(jtf,jparent,constr);
    
    return jtf;
  }
  
  /// Resolve a limit length JTextfield as single entry at grid layout @ maxLength
  public JHelpTextField addLimitedTextField(JComponentDescription jcdescr, String value, int maxLength)
  {
    // maxLength is passed as both the column count and the maximum length, e.g. 8 becomes cols 8
    // and maxLength 8.
    return addTextField(this,this,jcdescr,value,maxLength,maxLength,(JComponent)null,null);
  }
  
  public JHelpTextField addLimitedTextField(JComponentDescription jcdescr, String value, int maxLength, JComponent jcomp)
  {
    return addTextField(this,this,jcdescr,value,maxLength,maxLength,jcomp,null);
  }
  
  /// Resolve a basic limited JTextfield
  public JHelpTextField addLimitedTextField(JComponent jparent, JComponentDescription jcdescr, String value, int maxLength, JComponent jcomp)
  {
    // Uses this panel as action listener, with the given parent and companion component and no
    // constraints.
    return addTextField(this,jparent,jcdescr,value,maxLength,maxLength,jcomp,null);
  }
  
  public JHelpTextField addLimitedTextField(JComponent jparent, JComponentDescription jcdescr, String value, int maxLength, Object constr)
  {
   return addTextField(this,jparent,jcdescr,value,maxLength,maxLength,(JComponent)null,constr);
  }

  public JHelpTextField addLimitedTextField(ActionListener al, JComponent jparent, JComponentDescription jcdescr, String value, int maxLength)
  {
    // The caller's listener replaces this panel; the focus wiring in the full addTextField still
    // applies.
    return addTextField(al,jparent,jcdescr,value,maxLength,maxLength,(JComponent)null,null);
  }
  
  public JHelpTextField addLimitedTextField(ActionListener al, JComponent jparent, JComponentDescription jcdescr, String value, int maxLength, JComponent jcomp)
  {
    return addTextField(al,jparent,jcdescr,value,maxLength,maxLength,jcomp,null);
  }
  
  public JHelpTextField addLimitedTextField(ActionListener al, JComponent jparent, JComponentDescription jcdescr, String value, int maxLength, JComponent jcomp, Object constr)
  {
    return addTextField(al,jparent,jcdescr,value,maxLength,maxLength,jcomp,constr);
  }
  
  /// Resolve a time field
  public JHelpTimeField addTimeField(ActionListener al, JComponent jparent, JComponentDescription jcdescr, int secs, int cols)
  {
    // No companion component and no constraints; secs and cols go to JHelpTimeField unchanged.
    return addTimeField(al,jparent,jcdescr,secs,cols,null,null);
  }
  
  public JHelpTimeField addTimeField(JComponent jparent, JComponentDescription jcdescr, int secs, int cols, Object constr)
  {
    // Uses this panel as the action listener.
    return addTimeField(this,jparent,jcdescr,secs,cols,null,constr);
  }
  
  public JHelpTimeField addTimeField(ActionListener al, JComponent jparent, JComponentDescription jcdescr, int secs, int cols, JComponent jcomp, Object constr)
  {
    JHelpTimeField jtf = new JHelpTimeField(jcdescr,jcomp,secs,cols);
    
    if (al != null) jtf.addActionListener(al);
    
    // Same focus wiring as text fields, so a permanent focus loss reaches panelAction.
    jtf.addFocusListener(this);
    
    addHelpComponent(jtf,jparent,constr);
    
    return jtf;
  }
  
  /// Resolve a number field
  public JHelpNumberField addNumberField(ActionListener al, JComponent jparent, JComponentDescription jcdescr, int num, int cols)
  {
    // No companion component and no constraints; num and cols go to JHelpNumberField unchanged.
    return addNumberField(al,jparent,jcdescr,num,cols,null,null);
  }
  
  /// Resolve a number field
  public JHelpNumberField addNumberField(JComponent jparent, JComponentDescription jcdescr, int num, int cols, Object constr)
  {
    // Uses this panel as the action listener.
    return addNumberField(this,jparent,jcdescr,num,cols,null,constr);
  }
  
  public JHelpNumberField addNumberField(ActionListener al, JComponent jparent, JComponentDescription jcdescr, int num, int cols, JComponent jcomp, Object constr)
  {
    JHelpNumberField jnf = new JHelpNumberField(jcdescr,jcomp,num,cols);
    
    if (al != null) jnf.addActionListener(al);
    
    // The focus listener is added whatever al is.
    jnf.addFocusListener(this);
    
    addHelpComponent(jnf,jparent,constr);
    
    return jnf;
  }
  
  /// Resolve a password field
  public JHelpPasswordField addPasswordField(ActionListener al, JComponent jparent, JComponentDescription jcdescr, String value, int cols)
  {
    // No companion component and no constraints.
    return addPasswordField(al,jparent,jcdescr,value,cols,null,null);
  }
  
  public JHelpPasswordField addPasswordField(JComponent jparent, JComponentDescription jcdescr, String value, int cols, Object constr)
  {
    // Uses this panel as the action listener.
    return addPasswordField(this,jparent,jcdescr,value,cols,null,constr);
  }
  
  public JHelpPasswordField addPasswordField(ActionListener al, JComponent jparent, JComponentDescription jcdescr, String value, int cols, JComponent jcomp, Object constr)
  {
    JHelpPasswordField jtf = new JHelpPasswordField(jcdescr,jcomp,value,cols);
    
    if (al != null) jtf.addActionListener(al);
    
    // Focus handling matches the other text inputs, so leaving the password field permanently
    // calls panelAction.
    jtf.addFocusListener(this);
    
    addHelpComponent(jtf,jparent,constr);
    
    return jtf;
  }
  
  /// Resolve a basic text area as single entry at grid layout
  public JHelpTextArea addTextArea(JComponentDescription jcdescr, String value, int cols, int rows)
  {
    // Uses this panel as focus listener and as parent; text areas get no action listener.
    return addTextArea(this,this,jcdescr,value,cols,rows,null);
  }
  
  public JHelpTextArea addTextArea(JComponent jparent, JComponentDescription jcdescr, String value, int cols, int rows)
  {
    return addTextArea(this,jparent,jcdescr,value,cols,rows,null);
  }
  
  public JHelpTextArea addTextArea(JComponent jparent, JComponentDescription jcdescr, String value, int cols, int rows, Object constr)
  {
    return addTextArea(this,jparent,jcdescr,value,cols,rows,constr);
  }
  
  public JHelpTextArea addTextArea(FocusListener fl, JComponent jparent, JComponentDescription jcdescr, String value, int cols, int rows, Object constr)
  {
    JHelpTextArea jta = new JHelpTextArea(jcdescr,value,cols,rows);
    
    // Comparing with this keeps the panel from being added twice, which would send each focus loss
    // to panelAction twice; passing this or null leaves only the panel's own listener.
    if (fl != null && fl != this) jta.addFocusListener(fl);
    
    jta.addFocusListener(this);
    
    addHelpComponent(jta,jparent,constr);
    
    return jta;
  }

  /// Resolve a combo box
  public JHelpComboBox addComboBox(JComponent jparent, JComponentDescription jcdescr, Object[] values, Object constr)
  {
    // The combo box overloads pass a null ActionListener, so selection changes in these boxes
    // reach panelAction only if the caller adds a listener to the returned box.
    return addComboBox((ActionListener)null,jparent,jcdescr,values,null,null,constr);
  }
  
  public JHelpComboBox addComboBox(JComponent jparent, JComponentDescription jcdescr, Object[] values, Object selVal, Object constr)
  {
    return addComboBox((ActionListener)null,jparent,jcdescr,values,selVal,null,constr);
  }
  
  /// Selection by JComponentDescription.ID
  public JHelpComboBox addComboBox(JComponent jparent, JComponentDescriptionGroup jcdg, String selID, Object constr)
  {
    // The loop walks descList in order and stops at the first description whose ID equals selID,
    // e.g. IDs {"A","B"} with selID "B" pick the second one; a null selID or no match leaves
    // selVal null, so nothing is preselected.
    JComponentDescription selVal = null;
    
    if (selID != null) 
    {
      // descList is read only when selID is non-null.
      for (int i=0; i<jcdg.descList.length;i++)
      {
        if (selID.equals(jcdg.descList[i].ID))
        {
          selVal = jcdg.descList[i];
          
          break;
        }
      }
    }
    
    return addComboBox(jparent,jcdg,selVal,constr);
  }
  
  public JHelpComboBox addComboBox(JComponent jparent, JComponentDescriptionGroup jcdg, JComponentDescription selVal)
  {
    return addComboBox(jparent,jcdg,selVal,null);
  }
  
  /// Title and entries from the description group
  public JHelpComboBox addComboBox(JComponent jparent, JComponentDescriptionGroup jcdg, JComponentDescription selVal, Object constr)
  {
    // The group's title description describes the box, and its description list becomes the
    // Object[] of items, so the items are the JComponentDescription objects and selVal is matched
    // against them.
    return addComboBox((ActionListener)null,jparent,jcdg.titleDescr,jcdg.descList,selVal,null,constr);
  }
  
  public JHelpComboBox addComboBox(JComponent jparent, JComponentDescription jcdescr, Object[] values, Object selVal, JComponent jcomp, Object constr)
  {
    return addComboBox((ActionListener)null,jparent,jcdescr,values,selVal,jcomp,constr);
  }

  public JHelpComboBox addComboBox(JComponent jparent, JComponentDescription jcdescr, Vector values, Object constr)
  {
    return addComboBox((ActionListener)null,jparent,jcdescr,values,null,null,constr);
  }
  
  public JHelpComboBox addComboBox(JComponent jparent, JComponentDescription jcdescr, Vector values, Object selVal, Object constr)
  {
    return addComboBox((ActionListener)null,jparent,jcdescr,values,selVal,null,constr);
  }
  
  public JHelpComboBox addComboBox(JComponent jparent, JComponentDescription jcdescr, Vector values, Object selVal, JComponent jcomp, Object constr)
  {
    return addComboBox((ActionListener)null,jparent,jcdescr,values,selVal,jcomp,constr);
  }
  
  public JHelpComboBox addComboBox(JComponent jparent, JComponentDescription jcdescr, ComboBoxModel model, Object constr)
  {
    return addComboBox((ActionListener)null,jparent,jcdescr,model,null,null,constr);
  }
  
  public JHelpComboBox addComboBox(JComponent jparent, JComponentDescription jcdescr, ComboBoxModel model, Object selVal, Object constr)
  {
    return addComboBox((ActionListener)null,jparent,jcdescr,model,selVal,null,constr);
  }
  
  public JHelpComboBox addComboBox(JComponent jparent, JComponentDescription jcdescr, ComboBoxModel model, Object selVal, JComponent jcomp, Object constr)
  {
    return addComboBox((ActionListener)null,jparent,jcdescr,model,selVal,jcomp,constr);
  }

  /// Argument matching utility, returns null for unsupported value types
  public JHelpComboBox createComboBox(JComponentDescription jcdescr, Object values, Object selVal, JComponent jcomp)
  {
    // The typed overloads pass their data as Object, and the instanceof chain picks the matching
    // constructor in the order Vector, Object[], ComboBoxModel; any other type, null included,
    // gives a null result.
    JHelpComboBox jcb = null;
    
    if (values instanceof Vector) jcb = new JHelpComboBox(jcdescr,jcomp,(Vector)values);
    else
    if (values instanceof Object[]) jcb = new JHelpComboBox(jcdescr,jcomp,(Object[])values);
    else
    if (values instanceof ComboBoxModel) jcb = new JHelpComboBox(jcdescr,jcomp,(ComboBoxModel)values);
    
    // An item is preselected only when a box was built and a value was given; otherwise the box
    // keeps the selection its constructor set.
    if (jcb != null && selVal != null) jcb.setSelectedItem(selVal);
    
    return jcb;
  }
  
  public JHelpComboBox addComboBox(ActionListener al, JComponent jparent, JComponentDescription jcdescr, Object values, Object selVal, JComponent jcomp, Object constr)
  {
    // The public overloads supply values typed as Vector, Object[] or ComboBoxModel, which
    // createComboBox accepts.
    JHelpComboBox jcb = createComboBox(jcdescr,values,selVal,jcomp);
    
    if (al != null) jcb.addActionListener(al);
    
    addHelpComponent(jcb,jparent,constr);
    
    return jcb;
  }

  /// Resolve a check box group
  public JHelpCheckBoxGroup addCheckBoxGroup(JComponent jparent, JComponentDescriptionGroup jcdg, int selMask)
  {
    // Title and description list come from the group; selMask goes to JHelpCheckBoxGroup
    // unchanged.
    return addCheckBoxGroup(jparent,jcdg.titleDescr,jcdg.descList,selMask,null);
  }
  
  public JHelpCheckBoxGroup addCheckBoxGroup(JComponent jparent, JComponentDescriptionGroup jcdg, int selMask, Object constr)
  {
    return addCheckBoxGroup(jparent,jcdg.titleDescr,jcdg.descList,selMask,constr);
  }

  public JHelpCheckBoxGroup addCheckBoxGroup(JComponent jparent, JComponentDescription jcdescr, JComponentDescription[] jcboxdscr, int selMask, Object constr)
  {
    // jcboxdscr supplies the descriptions of the boxes and jcdescr the group's own.
    JHelpCheckBoxGroup jcg = new JHelpCheckBoxGroup(jcdescr,jcboxdscr,selMask);
    
    addHelpComponent(jcg,jparent,constr);
    
    return jcg;
  }
  
  /// Resolve a radio button group
  public JHelpRadioButtonGroup addRadioButtonGroup(JComponent jparent, JComponentDescriptionGroup jcdg, int selIndex)
  {
    // Title and description list come from the group; selIndex goes to JHelpRadioButtonGroup
    // unchanged.
    return addRadioButtonGroup(jparent,jcdg.titleDescr,jcdg.descList,selIndex,null);
  }
  
  public JHelpRadioButtonGroup addRadioButtonGroup(JComponent jparent, JComponentDescriptionGroup jcdg, int selIndex, Object constr)
  {
    return addRadioButtonGroup(jparent,jcdg.titleDescr,jcdg.descList,selIndex,constr);
  }

  public JHelpRadioButtonGroup addRadioButtonGroup(JComponent jparent, JComponentDescription jcdescr, JComponentDescription[] jcboxdscr, int selIndex, Object constr)
  {
    // Neither group variant gets a listener from this panel.
    JHelpRadioButtonGroup jrbg = new JHelpRadioButtonGroup(jcdescr,jcboxdscr,selIndex);
    
    addHelpComponent(jrbg,jparent,constr);
    
    return jrbg;
  }
  
  /// Resolve a basic JProgressBar     
  public JHelpProgressBar addProgressBar(JComponentDescription jcdescr)
  {
    // Uses this panel as parent with no constraints.
    return addProgressBar(this,jcdescr,null);
  }

  /// Resolve a basic JProgressBar    
  public JHelpProgressBar addProgressBar(JComponent jparent, JComponentDescription jcdescr, Object constr)
  {
    JHelpProgressBar jpb = new JHelpProgressBar(jcdescr);
    
    addHelpComponent(jpb,jparent,constr);
    
    return jpb;
  }

  /// Resolve a basic JTabbedPane     
  public JHelpTabbedPane addTabbedPane(JComponent jparent, JComponentDescription jcdescr, Object constr)
  {
    // Variant with constraints; the two-argument addTabbedPane further below has none.
    JHelpTabbedPane jtp = new JHelpTabbedPane(jcdescr);
    
    addHelpComponent(jtp,jparent,constr);
    
    return jtp;
  }

  /// Resolve a radio button
  public JHelpRadioButton addRadioButton(JComponentDescription jcdescr, boolean selected)
  {
    // Uses this panel as both action listener and parent.
    return addRadioButton(this,this,jcdescr,selected,null);
  }
  
  public JHelpRadioButton addRadioButton(JComponent jparent, JComponentDescription jcdescr, boolean selected)
  {
    return addRadioButton(this,jparent,jcdescr,selected,null);
  }
  
  public JHelpRadioButton addRadioButton(JComponent jparent, JComponentDescription jcdescr, boolean selected, Object constr)
  {
    return addRadioButton(this,jparent,jcdescr,selected,constr);
  }

  public JHelpRadioButton addRadioButton(ActionListener al, JComponent jparent, JComponentDescription jcdescr, boolean selected, Object constr)
  {
    JHelpRadioButton jrb = new JHelpRadioButton(jcdescr,selected);
    
    // A null listener leaves the button without an action listener from here.
    if (al != null) jrb.addActionListener(al);
    
    addHelpComponent(jrb,jparent,constr);
    
    return jrb;
  }
  
  /// Resolve a check box
  public JHelpCheckBox addCheckBox(JComponentDescription jcdescr, boolean selected)
  {
    // Uses this panel as both action listener and parent.
    return addCheckBox(this,this,jcdescr,selected,null);
  }
  
  public JHelpCheckBox addCheckBox(JComponent jparent, JComponentDescription jcdescr, boolean selected)
  {
    return addCheckBox(this,jparent,jcdescr,selected,null);
  }
  
  /**
   * The caller's listener replaces this panel, with no constraints.
   */
  public JHelpCheckBox addCheckBox(ActionListener al, JComponent jparent, JComponentDescription jcdescr, boolean selected)
  {
    return addCheckBox(al,jparent,jcdescr,selected,null);
  }
  
  public JHelpCheckBox addCheckBox(JComponent jparent, JComponentDescription jcdescr, boolean selected, Object constr)
  {
    return addCheckBox(this,jparent,jcdescr,selected,constr);
  }

  public JHelpCheckBox addCheckBox(ActionListener al, JComponent jparent, JComponentDescription jcdescr, boolean selected, Object constr)
  {
    JHelpCheckBox jcb = new JHelpCheckBox(jcdescr,selected);
    
    // A null listener leaves the check box without an action listener from here.
    if (al != null) jcb.addActionListener(al);
    
    addHelpComponent(jcb,jparent,constr);
    
    return jcb;
  }
  
  /// Resolve a JTabbedPane without description
  public JHelpTabbedPane addTabbedPane()
  {
    // Null description, placed in this panel.
    return addTabbedPane(this,null);
  }
  
  public JHelpTabbedPane addTabbedPane(JComponentDescription jcdescr)
  {
    return addTabbedPane(this,jcdescr);
  }
  
  public JHelpTabbedPane addTabbedPane(JComponent jparent, JComponentDescription jcdescr)
  {
    JHelpTabbedPane jtp = new JHelpTabbedPane(jcdescr);
    
    addHelpComponent(jtp,jparent,null);
    
    return jtp;
  }
  
  /// Resolve a button that is not added to a parent
  public JHelpButton createButton(ActionListener al, JComponentDescription jcdescr)
  {
    // A null parent means the button is registered with the help menu but left to the caller to
    // place.
    return addButton(al,(JComponent)null,jcdescr,null);
  }
  
  /// Resolve a basic default button
  protected JHelpButton addButton(ActionListener al, JComponent jparent)
  {
    // Default button without description and without constraints.
    return addButton(al,jparent,null,null);
  }

  public JHelpButton addButton(ActionListener al, JComponentDescription jcdescr)
  {
    return addButton(al,this,jcdescr,null);
  }

  public JHelpButton addButton(ActionListener al, JComponent jparent, JComponentDescription jcdescr)
  {
    return addButton(al,jparent,jcdescr,null);
  }
  
  public JHelpButton addButton(ActionListener al, JComponent jparent, JComponentDescription jcdescr, Object constr)
  {
    JHelpButton jb;
    
    // A null description chooses JHelpButton's no-argument constructor.
    if (jcdescr == null) jb = new JHelpButton();
    else                 jb = new JHelpButton(jcdescr);
    
    if (al != null) jb.addActionListener(al);
    
    addHelpComponent(jb,jparent,constr);
    
    return jb;
  }
  
  /// Resolve a toggle button
  public JHelpToggleButton addToogleButton(JComponent jparent, JComponentDescription jcdescr, boolean selected)
  {
    // Uses this panel as the action listener; the method name is used as it stands.
    return addToogleButton(this,jparent,jcdescr,selected,null);
  }

  public JHelpToggleButton addToogleButton(JComponent jparent, JComponentDescription jcdescr, boolean selected, Object constr)
  {
    return addToogleButton(this,jparent,jcdescr,selected,constr);
  }
  
  public JHelpToggleButton addToogleButton(ActionListener al, JComponent jparent, JComponentDescription jcdescr, boolean selected, Object constr)
  {
    JHelpToggleButton jb = new JHelpToggleButton(jcdescr,selected);
    
    // A null listener leaves the toggle button without an action listener from here.
    if (al != null) jb.addActionListener(al);
    
    addHelpComponent(jb,jparent,constr);
    
    return jb;
  }
  
  /// Resolve a basic text JList
  public JHelpList addList(JComponent jparent, JComponentDescription jcdescr, Object constr)
  {
    // Null data makes addListIntern use the description-only constructor; no list overload
    // installs this panel as ListDataListener, so the panel's list data handlers run only when a
    // caller passes the panel as ldl.
    return addListIntern(null,null,jparent,jcdescr,(ListModel)null,constr);
  }
  
  public JHelpList addList(JComponent jparent, JComponentDescription jcdescr, ListModel dataModel, Object constr)
  {
    return addListIntern(null,null,jparent,jcdescr,dataModel,constr);
  }
  
  public JHelpList addList(JComponent jparent, JComponentDescription jcdescr, Object[] listData, Object constr)
  {
    return addListIntern(null,null,jparent,jcdescr,listData,constr);
  }
  
  public JHelpList addList(JComponent jparent, JComponentDescription jcdescr, Vector listData, Object constr)
  {
    return addListIntern(null,null,jparent,jcdescr,listData,constr);
  }
  
  public JHelpList addList(ListSelectionListener listener, JComponent jparent, JComponentDescription jcdescr, ListModel dataModel, Object constr)
  {
    return addListIntern(null,listener,jparent,jcdescr,dataModel,constr);
  }
  
  public JHelpList addList(ListDataListener ldl, ListSelectionListener listener, JComponent jparent, JComponentDescription jcdescr, ListModel dataModel, Object constr)
  {
    return addListIntern(ldl,listener,jparent,jcdescr,dataModel,constr);
  }
  
  public JHelpList addList(ListSelectionListener listener, JComponent jparent, JComponentDescription jcdescr, Object[] listData, Object constr)
  {
    return addListIntern(null,listener,jparent,jcdescr,listData,constr);
  }
  
  public JHelpList addList(ListSelectionListener listener, JComponent jparent, JComponentDescription jcdescr, Vector listData, Object constr)
  {
    return addListIntern(null,listener,jparent,jcdescr,listData,constr);
  }

  public JHelpList addList(ListDataListener ldl, ListSelectionListener listener, JComponent jparent, JComponentDescription jcdescr, Vector listData, Object constr)
  {
    return addListIntern(ldl,listener,jparent,jcdescr,listData,constr);
  }
  
  /// create from any supported list data type @see ListModel
  public JHelpList addListIntern(ListDataListener ldl, ListSelectionListener listener, JComponent jparent, JComponentDescription jcdescr, Object data, Object constr)
  {
    JHelpList jl;
    
    // Same type dispatch as for combo boxes, with ListModel checked first; any other value, null
    // included, uses the description-only constructor.
    if (data instanceof ListModel) jl = new JHelpList(jcdescr,(ListModel)data);
    else
    if (data instanceof Object[]) jl = new JHelpList(jcdescr,(Object[])data);
    else
    if (data instanceof Vector)   jl = new JHelpList(jcdescr,(Vector)data);
    else                          jl = new JHelpList(jcdescr);
    
    // A null selection listener adds no listener.
    if (listener != null) jl.addListSelectionListener(listener);
    
    // The data listener is attached to the model the list holds at this moment, so a model set on
    // the list later does not notify it.
    if (ldl != null) jl.getModel().addListDataListener(ldl);
    
    addHelpComponent(jl,jparent,constr);
    
    return jl;
  }
  
  /// Resolve a basic JTree
  public JHelpTree addTree(JComponent jparent, JComponentDescription jcdescr, Object constr)
  {
    // Null data makes addTreeIntern use the description-only constructor.
    return addTreeIntern(jparent,jcdescr,(TreeModel)null,constr);
  }
  
  public JHelpTree addTree(JComponent jparent, JComponentDescription jcdescr, TreeModel treeModel, Object constr)
  {
    return addTreeIntern(jparent,jcdescr,treeModel,constr);
  }

  public JHelpTree addTree(JComponent jparent, JComponentDescription jcdescr, Object[] treeData, Object constr)
  {
    return addTreeIntern(jparent,jcdescr,treeData,constr);
  }
  
  public JHelpTree addTree(JComponent jparent, JComponentDescription jcdescr, Vector treeData, Object constr)
  {
    return addTreeIntern(jparent,jcdescr,treeData,constr);
  }
  
  /// create from any supported tree data type @see TreeModel
  public JHelpTree addTreeIntern(JComponent jparent, JComponentDescription jcdescr, Object data, Object constr)
  {
    JHelpTree jt;
    
    // Checks TreeModel, then Object[], then Vector; any other value, null included, uses the
    // description-only constructor.
    if (data instanceof TreeModel) jt = new JHelpTree(jcdescr,(TreeModel)data);
    else
    if (data instanceof Object[]) jt = new JHelpTree(jcdescr,(Object[])data);
    else
    if (data instanceof Vector)   jt = new JHelpTree(jcdescr,(Vector)data);
    else                          jt = new JHelpTree(jcdescr);
    
    addHelpComponent(jt,jparent,constr);
    
    return jt;
  }
  
  /// Resolve a JScrollBar with the given orientation
  public JHelpScrollBar addScrollBar(JComponent jparent, JComponentDescription jcdescr, int orient, Object constr)
  {
    // orient goes to JHelpScrollBar unchanged.
    JHelpScrollBar jsb = new JHelpScrollBar(jcdescr,orient);
    
    addHelpComponent(jsb,jparent,constr);
    
    return jsb;
  }
  
  /// Resolve a default JSlider
  public JHelpSlider addSlider(JComponent jparent, JComponentDescription jcdescr, int orient, Object constr)
  {
    // orient goes to JHelpSlider unchanged.
    JHelpSlider jsl = new JHelpSlider(jcdescr,orient);
    
    addHelpComponent(jsl,jparent,constr);
    
    return jsl;
  }
  
  /// Resolve a JTable from row data and column names
  public JHelpTable addTable(JComponent jparent, JComponentDescription jcdescr, Object[][] rowdata, Object[] columnNames, Object constr)
  {
    // rowdata and columnNames go to JHelpTable unchanged.
    JHelpTable jt = new JHelpTable(jcdescr,rowdata,columnNames);
    
    addHelpComponent(jt,jparent,constr);
    
    return jt;
  }
  
  /// Resolve a JTable from a table model
  public JHelpTable addTable(JComponent jparent, JComponentDescription jcdescr, TableModel tm, Object constr)
  {
    JHelpTable jt = new JHelpTable(jcdescr,tm);
    
    addHelpComponent(jt,jparent,constr);
    
    return jt;
  }
  
  /// Resolve a JTable from table, column and selection models
  public JHelpTable addTable(JComponent jparent, JComponentDescription jcdescr, TableModel tm, TableColumnModel cm, ListSelectionModel sm, Object constr)
  {
    // The table, column and selection models are handed to JHelpTable as given.
    JHelpTable jt = new JHelpTable(jcdescr,tm,cm,sm);
    
    addHelpComponent(jt,jparent,constr);
    
    return jt;
  }

  /// Resolve a JTable from table and column models
  public JHelpTable addTable(JComponent jparent, JComponentDescription jcdescr, TableModel tm, TableColumnModel cm, Object constr)
  {
    JHelpTable jt = new JHelpTable(jcdescr,tm,cm);
    
    addHelpComponent(jt,jparent,constr);
    
    return jt;
  }

  /// Resolve a basic JHelpPanel
  public JHelpPanel addPanel(JComponent jparent, JComponentDescription jcdescr, LayoutManager layout, Object constr)
  {
    // layout may be null, as createPanel(JComponentDescription) passes it.
    JHelpPanel jhp = new JHelpPanel(jcdescr,layout);
    
    addHelpComponent(jhp,jparent,constr);
    
    return jhp;
  }
  
  /// Resolve a basic JHelpPanel
  public JHelpPanel addPanel(LayoutManager layout)
  {
    // Places the panel in this one, without description or constraints.
    return addPanel(this,null,layout,null);
  }
  
  /// Construct JHelpPanel with single column GridLayout
  public JHelpPanel createPanel()
  {
    // This panel is not registered with the help menu, unlike the description overloads;
    // GridLayout(0,1) stacks its children in a single column like this panel.
    return new JHelpPanel(new GridLayout(0,1));
  }
  
  /// Construct JHelpPanel with layout specifier
  public JHelpPanel createPanel(LayoutManager layout)
  {
    // Also not registered with the help menu and not placed anywhere.
    return new JHelpPanel(layout);
  }
  
  /// Construct managed JHelpPanel with description and layout, not added to a parent
  public JHelpPanel createPanel(JComponentDescription jcdescr, LayoutManager layout)
  {
    // Goes through addPanel with a null parent, so the panel is registered but not placed.
    return addPanel(null,jcdescr,layout,null);
  }
  
  /// Construct managed JHelpPanel with description and no layout, not added to a parent
  public JHelpPanel createPanel(JComponentDescription jcdescr)
  {
    return addPanel(null,jcdescr,null,null);
  }

  /// Internal Action control
  public void actionPerformed(ActionEvent e) 
  {
    // Receives action events from every component that has this panel as action listener, which is
    // the default in most overloads.
    panelAction(e);
  }

  /// Internal Action control
  public void focusGained(FocusEvent e) 
  {}

  /// Internal Action control
  public void focusLost(FocusEvent e) 
  {
    // Temporary losses, such as focus going to another window or popup, are skipped, so
    // panelAction sees only a permanent move to another component.
    if (!e.isTemporary()) panelAction(e);
  }
  
  /// Internal Action control
  public void intervalAdded(ListDataEvent e)
  {
    // Each of the three list data callbacks calls panelAction with null, so implementations must
    // accept a null event.
    panelAction(null);
  }
  
  /// Internal Action control
  public void intervalRemoved(ListDataEvent e)
  {
    panelAction(null);
  }
  
  /// Internal Action control
  public void contentsChanged(ListDataEvent e)
  {
    panelAction(null);
  }
  
  /// Online help popup menu helper that routes IO errors to the owning panel
  static class JHelpPanelMenuHelper extends JHelpMouseMenuHelper
  {
    /**
     * The owning panel, used only to route IO errors.
     */
    private final JHelpGridPanel gridPanel;
    
    public JHelpPanelMenuHelper(JHelpGridPanel gridPanel, String text, char mnemonic, JHelpComponent jhc)
    {
      // text, mnemonic and jhc are handed to the superclass unchanged.
      super(text,mnemonic,jhc);
      
      this.gridPanel = gridPanel;
    }
    
    /// forward to the panel's error handler
    @Override
    public void displayError(IOException e) 
    {
      // IO errors from the help menu are shown by the owning panel's displayError, which each
      // subclass implements.
      gridPanel.displayError(e);
    }
  }
}
