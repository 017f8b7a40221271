/*
 * Builds and drives the Swing editor for one SLIM string table. The top area holds the host,
 * release and transport-language inputs and a row of buttons that create, import, upload and
 * download SLIM data and export XML. The centre has a General tab bound to the table's STE_General
 * data and a Text tab whose table model reads and writes the table's SLIMElement rows in the
 * chosen display language. setStringTable must supply the table and file name before the actions
 * run. It raises updateInProgress while loading so that panelAction does not copy half-loaded
 * widget values back into the general data. panelAction copies those values back before XML is
 * written and whenever a listened combo box changes.
 */
package com.sap.hcm.ls.shared.util.i18n.ui;

import com.sap.hcm.ls.shared.util.i18n.SLIMElement;
import com.sap.hcm.ls.shared.util.i18n.SLIMTypes;
import com.sap.hcm.ls.shared.util.i18n.SLIM_Document;
import com.sap.hcm.ls.shared.util.i18n.SLIM_StringTable;
import com.sap.hcm.ls.shared.util.i18n.STE_General;
import com.sap.hcm.ls.shared.util.i18n.transport.SLIMTransport;
import com.sap.hcm.ls.shared.util.swing.help.JComponentDescription;
import com.sap.hcm.ls.shared.util.swing.help.JHelpComboBox;
import com.sap.hcm.ls.shared.util.swing.help.JHelpGridPanel;
import com.sap.hcm.ls.shared.util.swing.help.JHelpPanel;
import com.sap.hcm.ls.shared.util.swing.help.JHelpTabbedPane;
import com.sap.hcm.ls.shared.util.swing.help.JHelpTable;
import com.sap.hcm.ls.shared.util.swing.help.JHelpTextField;
import com.sap.hcm.ls.shared.util.taxonomy.DataValue;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

// ////////////////////////////////////////////////////////////////////////////
//
// MainPanel   main panel of the string table editor
//
///////////////////////////////////////////////////////////////////////////////

class MainPanel extends JHelpGridPanel implements ItemListener
{
  /**
   * Owning frame. Its st supplies the component descriptions and the error and question dialogs,
   * and its xmlFile is handed to the help-file writer and loader during integration and upload.
   */
  private MainFrame      mf;
  private JHelpTextField hostField;
  private JHelpTextField releaseField;
  private JHelpTextField stringTableField;
  private JHelpTextField responsibleField;
  private JHelpTextField collectionField;
  private JHelpComboBox  domainBox;
  private JHelpComboBox  origlangBox;
  private JHelpTextField descriptionField;
  private JHelpTextField uidField;

  private JHelpTabbedPane tabbedPane;
  private JHelpComboBox   languageBox;
  private JHelpComboBox   transLangBox;
  private JHelpTable      resourceTable;

  /**
   * String table being edited. It stays null until setStringTable supplies one, and panelAction
   * does nothing while it is null.
   */
  private SLIM_StringTable slimST;
  /**
   * Path used for saving, for the backup name and for the default SLIM and XML file names. When
   * setStringTable gets no name, it falls back to the table's UId description.
   */
  private String           fileNameST;
  /**
   * Rows of the Text tab, sorted by full name and shared by the table model, the cell editors and
   * the renderer. It is never null once the model has been constructed.
   */
  private SLIMElement[]    elements;

  /**
   * True only while setStringTable runs. The programmatic combo selections made in setGeneral fire
   * itemStateChanged, and this flag keeps panelAction from writing those transient values into the
   * general data.
   */
  private boolean updateInProgress = false;

