package com.sap.hcm.ls.shared.util.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Provide label-like user feedback or instructions with more than one line.
 * <p>
 * The text is split at line breaks and, if word wrap is set, at spaces to fit the
 * width of the parent. Lines that still do not fit are cut and end with "...".
 * </p>
 */
public class JMultiLabel extends JComponent
{

    /**
     * Standard constructor.
     * <p>
     * Creates a multi line label.
     * </p>
     *
     * @param label  an arbitrary string displayed as the text of the label.
     */

	public JMultiLabel(String label)
	{
        // Defaults: left alignment, word wrap on.
        this(label, SwingConstants.LEFT, true);
	}

	/**
	 * Standard constructor.
	 * <p>
	 * Creates a multi line label.
	 * </p>
	 *
	 * @param label  an arbitrary string displayed as the text of the label.
	 * @param wordWrap If word wrap is to be set
	 */

	public JMultiLabel(String label, boolean wordWrap)
	{
        this(label, SwingConstants.LEFT, wordWrap);
	}

    /**
     * Standard constructor.
     * <p>
     * Creates a multi line label.
     * </p>
     *
     * @param label  an arbitrary string displayed as the text of the label.
     * @param align  horizontal alignment of the message. Must be one of {@link JLabel#CENTER}
     *      {@link JLabel#LEFT}, (default), or {@link JLabel#RIGHT}.
     */
	public JMultiLabel(String label, int align)
	{
        this(label, align, true);
    }

	/**
	 * Standard constructor.
	 * <p>
	 * Creates a multi line label.
	 * </p>
	 *
	 * @param label  an arbitrary string displayed as the text of the label.
	 * @param align  horizontal alignment of the message. Must be one of {@link JLabel#CENTER}
	 *      {@link JLabel#LEFT}, (default), or {@link JLabel#RIGHT}.
	 * @param wordWrap If word wrap is to be set
	 */
	public JMultiLabel(String label, int align, boolean wordWrap)
	{
		// Fill in values and dimensions
		this.label = label;
		this.align = align;
		this.wordWrap = wordWrap;
		// Size stays zero until measure() runs with a parent, so the label has no preferred width
		// before addNotify().
		maxWidth = lineHeight = 0;

		// Set the font ...
		Object obj = UIManager.get("Label.font");
		// This setFont runs measure(), which returns at once because there is no parent yet; that
		// keeps it clear of the still unset lines array.
		if (obj instanceof Font)
			setFont((Font) obj);

		// set the foreground color ...
		obj = UIManager.get("Label.foreground");
		if (obj instanceof Color)
			setForeground((Color) obj);

		getLines();
	}

	/**
	 * Splits only at "\n": "a\n\nb" gives "a", "" and "b", a trailing "\n" adds an empty last
	 * line, "" gives one empty line, and null gives none.
	 */
	private void getLines()
	{
		String sep;

		if (label == null)
		{
			lines = new String[0];
			widths = new int[0];
		}
		else
		{
			boolean wasLine = false;
			sep = "\n";
			Vector vec = new Vector();

			int oldPos,	pos;
			for (oldPos = 0; (pos = label.indexOf(sep, oldPos)) >= 0; oldPos = pos + sep.length())
				vec.addElement(label.substring(oldPos, pos));
			vec.addElement(label.substring(oldPos));

			lines = new String[vec.size()];
			// Widths stay zero until measure() fills them.
			widths = new int[vec.size()];
			for (int i = 0; i < vec.size(); i++)
				lines[i] = (String) vec.elementAt(i);
		}
	}

    /**
     * Wraps against the parent's width, not this component's; with a 200 px parent lines may be
     * 194 px wide (3 px border on each side). Without a parent or metrics nothing changes.
     */
    private void measure()
	{
		int i;
		Rectangle rect = null;
		if (getParent() != null)
		{
			rect = getParent().getBounds();
		} else
			return;

		FontMetrics fm = getFontMetrics(getFont());

		if (fm == null)
			return;

		lineAscent = fm.getAscent();
		lineHeight = fm.getHeight();

		maxWidth = 0;

		for (i = 0; i < lines.length; i++)
		{
			widths[i] = fm.stringWidth(lines[i]);
			if ((widths[i]  > rect.width - 2 * borderDistX) && wordWrap)
			{
				// Lines already wrapped are never joined again, so only setText(), which rebuilds
				// the lines first, undoes an earlier wrap.
				Vector splitLines = splitLine(fm, lines[i], rect.width - 2 * borderDistX);
				if (splitLines.size() > 1)
				{
					// Line i is replaced by its n pieces, so the arrays grow by n - 1: three
					// lines, one split into four, give six.
					int [] newWidths = new int [lines.length + splitLines.size() - 1];
					String [] newLines = new String [lines.length + splitLines.size() - 1];

					System.arraycopy(lines, 0, newLines, 0, i);
					System.arraycopy(widths, 0, newWidths, 0, i);

					for (int j = 0; j < splitLines.size(); j++)
					{
						newLines[i + j] = (String) splitLines.elementAt(j);
						newWidths[i + j] = fm.stringWidth(newLines[i + j]);
						if (newWidths[i + j] + 2 * borderDistX > maxWidth)
							maxWidth = newWidths[i + j]	+ 2 * borderDistX;
					}
					System.arraycopy(lines, i + 1, newLines, i + splitLines.size(),
							lines.length	- i - 1);
					widths[i] = fm.stringWidth(newLines[i]);
					// Moves i to the last piece so the new lines are not wrapped again.
					i += splitLines.size() - 1;
					lines = newLines;
					widths = newWidths;
				}
			}
			if (widths[i] + 2 * borderDistX > maxWidth)
				maxWidth = widths[i] + 2 * borderDistX;
		}
	}

