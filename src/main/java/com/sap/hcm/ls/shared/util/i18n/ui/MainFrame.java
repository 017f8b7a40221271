package com.sap.hcm.ls.shared.util.i18n.ui;

import com.sap.hcm.ls.shared.util.i18n.SLIM_Document;
import com.sap.hcm.ls.shared.util.i18n.SLIM_StringTable;
import com.sap.hcm.ls.shared.util.swing.help.JHelpGridDialog;
import com.sap.hcm.ls.shared.util.swing.help.OnlineHelpErrorHandler;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.JFrame;

/**
 * Main frame of the application
 */
public class MainFrame extends JFrame
	implements OnlineHelpErrorHandler
{
	/**
	 * StringTable of the application
	 */
	protected StringTable	st;
	/**
	 * MainPanel of the application
	 */
	protected MainPanel		mainPanel;

	public static final String DEFAULT_TRANSPORTURL = "http://translationhandler.example:1080/translate.htm";	
	public static final String DEFAULT_RELEASE = "";
	protected File	xmlFile;
	
	/**
	 * Constructor.
	 * @param st application stringtable, used as translation
	 */
	protected MainFrame(StringTable st, String[] args)
	{
		// The title comes from a static field, so StringTable's static initializer must have run;
		// constructing the st argument guarantees that.
		super(StringTable.MAIN_TITLE);

		this.st = st;

		// Without an argument, prints the usage and ends the JVM with status 0 before any window
		// is built.
		if (args.length < 1)
		{
			System.out.println("Usage: java com.sap.hcm.ls.shared.util.i18n.ui.Maintenance {StringTable.xml|SLIM.xml}");
			System.exit(0);
		}
		
		mainPanel = new MainPanel(this);

		setContentPane(mainPanel);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				System.exit(0);
			}
		});

		// Always true here, because the check above exits otherwise.
		if (args.length > 0)
		{
			try
			{
				SLIM_StringTable	slimST;
		
				// First tries the argument as a StringTable file; any exception falls through to
				// reading it as a SLIM document.
				slimST = SLIM_StringTable.parseStringTable(args[0], true);
				xmlFile = new File(args[0]);
				mainPanel.setStringTable(args[0], slimST);
			} catch (Exception e)
			{
				// Not a StringTable file: treat it as a SLIM document referring to one
				try
				{
					FileInputStream	fis;
					SLIM_Document	slimDoc;
					SLIM_StringTable	slimST;
	
					fis = new FileInputStream(args[0]);
					slimDoc = SLIM_Document.parse(fis);
					fis.close();
					// The SLIM document's UId description is taken as the path of the StringTable
					// file to load.
					slimST = SLIM_StringTable.parseStringTable(slimDoc.getGeneral().getUIdDescription(), true);
					xmlFile = new File(slimDoc.getGeneral().getUIdDescription());
					mainPanel.setStringTable(slimDoc.getGeneral().getUIdDescription(), slimST);
					mainPanel.integrateSLIM(slimDoc);
				} catch (Exception e2)
				{
					// If both readings fail, the stack trace is printed and the JVM exits with
					// status 0 without showing the frame.
					e2.printStackTrace();
					System.exit(0);
				}
			}
		}

		// Sized and shown only after the table is loaded.
		setSize(800, 600);
		setVisible(true);
	}

	/**
	 * Handle an online help error.
	 * @param diag the JHelpGridDialog where the exception occurred
	 * @param e the exception that occurred
	 */
	public void displayError(JHelpGridDialog diag, IOException e)
	{
		// The cast selects the Window overload; without it this call would resolve to itself and
		// recurse.
		displayError((Window) diag, e);
	}

	/**
	 * Handle an online help error by showing it in the ERROR_ONLINEHELP dialog, with the stack
	 * trace as its details.
	 * @param parent Parent window of the error
	 * @param e the exception that occurred
	 */
    public void displayError(Window parent, IOException e)
    {
		st.ERROR_ONLINEHELP.displayError(this, parent, e);
    }
}