  /**
   * Puts the header inputs and action buttons in the north, the General and Text tabs in the
   * centre, and Save and Quit in the south.
   */
  protected MainPanel(final MainFrame mf)
  {
    super(StringTable.HELP_POPUP.Title, StringTable.HELP_POPUP.Mnemonic);
    this.mf = mf;

    setLayout(new BorderLayout());
    JHelpPanel contentPanel;
    JHelpPanel fp;
    contentPanel = createPanel(new BorderLayout());
    fp = createPanel();
    stringTableField = addTextField(fp,
                                    mf.st.MAIN_STRINGTABLE,
                                    "",
                                    40,
                                    null);
    // Display only; setStringTable fills it with the table's UId description.
    stringTableField.setEnabled(false);
    hostField = addTextField(fp,
                             mf.st.MAIN_HOST,
                             "http://slim-server.example:1080/sap/bc/mlt/slim/pcx_plus/translate.htm",
                             40,
                             null);
    releaseField = addTextField(fp,
                                mf.st.MAIN_RELEASE,
                                "",
                                40,
                                null);
    JHelpPanel bep = createPanel(new BorderLayout());
    // Chooses the language for Create SLIM, Upload, single-language Download and XML export. No
    // item listener is added, so changing it does not trigger panelAction.
    transLangBox = addComboBox(bep,
                               mf.st.MAIN_TRANSLANG,
                               sortArray(SLIMTypes.LANGUAGE.getAllDataValues()),
                               SLIMTypes.LANGUAGE.getDefaultValue(),
                               BorderLayout.WEST);
    // The empty panel takes the centre, so the combo box at WEST keeps its preferred width.
    bep.add(new JPanel(), BorderLayout.CENTER);
    bep.addTo(fp);
    fp.addTo(contentPanel, BorderLayout.NORTH);
    fp = createPanel(new FlowLayout());
    addButton(new ActionListener() { public void actionPerformed(final ActionEvent e) { createSLIM(); } },
              fp,
              mf.st.MAIN_CREATESLIM);
    addButton(new ActionListener() { public void actionPerformed(final ActionEvent e) { importSLIM(); } },
              fp,
              mf.st.MAIN_IMPORTSLIM);
    addButton(new ActionListener() { public void actionPerformed(final ActionEvent e) { uploadSLIM(); } },
              fp,
              mf.st.MAIN_UPLOADSLIM);
    // Downloads only the transport language by passing a one-element array.
    addButton(new ActionListener() { public void actionPerformed(final ActionEvent e) { downloadSLIM(new String [] { getTransportLanguage() }); } },
              fp,
              mf.st.MAIN_DOWNLOADSLIM);
    // Passes null instead of a language list, so SLIMTransport decides what to fetch.
    addButton(new ActionListener() { public void actionPerformed(final ActionEvent e) { downloadSLIM(null); } },
              fp,
              mf.st.MAIN_DOWNLOADSLIMALL);
    addButton(new ActionListener() { public void actionPerformed(final ActionEvent e) { createXML(); } },
              fp,
              mf.st.MAIN_CREATEXML);
    fp.addTo(contentPanel, BorderLayout.SOUTH);
    contentPanel.addTo(this, BorderLayout.NORTH);

    contentPanel = createPanel();
    responsibleField = addTextField(contentPanel,
                                    mf.st.GENERAL_TAB_RESPONSIBLE,
                                    "",
                                    40,
                                    null);
    collectionField = addTextField(contentPanel,
                                    mf.st.GENERAL_TAB_PACKAGE,
                                    "",
                                    40,
                                    null);
    domainBox = addComboBox(contentPanel,
                                   mf.st.GENERAL_TAB_DOMAIN,
                                   sortArray(SLIMTypes.DOMAIN.getAllDataValues()),
                                   SLIMTypes.DOMAIN.getDefaultValue(),
                                   null);
    // Domain changes go through itemStateChanged into panelAction and are written to the general
    // data at once.
    domainBox.addItemListener(this);
    origlangBox = addComboBox(contentPanel,
                              mf.st.GENERAL_TAB_ORIGLANG,
                              sortArray(SLIMTypes.LANGUAGE.getAllDataValues()),
                              SLIMTypes.LANGUAGE.getDefaultValue(),
                              null);
    // Original-language changes are written back the same way as the domain.
    origlangBox.addItemListener(this);
    descriptionField = addTextField(contentPanel,
                                    mf.st.GENERAL_TAB_DESCRIPTION,
                                    "",
                                    40,
                                    null);
    uidField = addTextField(contentPanel,
                            mf.st.GENERAL_TAB_UID,
                            "",
                            40,
                            null);
    // Display only. panelAction rewrites it from the general data after each write-back.
    uidField.setEnabled(false);
    tabbedPane = addTabbedPane(this,
                               mf.st.MAIN_TAB,
                               BorderLayout.CENTER);
    tabbedPane.add2TabPane(contentPanel, mf.st.GENERAL_TAB);

    // create TextTab
    contentPanel = createPanel(new BorderLayout());
    fp = createPanel(new FlowLayout());
    languageBox  = addComboBox(fp,
                               mf.st.TEXT_TAB_LANGUAGE,
                               sortArray(SLIMTypes.LANGUAGE.getAllDataValues()),
                               SLIMTypes.LANGUAGE.getDefaultValue(),
                               null);
    // The selected language decides which text the Value and Float columns show and edit, so a
    // change refreshes the whole table in itemStateChanged.
    languageBox.addItemListener(this);
    fp.addTo(contentPanel, BorderLayout.NORTH);
    resourceTable = addTable(contentPanel,
                             mf.st.TEXT_TABLE,
                             new ResourceTableModel(),
                             BorderLayout.CENTER);
    resourceTable.setUseValueAsTooltip(true);
    TableColumn col;
    // note: the column order needs to match ResourceTableModel
    col = resourceTable.getColumnModel().getColumn(KEY_COL);
    col.setPreferredWidth(100);
    col = resourceTable.getColumnModel().getColumn(FLOAT_COL);
    col.setPreferredWidth(15);
    col = resourceTable.getColumnModel().getColumn(MAXLEN_COL);
    col.setPreferredWidth(10);
    col = resourceTable.getColumnModel().getColumn(TYPE_COL);
    col.setPreferredWidth(100);
    // Type cells are edited through a combo box of content types.
    col.setCellEditor(new TypeTableCellEditor(this));
    col = resourceTable.getColumnModel().getColumn(VALUE_COL);
    col.setPreferredWidth(260);
    // Multi-line values get a dialog editor and a tinted background; single-line values are edited
    // in the cell.
    col.setCellEditor(new ValueTableCellEditor(this));
    col.setCellRenderer(new ValueTableCellRenderer(this));
    col = resourceTable.getColumnModel().getColumn(COMMENT_COL);
    col.setPreferredWidth(100);
    tabbedPane.addTab(mf.st.TEXT_TAB, contentPanel);

    contentPanel = createPanel(new FlowLayout());
    addButton(new ActionListener() { public void actionPerformed(final ActionEvent e) { saveXML(); } },
              contentPanel,
              mf.st.MAIN_SAVE);
    // Exits the JVM immediately. Nothing is saved unless Save was pressed first.
    addButton(new ActionListener() { public void actionPerformed(final ActionEvent e) { System.exit(0); } },
              contentPanel,
              mf.st.MAIN_QUIT);
    contentPanel.addTo(this, BorderLayout.SOUTH);
  }