	/**
	 * Greedy wrap at spaces; runs of spaces collapse, and a single word wider than maxw keeps its
	 * own line and is cut when painted.
	 */
	private Vector splitLine(FontMetrics fm, String text, int maxw)
	{
		Vector lines = new Vector();

		StringTokenizer t = new StringTokenizer(text, " ");

		String s = null;

		while (t.hasMoreTokens())
		{
			if (s == null)
			{
				s = t.nextToken();
			} else
			{
				String st = t.nextToken();
				String s2 = s + " " + st;

				if (fm.stringWidth(s2) > maxw)
				{
					lines.addElement(s);
					s = st;
				} else
				{
					s = s2;
				}
			}
		}
		// A text of only spaces yields an empty vector, so the caller keeps the line as it is.
		if (s != null)
			lines.addElement(s);

		return lines;
	}

	/**
	 * Set a new label text.
	 *
	 * @param label  a new text for the label.
	 */
	public void setText(String label)
	{
		this.label = label;
		
		getLines();

		measure();
		this.repaint();
    }

    /**
     * Get the currently displayed label.
     *
     * @return string with the current label's text.
     */

    public String getText()
    {
        return label;
    }

    /**
     * Set the font for displaying the message.
     * <p>
     * This method should only be used when a custom font is desired. The default font is the label font specified
     * through the UIManager.
     *</p>
     *
     * @param f the desired font.
     */
    public void setFont(Font f)
    {
        // Compared by reference; setting the same Font object does not measure again.
        boolean changed = getFont() != f;
        super.setFont(f);

        if (changed)
        	measure();
    }

	/**
	 * Set the horizontal alignment of the message. Must be one of {@link JLabel#CENTER},
	 * {@link JLabel#LEFT}, or {@link JLabel#RIGHT}.
	 *
	 * @param a  horizontal alignment of the message. Must be one of {@link JLabel#CENTER}
	 *           {@link JLabel#LEFT}, or {@link JLabel#RIGHT}.
	 */
	public void setAlignment(int a)
    {
    	// No repaint; the new alignment shows on the next paint.
    	align = a;
    }

   /**
    * Obtain the current horizontal alignment.
    *
    * @return the current horizontal alignment. One of {@link JLabel#CENTER},
	* 	{@link JLabel#LEFT}, or {@link JLabel#RIGHT}.
	*/
    public int getAlignment()
	{
        return align;
	}

    public void addNotify()
	{
        super.addNotify();

        // The parent exists only now, so this is the first measurement that can take effect.
        measure();
	}

    /**
     * Return the prefered size.
     * <p>
     * The size is taken from the last measurement of the lines against the parent's width.
     * </p>
     *
     * @return appropriate dimensions
     */
    public Dimension getPreferredSize()
	{
    	return new Dimension(maxWidth, lines.length * lineHeight);
	}

    public Dimension getMinimumSize()
	{
    	return new Dimension(maxWidth, lines.length * lineHeight);
	}

    public Dimension getMaximumSize()
	{
    	return new Dimension(maxWidth, lines.length * lineHeight);
	}

    public void paint(Graphics g)
	{
        if (g == null)
            return;

    	g.setFont(super.getFont());
		g.setColor(super.getForeground());

		FontMetrics fm = getFontMetrics(super.getFont());
		Dimension d = getSize();

		int y = lineAscent + borderDistY;

		for (int i = 0; i < lines.length; i++)
		{
			String s = lines[i];
			int w = widths[i];
			int x;

			if (w > d.width - 2 * borderDistX)
			{
				// Drops characters until the text plus "..." fits; if nothing fits, only "..." is
				// drawn.
				while ((s.length() > 0)
						&& (fm.stringWidth(s + "...") > d.width - 2 * borderDistX))
				{
					s = s.substring(0, s.length() - 1);
				}
				s = s + "...";
				w = fm.stringWidth(s);
			}

			if (align == SwingConstants.LEFT)
			{
				x = borderDistX;
			} else if (align == SwingConstants.CENTER)
			{
				// Centering ignores the border distance.
				x = (d.width - w) / 2;
			} else // align== RIGHT
			{
				x = d.width - borderDistX - w;
			}
			g.drawString(s, x, y);
			y += lineHeight;
		}
	}       

    /** The string to display. */
    private String label;

    private String[] lines;

    /** Alignment of the text */
    private int align;

    private int[]	widths;

    private int maxWidth;
	private int lineHeight;
    private int lineAscent;

	/**
	 * Horizontal border on each side, in pixels; the vertical one offsets only the first baseline.
	 */
	private int borderDistX = 3;
	private int borderDistY = 2;

	private boolean wordWrap;
}