  private String getDisplayLanguage()
  {
    // Called on every cell read and write, so the table always follows the current selection of
    // languageBox.
    return ((DataValue) languageBox.getSelectedItem()).getToken();
  }

  private String getTransportLanguage()
  {
    return ((DataValue) transLangBox.getSelectedItem()).getToken();
  }

  private String getTransportURL()
  {
    return hostField.getText();
  }

  private String getRelease()
  {
    return releaseField.getText();
  }


  /**
   * Copies the array and sorts the copy by each value's toString, leaving the caller's array in
   * its original order.
   */
  private static DataValue [] sortArray(final DataValue [] vals)
  {
    DataValue [] sortVals = new DataValue[vals.length];
    System.arraycopy(vals, 0, sortVals, 0, vals.length);
    Arrays.sort(sortVals, new Comparator() {
      public int compare(final Object o1, final Object o2)
      {
        return o1.toString().compareTo(o2.toString());
      }
    });
    return sortVals;
  }

  /************************************************************************
   *
   * ItemListener
   *
   ************************************************************************/
  public void itemStateChanged(final ItemEvent e)
  {
    // Every Value and Float cell depends on the display language, so only a languageBox change
    // forces a full refresh. Every source then goes through panelAction.
    if (e.getSource() == languageBox)
    {
      ((ResourceTableModel) resourceTable.getModel()).modelChanged();
    }
    panelAction(e);
  }

  /************************************************************************
   *
   * createSLIM
   *
   ************************************************************************/
  public void createSLIM()
  {
     // Derives a bare name by cutting everything up to the last '/' and then the last '\\', then
     // dropping the extension. For example, "dir/Texts.xml" with transport token "EN" becomes
     // "Texts_EN.slim". The relative path puts the file in the working directory.
     String fileName = fileNameST;

      int i = fileName.lastIndexOf('/');
      if (i >= 0)
      {
        fileName = fileName.substring(i + 1);
      }
      i = fileName.lastIndexOf('\\');
      if (i >= 0)
      {
        fileName = fileName.substring(i + 1);
      }
      i = fileName.lastIndexOf('.');
      // The test is i > 0 rather than i >= 0, so a name that starts with its only dot, such as
      // ".texts", keeps its whole name.
      if (i > 0)
      {
        fileName = fileName.substring(0, i);
      }

      fileName = fileName + "_" + getTransportLanguage() + ".slim";
      FileOutputStream fos = null;
      try
      {
        fos = new FileOutputStream(fileName);
        slimST.writeSLIM(fos, getRelease(), getTransportLanguage());
        // Closing inside the try lets a failed flush reach the error dialog. The finally close
        // covers the paths where writing threw.
        fos.close();
        System.out.println("CREATESLIM: COMPLETED!");
      }
      catch (Exception e)
      {
        mf.st.ERROR_PROCESSING.displayError(mf, mf, e, new Object [] { mf.st.MAIN_CREATESLIM.Title });
      }
      finally
      {
        if (fos != null) { try { fos.close(); } catch (IOException ignore) { } }
      }
  }

  /************************************************************************
   *
   * createXML
   *
   ************************************************************************/
  public void createXML()
  {
    // Unlike createSLIM, this keeps the directory part, so the suggested file sits next to the
    // string table: "dir/Texts.xml" with "EN" suggests "dir/Texts_EN.xml".
    String fileName = fileNameST;
    JFileChooser chooser = new JFileChooser();
    int i = fileName.lastIndexOf('.');
    if (i > 0)
    {
      fileName = fileName.substring(0, i);
    }
    fileName = fileName + "_" + getTransportLanguage() + ".xml";
    chooser.setSelectedFile(new File(fileName));
    // call the file chooser
    if (chooser.showSaveDialog(mf) == JFileChooser.APPROVE_OPTION)
    {
      File file = chooser.getSelectedFile();
      // Flushes the General tab into slimST so the export includes unsaved header edits.
      panelAction(null);
      // store in xml format
      FileOutputStream fos = null;
      try
      {
        fos = new FileOutputStream(file);
        // Writes only the transport language, given as a one-element array.
        slimST.writeXML(fos, new String [] { getTransportLanguage() });
        fos.close();
        System.out.println("CREATE: " + file.getPath() + " COMPLETED!");
      }
      catch (Exception e)
      {
        mf.st.ERROR_PROCESSING.displayError(mf, mf, e, new Object [] { mf.st.MAIN_CREATEXML.Title });
      }
      finally
      {
        if (fos != null) { try { fos.close(); } catch (IOException ignore) { } }
      }
    }
  }

  /************************************************************************
   *
   * importSLIM
   *
   ************************************************************************/
  public void importSLIM()
  {
    JFileChooser chooser = new JFileChooser();
    // call the file chooser
    if (chooser.showOpenDialog(mf) == JFileChooser.APPROVE_OPTION)
    {
      FileInputStream fis = null;
      try
      {
        fis = new FileInputStream(chooser.getSelectedFile());
        SLIM_Document slimDoc = SLIM_Document.parse(fis);
        // The file is closed before integration, so it is released while integrateSLIM shows its
        // dialogs. Integration reports its own failures.
        fis.close();
        System.out.println("IMPORT: COMPLETED!");
        integrateSLIM(slimDoc);
      }
      catch (Exception e)
      {
        mf.st.ERROR_PROCESSING.displayError(mf, mf, e, new Object [] { mf.st.MAIN_IMPORTSLIM.Title });
      }
      finally
      {
        if (fis != null) { try { fis.close(); } catch (IOException ignore) { } }
      }
    }
  }

  /************************************************************************
   *
   * downloadSLIM
   *
   ************************************************************************/
  public void downloadSLIM(final String [] langs)
  {
    try
    {
      // Each returned document is integrated in order. Each integration may ask its own mismatch
      // questions and refreshes the table.
      SLIM_Document [] slimDoc = SLIMTransport.downloadSLIM(slimST, getRelease(), getTransportURL(), langs);
      System.out.println("DOWNLOAD: COMPLETED!");
      for (int i = 0; i < slimDoc.length; i++)
      {
        integrateSLIM(slimDoc[i]);
      }
    }
    catch (Exception e)
    {
      mf.st.ERROR_PROCESSING.displayError(mf, mf, e, new Object [] { mf.st.MAIN_DOWNLOADSLIM.Title });
    }
  }

  /************************************************************************
   *
   * IntegrateSLIM
   *
   ************************************************************************/
  protected void integrateSLIM(final SLIM_Document slimDoc)
  {
    boolean checkUIDs  = true;
    boolean checkDescr = true;
    // The document's UId must equal the table's UId followed by the release, so UId "ABC" with
    // release "R1" expects "ABCR1". On a mismatch, an answer of 1 goes on with UId checking turned
    // off, and any other answer returns without changing anything.
    if (!(slimST.getGeneral().getUId() + getRelease()).equals(slimDoc.getGeneral().getUId()))
    {
      if (mf.st.QUESTION_UIDMISMATCH.displayQuestion(mf, mf, new Object [] { slimST.getGeneral().getUId(), slimDoc.getGeneral().getUId() }) == 1)
      {
        checkUIDs = false;
      }
      else
      {
        return;
      }
    }
    // Descriptions are compared directly, without the release suffix, with the same
    // answer-1-continues rule.
    if (!slimST.getGeneral().getUIdDescription().equals(slimDoc.getGeneral().getUIdDescription()))
    {
      if (mf.st.QUESTION_FILEMISMATCH.displayQuestion(mf, mf, new Object [] { slimST.getGeneral().getUIdDescription(), slimDoc.getGeneral().getUIdDescription() }) == 1)
      {
        checkDescr = false;
      }
      else
      {
        return;
      }
    }
    // Integration failures are shown, and the table is refreshed either way.
    try
    {
      // The help-file writer is built from the frame's xmlFile for each integration. Both check
      // flags reflect the answers given above.
      SLIMTransport.integrateSLIM(slimST, SLIM_StringTable.createHelpFileWriter(mf.xmlFile), getRelease(), slimDoc, checkUIDs, checkDescr);
    }
    catch (Exception e)
    {
      mf.st.ERROR_PROCESSING.displayError(mf, mf, e, new Object [] { "integrateSLIM" });
    }
    ((ResourceTableModel) resourceTable.getModel()).modelChanged();
  }

  /************************************************************************
   *
   * uploadSLIM
   *
   ************************************************************************/
  public void uploadSLIM()
  {
    try
    {
      // The upload reads help data through a loader built from the frame's xmlFile. It changes
      // nothing locally, so the table is not refreshed.
      SLIMTransport.uploadSLIM(slimST,
                               SLIM_StringTable.createHelpFileLoader(mf.xmlFile),
                               getRelease(),
                               getTransportURL(),
                               getTransportLanguage());
      System.out.println("UPLOAD: COMPLETED!");
    }
    catch (Exception e)
    {
      mf.st.ERROR_PROCESSING.displayError(mf, mf, e, new Object [] { mf.st.MAIN_UPLOADSLIM.Title });
    }
  }

  /************************************************************************
   *
   * saveXML
   *
   ************************************************************************/
  public void saveXML()
  {
    // store backup
    try
    {
      // Before overwriting, the current file is renamed to the same name plus ".bak", after
      // deleting any older backup. Any exception here is swallowed so the save still goes ahead.
      File origFile = new File(fileNameST);
      if (origFile.exists())
      {
        File bakFile = new File(fileNameST + ".bak");
        if (bakFile.exists())
        {
          bakFile.delete();
        }
        origFile.renameTo(bakFile);
        System.out.println("SAVE: created backup of original file");
      }
    }
    catch (Exception e)
    { /* ignore this error, no backup then :-( */
    }

    // Copies the General tab into slimST before writing.
    panelAction(null);
    // store in xml format
    FileOutputStream fos = null;
    try
    {
      fos = new FileOutputStream(fileNameST);
      // Passes null instead of a language list, unlike createXML, which passes only the transport
      // language.
      slimST.writeXML(fos, null);
      fos.close();
      System.out.println("SAVE: COMPLETED!");
    }
    catch (Exception e)
    {
      mf.st.ERROR_PROCESSING.displayError(mf, mf, e, new Object [] { "saveXML" });
    }
    finally
    {
      if (fos != null) { try { fos.close(); } catch (IOException ignore) { } }
    }
  }

  /************************************************************************
   *
   * setStringTable
   *
   ************************************************************************/
  protected void setStringTable(final String fileName, final SLIM_StringTable slimST)
  {
    // Set first because setGeneral's setSelectedItem calls fire itemStateChanged. It is cleared
    // only after the elements are installed.
    updateInProgress = true;
    this.slimST      = slimST;
    fileNameST       = fileName;
    if (slimST != null)
    {
      if (fileNameST == null)
      {
        // With no file name given, the UId description becomes the save path.
        fileNameST = slimST.getGeneral().getUIdDescription();
      }
      stringTableField.setText(slimST.getGeneral().getUIdDescription());
      setGeneral(slimST.getGeneral());
      ((ResourceTableModel) resourceTable.getModel()).setElements(slimST.getSLIMElements());
    }
    else
    {
      stringTableField.setText("");
      setGeneral(null);
      ((ResourceTableModel) resourceTable.getModel()).setElements(null);
    }
    updateInProgress = false;
  }

  /**
   * With null, clears the text fields, selects index 0 of the sorted domain and language lists and
   * disables editing. Otherwise it copies the general data into the widgets.
   */
  private void setGeneral(final STE_General general)
  {
    if (general == null)
    {
      responsibleField.setText("");
      collectionField.setText("");
      domainBox.setSelectedIndex(0);
      origlangBox.setSelectedIndex(0);
      descriptionField.setText("");
      uidField.setText("");
    }
    else
    {
      responsibleField.setText(general.getResponsible());
      collectionField.setText(general.getPackage());
      domainBox.setSelectedItem(general.getDomain());
      origlangBox.setSelectedItem(general.getOrigLang());
      descriptionField.setText(general.getDescription());
      uidField.setText(general.getUId());
      // set default origLang to transport and display lang..
      transLangBox.setSelectedItem(general.getOrigLang());
      languageBox.setSelectedItem(general.getOrigLang());
    }
    // With no table loaded, the editable general fields and the display-language box are disabled.
    boolean enable = (general != null);
    responsibleField.setEnabled(enable);
    collectionField.setEnabled(enable);
    domainBox.setEnabled(enable);
    languageBox.setEnabled(enable);
    descriptionField.setEnabled(enable);
  }

  /************************************************************************
   *
   * panelAction
   *
   ************************************************************************/
   public void panelAction(final AWTEvent e)
  {
    // Copies the General tab widgets into the table's STE_General. It is skipped while loading or
    // when no table exists, and the event is not used. In this class it runs on combo changes and
    // before XML export and save, so text-field edits reach the general data only at those points.
    if ((updateInProgress == false) && (slimST != null))
    {
      // store general data
      STE_General gen = slimST.getGeneral();
      gen.setResponsible(responsibleField.getText());
      gen.setPackage(    collectionField.getText());
      gen.setDomain(     (DataValue)     domainBox.getSelectedItem());
      gen.setOrigLang(   (DataValue)     origlangBox.getSelectedItem());
      gen.setDescription(descriptionField.getText());
      // The UId shown is read back from the general data after the write-back.
      uidField.setText(gen.getUId());
    }
  }

  public void displayError(IOException e)
  {
    // Delegates to the frame's error display.
    mf.displayError(mf, e);
  }


  /**
   * A value counts as "float" when it holds a line break: "a\nb" and "a\r" are float, "ab" is not,
   * and null is not.
   */
  private boolean isFloat(String s)
  {
    if (s == null)
    {
      return false;
    }
    return ((s.indexOf('\n') >= 0) || (s.indexOf('\r') >= 0));
  }

  //======================================================================

  private static final int KEY_COL     = 0;
  /**
   * Column indices shared by the model, the column setup and the cell classes. Their order must
   * match columnDescr.
   */
  private static final int VALUE_COL   = 1;
  private static final int FLOAT_COL   = 2;
  private static final int MAXLEN_COL  = 3;
  private static final int TYPE_COL    = 4;
  private static final int COMMENT_COL = 5;

  //-----------------------------------------------------------------------

  class ResourceTableModel implements TableModel, Comparator
  {
    /**
     * Registered TableModelListeners, notified in registration order by both modelChanged
     * variants.
     */
    private Vector listeners;

    /**
     * Gives the column headers in index order; its length is the column count.
     */
    private JComponentDescription [] columnDescr =
    {
      StringTable.TEXT_TABLE_KEY,     // KEY_COL
      StringTable.TEXT_TABLE_TEXT,    // VALUE_COL
      StringTable.TEXT_TABLE_FLOAT,   // FLOAT_COL
      StringTable.TEXT_TABLE_MAXLEN,  // MAXLEN_COL
      StringTable.TEXT_TABLE_TYPE,    // TYPE_COL
      StringTable.TEXT_TABLE_COMMENT  // COMMENT_COL
    };

    ResourceTableModel()
    {
      listeners = new Vector();
      // Starts the shared rows as an empty array so getRowCount returns 0 before any table is
      // loaded.
      elements  = new SLIMElement[0];
    }

    public int compare(final Object o1, final Object o2)
    {
      // Orders rows by full name; setElements uses it to sort.
      return ((SLIMElement) o1).getFullName().compareTo(((SLIMElement) o2).getFullName());
    }

    /**
     * Sorts the passed array itself, not a copy. Null gives an empty table, and either way every
     * listener gets a full refresh.
     */
    void setElements(final SLIMElement [] slimes)
    {
      if (slimes == null)
      {
        elements = new SLIMElement[0];
      }
      else
      {
        elements = slimes;
        Arrays.sort(elements, this);
      }
      modelChanged();
    }

    void modelChanged()
    {
      // Sends a whole-table event, used after loads, language changes and integrations.
      for (int i = 0; i < listeners.size(); i++)
      {
        ((TableModelListener) listeners.elementAt(i)).tableChanged(new TableModelEvent(this));
      }
    }

    void modelChanged(final int rowIndex)
    {
      // Sends a single-row event after one cell edit.
      for (int i = 0; i < listeners.size(); i++)
      {
        ((TableModelListener) listeners.elementAt(i)).tableChanged(new TableModelEvent(this, rowIndex));
      }
    }

    /************************************************************************
     *
     * TableModel
     *
     ************************************************************************/
    public void addTableModelListener(final TableModelListener l)
    {
      listeners.addElement(l);
    }

    /**
     * Class objects resolved on first request and cached per column kind.
     */
    private Class classString;
    private Class classBoolean;
    private Class classInteger;
    private Class classObject;

    public Class getColumnClass(final int columnIndex)
    {
      switch (columnIndex)
      {
      case KEY_COL:
      case VALUE_COL:
      case COMMENT_COL:
        // Key, Value and Comment report String; Float reports Boolean, so it shows as a check box;
        // Max length reports Integer.
        return classString == null ? (classString = classForName("java.lang.String"))  : classString;
      case FLOAT_COL:
        return classBoolean == null ? (classBoolean = classForName("java.lang.Boolean"))  : classBoolean;
      case MAXLEN_COL:
        return classInteger == null ? (classInteger = classForName("java.lang.Integer"))  : classInteger;
      case TYPE_COL:
        return classObject == null ? (classObject = classForName("java.lang.Object"))  : classObject;
      }
      // Unknown column indices have no class.
      return null;
    }

    public int getColumnCount()
    {
      return columnDescr.length;
    }

    public String getColumnName(final int columnIndex)
    {
      return columnDescr[columnIndex].Title;
    }

    public int getRowCount()
    {
      return elements.length;
    }

    public Object getValueAt(final int rowIndex, final int columnIndex)
    {
      // Value and Float are read in the current display language. Float is derived from the text
      // rather than stored, and Max length is boxed on each read.
      SLIMElement slime = elements[rowIndex];
      switch (columnIndex)
      {
      case KEY_COL:     return slime.getFullName();
      case VALUE_COL:   return slime.getValue(getDisplayLanguage());
      case FLOAT_COL:   return new Boolean(isFloat(slime.getValue(getDisplayLanguage())));
      case MAXLEN_COL:  return new Integer(slime.getMaxLength());
      case TYPE_COL:    return slime.getType();
      case COMMENT_COL: return slime.getComment();
      }
      return null;
    }

    public boolean isCellEditable(final int rowIndex, final int columnIndex)
    {
      switch (columnIndex)
      {
      // Keys are never editable and values always are. The other columns are locked for rows whose
      // full name ends in "_TOOLTIP", so for "SAVE_TOOLTIP" only the value can change.
      case KEY_COL:
        return false;
      case VALUE_COL:
        return true;
      case FLOAT_COL:
      case MAXLEN_COL:
      case TYPE_COL:
      case COMMENT_COL:
        return (!elements[rowIndex].getFullName().endsWith("_TOOLTIP"));
      }
      return false;
    }

    public void removeTableModelListener(final TableModelListener l)
    {
      listeners.remove(l);
    }

    public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex)
    {
      SLIMElement slime = elements[rowIndex];
      // Every edit applies to the current display language.
      String lang = getDisplayLanguage();
      switch (columnIndex)
      {
	  case VALUE_COL:   slime.setValue(lang, aValue.toString()); break;
	  case FLOAT_COL:
	  {
        // Acts only when the check box differs from the text's current state. Checking "abc"
        // appends a line break, giving "abc\n". Unchecking turns each '\n' and '\r' into a space,
        // so "a\nb" becomes "a b". A missing value starts as "".
        if (((Boolean) aValue).booleanValue() != isFloat(slime.getValue(lang)))
        {
          String val = slime.getValue(lang);
          if (val == null)
          {
            val = "";
          }
          if (((Boolean) aValue).booleanValue())
          {
            val = val + '\n';
          }
          else
          {
            val = val.replace('\n', ' ');
            val = val.replace('\r', ' ');
          }
          slime.setValue(lang, val);
        }
	  }
	  break;
	  // The casts rely on the editors: Integer from the Max length column class and DataValue from
	  // the type combo box.
	  case MAXLEN_COL:  slime.setMaxLength(((Integer) aValue).intValue()); break;
	  case TYPE_COL:    slime.setType((DataValue) aValue); break;
	  case COMMENT_COL: slime.setComment(aValue.toString()); break;
      }
      // Only the edited row is refreshed, which also updates its derived Float cell.
      modelChanged(rowIndex);
    }
  }

  //======================================================================

  private static Class classForName(final String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // The checked exception becomes an unchecked error, so getColumnClass needs no throws
      // clause.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  //----------------------------------------------------------------------

  static class ValueTableCellRenderer extends DefaultTableCellRenderer
  {
    /**
     * The float tint is yellow at alpha 50 of 255 over the table. The other colour is the table's
     * own background.
     */
    private Color FLOAT_BGCOL;
    private Color NOFLOAT_BGCOL;
    private final MainPanel owner;
    ValueTableCellRenderer(final MainPanel owner)
    {
      super();
      this.owner = owner;
      // Reads the table's background, so the renderer must be built after resourceTable exists, as
      // the constructor does.
      this.NOFLOAT_BGCOL = owner.resourceTable.getBackground();
      this.FLOAT_BGCOL   = new Color(255, 255, 0, 50);
    }

    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column)
    {
      // Selected cells skip the tint. The superclass paints selected cells in the table's
      // selection colour, so setBackground here only sets the colour for unselected cells.
      if ((isSelected != true) && owner.isFloat((String) value))
      {
        setBackground(FLOAT_BGCOL);
      }
      else
      {
        setBackground(NOFLOAT_BGCOL);
      }
      return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
  }

  static class ValueTableCellEditor extends DefaultCellEditor
  {
    private final MainPanel owner;
    ValueTableCellEditor(final MainPanel owner)
    {
      super(new JTextField());
      this.owner = owner;
    }

    public Component getTableCellEditorComponent(final JTable table, Object value, final boolean isSelected, final int row, final int column)
    {
      // Multi-line text is edited in a modal dialog with a 20-row, 40-column text area instead of
      // in the cell. Editing is stopped first. An answer of 1 then stores the text through the
      // table, and any other answer discards it. Returning null means no in-cell component is
      // shown.
      if (owner.isFloat((String) value))
      {
        JTextArea jta = new JTextArea((String) value, 20, 40);
        jta.setBorder(new BevelBorder(BevelBorder.LOWERED));
        int res = owner.mf.st.DIALOG_FLOATTEXT_EDIT.displayQuestion(owner.mf, owner.mf, jta);
        if (res == 1)
        {
          value = jta.getText();
        }
        else
        {
          value = null;
        }

        fireEditingStopped();

        if (value != null)
        {
          table.setValueAt(value, row, column);
        }
        return null;
      }
      // Single-line values use the plain text field editor.
      return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }
  }

  static class TypeTableCellEditor extends DefaultCellEditor
  {
    private final MainPanel owner;
    TypeTableCellEditor(final MainPanel owner)
    {
      // The editor's combo box lists the content types sorted by their string form.
      super(new JComboBox(sortArray(SLIMTypes.CONTENTTYPE.getAllDataValues())));
      this.owner = owner;
    }
  }
}
