/*
 * Builds a spreadsheet-like grid editor as an applet, embedded in a host notebook page when one is
 * reachable and standalone otherwise. init() builds the grid and toolbar. start() then runs
 * connectToNoteTaker(), restore() and the edit listener once, in that order. Toolbar actions
 * change the shared tableModel through add(), insert() and delete(), and every change calls
 * setEdited() to flag the host page. save() runs on a host notebook event and writes settings and
 * cell data to two named applet-context streams. restore() reads them back in the same field
 * order.
 */
import com.aquaminds.notetaker.NTEntry;
import com.aquaminds.notetaker.NTEvent;
import com.aquaminds.notetaker.NTNotebookEventAdapter;
import com.aquaminds.notetaker.NTPage;
import com.aquaminds.notetaker.NoteTakerException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.Document;

/**
 * Table applet for NoteTaker notebook entries.
 */
@SuppressWarnings("all")
public class Table extends JApplet {
	protected JScrollPane scrollPane;
	protected JToolBar toolbar;
	protected JToolBar minimizedToolbar;
	/**
	 * Grid view of tableModel; all row/column selection state that the toolbar actions read comes
	 * from this component.
	 */
	protected NTTable table;
	protected JTableHeader tableHeader;
	/**
	 * Holds the cell strings that add(), insert(), delete(), save() and restore() change directly.
	 */
	protected DefaultTableModel tableModel;
	protected JButton addButton;
	protected JButton insertButton;
	protected JButton deleteButton;
	protected JButton copyButton;
	protected JButton copyImageButton;
	protected JButton copyToPageButton;
	protected JToggleButton rowHeaderButton;
	protected JToggleButton colHeaderButton;
	/**
	 * Stays null when the host lookup fails; getInputStream() and restore() test it to choose
	 * standalone behaviour.
	 */
	protected NTEntry hostEntry;
	protected NTPage hostPage;

	/**
	 * Set by start() after the first restore, so later start() calls do not reconnect or reload
	 * data over the user's edits.
	 */
	protected boolean restored;

	/**
	 * Initialize the GUI components.
	 *
	 */
	public void initGUI() {
		// Use the Swing "Native" "Look and Feel" for this platform.
		// This must be done before creating any Swing components.
		String laf = UIManager.getSystemLookAndFeelClassName();
		// A failed look-and-feel switch is only logged, so the GUI still builds with the default
		// look and feel.
		try {
			UIManager.setLookAndFeel(laf);
		} catch (UnsupportedLookAndFeelException exc) {
			System.err.println("Warning: UnsupportedLookAndFeel: " + laf);
		} catch (Exception exc) {
			System.err.println("Error loading " + laf + ": " + exc);
		}

		// Create the GUI
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.setPreferredSize(new Dimension(1000, 1000));
		contentPane.setSize(new Dimension(1000, 1000));

		// Reports String for every column, so all cells use the String default editor that is
		// fetched and cast further down; the model starts at 3 rows by 4 columns.
		tableModel = new DefaultTableModel(3, 4) {
			@Override
			public Class getColumnClass(int columnIndex) {
				return String.class;
			}
		};
		table = new NTTable(tableModel);

		tableHeader = table.getTableHeader();

		scrollPane = new JScrollPane(table);
		contentPane.add(scrollPane, BorderLayout.CENTER);

		toolbar = new JToolBar();
		toolbar.setFloatable(false);
		toolbar.setBackground(toolbarBackground);
		contentPane.add(toolbar, BorderLayout.NORTH);

		// Add rows or columns
		Font f = new Font("Lucida Grande", Font.PLAIN, 11);
		addButton = new JButton("Add");
		addButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				Table.this.add();
			}
		});
		addButton.setFont(f);
		// Keeps each button's natural width but fixes its height at 21 pixels, so every toolbar
		// control lines up.
		addButton.setPreferredSize(
				new Dimension(addButton.getPreferredSize().width, 21));
		addButton.setToolTipText("Add new row or column after selection");
		toolbar.add(addButton);

		// Insert rows or columns
		insertButton = new JButton("Insert");
		insertButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				Table.this.insert();
			}
		});
		insertButton.setFont(f);
		insertButton.setPreferredSize(
				new Dimension(insertButton.getPreferredSize().width, 21));
		insertButton.setToolTipText("Insert new row or column before selection");
		toolbar.add(insertButton);

		// Delete rows or columns
		deleteButton = new JButton("Delete");
		deleteButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				Table.this.delete();
			}
		});
		deleteButton.setFont(f);
		deleteButton.setPreferredSize(
				new Dimension(deleteButton.getPreferredSize().width, 21));
		deleteButton.setToolTipText("Delete selected rows or columns");
		toolbar.add(deleteButton);

		// Separator
		toolbar.add(new JToolBar.Separator(new Dimension(6, 10)));

		// Copy (to Clipboard) buttons
		JLabel label = new JLabel("Copy: ");
		label.setFont(f);
		label.setPreferredSize(new Dimension(label.getPreferredSize().width, 19));
		toolbar.add(label);

		copyButton = new JButton("Text");
		copyButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Copy selected cells as text
				table.copy(true, false);
			}
		});
		copyButton.setFont(f);
		copyButton.setPreferredSize(
				new Dimension(copyButton.getPreferredSize().width, 21));
		copyButton.setToolTipText("Copy the text of the selected table elements");
		toolbar.add(copyButton);

		copyImageButton = new JButton("Image");
		copyImageButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Copy selected cells as an image
				table.copy(false, true);
			}
		});
		copyImageButton.setFont(f);
		copyImageButton.setPreferredSize(
				new Dimension(copyImageButton.getPreferredSize().width, 21));
		copyImageButton.setToolTipText("Copy an image of the selected table elements");
		toolbar.add(copyImageButton);

		copyToPageButton = new JButton("To Page");
		copyToPageButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				Table.this.copyToPage();
			}
		});
		copyToPageButton.setFont(f);
		copyToPageButton.setPreferredSize(
				new Dimension(copyToPageButton.getPreferredSize().width, 21));
		copyToPageButton.setToolTipText(
				"Add the selected table elements to the notebook page as an outline");
		toolbar.add(copyToPageButton);

		// Separator
		toolbar.add(new JToolBar.Separator(new Dimension(6, 10)));

		// Row label visibility checkbox
		rowHeaderButton = new JCheckBox("Row Labels");
		// Header checkboxes start checked to match the visible headers; restore() may overwrite
		// both from the saved settings.
		rowHeaderButton.setSelected(true);
		rowHeaderButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Only the row header needs revalidate(), because hiding it changes the width the
				// scroll pane lays out; both toggles mark the page edited so the choice gets
				// saved.
				scrollPane.getRowHeader().setVisible(rowHeaderButton.isSelected());
				scrollPane.revalidate();
				setEdited();
			}
		});
		rowHeaderButton.setFont(f);
		rowHeaderButton.setOpaque(false);
		rowHeaderButton.setPreferredSize(
				new Dimension(rowHeaderButton.getPreferredSize().width, 19));
		rowHeaderButton.setToolTipText("Set the visibility of the row labels");
		toolbar.add(rowHeaderButton);

		// Column label visibility checkbox
		colHeaderButton = new JCheckBox("Column Labels");
		colHeaderButton.setSelected(true);
		colHeaderButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				scrollPane.getColumnHeader().setVisible(colHeaderButton.isSelected());
				setEdited();
			}
		});
		colHeaderButton.setFont(f);
		colHeaderButton.setOpaque(false);
		colHeaderButton.setPreferredSize(
				new Dimension(colHeaderButton.getPreferredSize().width, 19));
		colHeaderButton.setToolTipText("Set the visibility of the column labels");
		toolbar.add(colHeaderButton);

		// Filler
		toolbar.add(
				new Box.Filler(new Dimension(0, 20), new Dimension(1000, 20),
						new Dimension(1000, 20)));

		// Right-aligned panel holding the small hide button; the preceding filler stretches up to
		// 1000 pixels and pushes the panel to the toolbar's right end.
		JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 1));
		p.setPreferredSize(new Dimension(24, 24));
		p.setMinimumSize(new Dimension(24, 24));
		p.setBackground(null);
		JButton b = new JButton("");
		b.setPreferredSize(new Dimension(16, 8));
		b.setMinimumSize(new Dimension(16, 8));
		b.setAlignmentY(JButton.BOTTOM_ALIGNMENT);
		b.setToolTipText("Hide the toolbar");
		p.add(b);
		toolbar.add(p);
		b.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Acts only while the full toolbar is attached to the content pane, so a repeated
				// click cannot add the minimized bar twice.
				if (toolbar.getParent() == getContentPane()) {
					Container c = getContentPane();
					c.remove(toolbar);

					// The minimized bar takes the full toolbar's orientation so it sits the same
					// way in the NORTH slot.
					minimizedToolbar.setOrientation(toolbar.getOrientation());
					c.add(minimizedToolbar, BorderLayout.NORTH);

					c.validate();
					c.repaint();
				}
			}
		});

		// Replacement strip shown while the toolbar is hidden; its only control is a button that
		// swaps the full toolbar back in.
		minimizedToolbar = new JToolBar();
		minimizedToolbar.setFloatable(false);
		minimizedToolbar.setBackground(toolbarBackground);
		// A 10000-pixel preferred width pushes the show button to the far right, and the 6x6
		// minimum lets the strip shrink.
		minimizedToolbar.add(new JToolBar.Separator(new Dimension(6, 10)) {
			@Override
			public Dimension getPreferredSize() {
				return new Dimension(10000, 10);
			}

			@Override
			public Dimension getMinimumSize() {
				return new Dimension(6, 6);
			}
		});
		b = new JButton("");
		b.setToolTipText("Show the toolbar");
		minimizedToolbar.add(b);
		b.setPreferredSize(new Dimension(16, 8));
		b.setMinimumSize(new Dimension(16, 8));
		b.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				Container c = getContentPane();
				c.remove(minimizedToolbar);

				c.add(toolbar, BorderLayout.NORTH);

				c.validate();
				c.repaint();
			}
		});

		// Sets the initial enabled states before any selection exists, then recomputes them
		// whenever the row or column selection changes.
		updateButtons();
		ListSelectionListener l = new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				updateButtons();
			}
		};
		table.getSelectionModel().addListSelectionListener(l);
		table.getColumnModel().getSelectionModel().addListSelectionListener(l);

		// Asks the editor for its component once, with null and cell 0,0, only to reach the shared
		// document. The cast assumes the table's String editor edits through a JTextArea.
		TableCellEditor editor = table.getDefaultEditor(String.class);
		JTextArea editorComp = (JTextArea) editor.getTableCellEditorComponent(table, null, false, 0, 0);
		Document doc = editorComp.getDocument();
		// Each keystroke in a cell editor marks the page edited, before the edit is committed to
		// the model.
		doc.addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				setEdited();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				setEdited();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				setEdited();
			}
		});
	}

	/**
	 * The background color to use for toolbars.
	 */
	private static Color toolbarBackground = new Color(208, 208, 216);

	/**
	 * Connects to the hosting NoteTaker entry and page.
	 *
	 */
	public void connectToNoteTaker() {
		// Wire event handlers

		try {
			// getHostEntry throws NoteTakerException when no host exists; the catch below then
			// leaves hostEntry and hostPage null.
			hostEntry = NTEntry.getHostEntry(this);
			hostPage = hostEntry.getPage();

			Color col = hostPage.getBackground();
			// Gives the grid, header, viewport and both scroll headers the page colour so the
			// table blends into the page.
			table.setBackground(col);
			table.getTableHeader().setBackground(col);
			scrollPane.setBackground(col);
			scrollPane.getViewport().setBackground(col);
			scrollPane.getRowHeader().setBackground(col);
			scrollPane.getColumnHeader().setBackground(col);

			// Later page background changes reach only the table and scroll pane; the headers keep
			// the colour set at connect time.
			PropertyChangeListener il = new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent e) {
					Color c = (Color) e.getNewValue();
					if (c != null) {
						table.setBackground(c);
						scrollPane.setBackground(c);
					}
				}
			};
			hostPage.addPropertyChangeListener("background", il);

			// The table follows the notebook's entry font now and after each change; a null new
			// value leaves the font alone.
			table.setFont(hostPage.getNotebook().getEntryFont());
			il = new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent e) {
					Font f = (Font) e.getNewValue();
					if (f != null) {
						table.setFont(f);
					}
				}
			};
			hostPage.getNotebook().addPropertyChangeListener("entryFont", il);

			// Routes host notebook events by type code. Type 1 saves the table, and 10 through 13
			// run cut, copy, paste and select-all on the grid. Any other type is ignored.
			hostPage.getNotebook().addNotebookEventListener(
					new NTNotebookEventAdapter(this) {
						@Override
						public void notebookEvent(NTEvent event) {
							switch (event.getType()) {
								case 1:
									Table.this.save();
									break;
								case 10:
									Table.this.table.cut();
									break;
								case 11:
									Table.this.table.copy();
									break;
								case 12:
									Table.this.table.paste();
									break;
								case 13:
									Table.this.table.selectAll();
									break;
							}
						}
					});

			// Overrides the fixed toolbar colour from initGUI with the page background, and keeps
			// both toolbars in step on later changes.
			Color bg = hostPage.getBackground();
			toolbar.setBackground(bg);
			minimizedToolbar.setBackground(bg);

			hostPage.addPropertyChangeListener("background", new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent e) {
					Color bg = hostPage.getBackground();
					toolbar.setBackground(bg);
					minimizedToolbar.setBackground(bg);
				}
			});
		} catch (NoteTakerException ex) {
			System.err.println(ex);

			// Without a host, the copy buttons are disabled. The grid can still be edited, but
			// setEdited() does nothing because hostPage is null.
			copyButton.setEnabled(false);
			copyImageButton.setEnabled(false);
			copyToPageButton.setEnabled(false);
		}
	}

	@Override
	public void init() {
		initGUI();
	}

	@Override
	public void start() {
		// connectToNoteTaker() runs before restore() so hostEntry is set first; restore() then
		// loads font and colour only when no host was found.
		if (!restored) {
			connectToNoteTaker();

			restore();
			// The flag is set before the model listener is added; the cell writes in restore()
			// therefore fire no model events to that listener and do not mark the page edited.
			restored = true;

			// Needs to get added after restore
			table.getModel().addTableModelListener(
					new TableModelListener() {
						@Override
						public void tableChanged(TableModelEvent e) {
							setEdited();
						}
					});
		}
	}

	/**
	 * Does nothing when not hosted, so standalone edits raise no error.
	 */
	protected void setEdited() {
		if (hostPage != null) {
			hostPage.setEdited();
		}
	}

	/**
	 * A row counts as selected only in row-select mode with a selected index, and likewise a
	 * column. Delete also needs more than one row or column, matching the keep-one rule in
	 * delete().
	 */
	private void updateButtons() {
		boolean rowSelected = table.getRowSelectionAllowed() &&
				table.getSelectedRow() >= 0;
		boolean colSelected = table.getColumnSelectionAllowed() &&
				table.getSelectedColumn() >= 0;
		addButton.setEnabled(rowSelected || colSelected);
		insertButton.setEnabled(rowSelected || colSelected);
		deleteButton.setEnabled((rowSelected && table.getRowCount() > 1) ||
				(colSelected && table.getColumnCount() > 1));
	}

	/**
	 * Starts an edit of column 0 in the new row when asked, then switches to row-only selection of
	 * that single row.
	 */
	private void selectRow(int row, boolean edit) {
		if (edit) {
			table.requestFocus();
			table.editCellAt(row, 0);
		}

		// Switch to row select mode
		table.setRowSelectionAllowed(true);
		table.setColumnSelectionAllowed(false);

		// Select row
		table.setRowSelectionInterval(row, row);
		// Column 0 is also selected so a lead cell exists; with column selection off, the row is
		// still highlighted whole.
		table.setColumnSelectionInterval(0, 0);

		updateButtons();
	}

	/**
	 * Mirror of selectRow(): edits row 0 of the column, then switches to column-only selection.
	 */
	private void selectColumn(int col, boolean edit) {
		if (edit) {
			table.requestFocus();
			table.editCellAt(0, col);
		}

		// Switch to column select mode
		table.setColumnSelectionAllowed(true);
		table.setRowSelectionAllowed(false);

		// Select column
		table.setColumnSelectionInterval(col, col);
		// Row 0 is selected so a lead cell exists, while column-only mode highlights the whole
		// column.
		table.setRowSelectionInterval(0, 0);

		updateButtons();
	}

	/**
	 * Updates row header widths. Used whenever the number of rows increases from
	 * or decreases to a power of ten.
	 *
	 */
	private void updateRowHeaderWidth() {
		// Resizes the row-header viewport to its view's current preferred width, keeping the
		// present height. Setting both the preferred and the actual size applies the width before
		// the next layout pass.
		JViewport rh = scrollPane.getRowHeader();
		int w = rh.getView().getPreferredSize().width;
		rh.setPreferredSize(new Dimension(w, rh.getPreferredSize().height));
		rh.setSize(new Dimension(w, rh.getSize().height));
	}

	/**
	 * Adds the rows or columns.
	 *
	 */
	private void add() {
		// Row mode inserts a blank row after the last selected row. Column mode appends a model
		// column and shifts cell values right to open a gap after the selection.
		int rows = tableModel.getRowCount();
		int cols = tableModel.getColumnCount();
		int row = table.getSelectedRow();
		int col = table.getSelectedColumn();
		int c;

		if (table.getRowSelectionAllowed() && row >= 0) // Rows
		{
			// Ends any open cell edit first, so the typed text is committed before indices shift.
			table.editingStopped(null);

			// Example: rows 2 and 3 selected gives row = 2 + 1 = 3, so the new row goes in at
			// index 4.
			row += (table.getSelectedRowCount() - 1); // Add after last selected row
			tableModel.insertRow(++row, (Vector) null);
			selectRow(row, true);

			setEdited();

			// rows is the count before insertion, so 9 or 99 means it has just reached 10 or 100
			// and the header width may need to grow.
			if (rows == 9 || rows == 99) {
				updateRowHeaderWidth();
			}
		} else if (table.getColumnSelectionAllowed() && col >= 0) // Columns
		{
			table.editingStopped(null);

			// Example: only column 1 selected gives col = 1 + 1 = 2, the index just after the
			// selection.
			col += table.getSelectedColumnCount(); // Add after last selected column
			// addColumn() always appends at the end, so the following loops move the data to open
			// a gap at col.
			tableModel.addColumn(null);
			cols += 1;

			// Copies from right to left so no value is overwritten before it is moved. With 4
			// columns and col = 2, cols becomes 5; column 3 goes to 4, then column 2 goes to 3.
			for (c = cols - 2; c >= col; c--) // Shift column data to the right
			{
				for (row = 0; row < rows; row++) {
					table.setValueAt(table.getValueAt(row, c), row, c + 1);
				}
			}
			// Clears the opened column, which still holds a copy of the values shifted out of it.
			for (row = 0; row < rows; row++) {
				table.setValueAt("", row, col);
			}

			// Selects and starts editing the new empty column.
			selectColumn(col, true);
			setEdited();
		}
	}

	/**
	 * Insert rows or columns.
	 *
	 */
	private void insert() {
		int rows = tableModel.getRowCount();
		int cols = tableModel.getColumnCount();
		int row = table.getSelectedRow();
		int col = table.getSelectedColumn();
		int c;

		if (table.getRowSelectionAllowed() && row >= 0) // Rows
		{
			table.editingStopped(null);

			// Same as add() except the new row takes the selected row's index, so the selection
			// moves down one row.
			tableModel.insertRow(row, (Vector) null);
			selectRow(row, true);
			setEdited();

			if (rows == 9 || rows == 99) {
				updateRowHeaderWidth();
			}
		} else if (table.getColumnSelectionAllowed() && col >= 0) // Columns
		{
			table.editingStopped(null);

			// Opens the gap at the first selected column itself rather than after the selection;
			// the shifting otherwise matches add().
			tableModel.addColumn(null);
			cols += 1;

			for (c = cols - 2; c >= col; c--) // Shift column data to the right
			{
				for (row = 0; row < rows; row++) {
					table.setValueAt(table.getValueAt(row, c), row, c + 1);
				}
			}
			for (row = 0; row < rows; row++) {
				table.setValueAt("", row, col);
			}

			selectColumn(col, true);
			setEdited();
		}
	}

	/**
	 * Delete rows or columns.
	 *
	 */
	private void delete() {
		// Row or column counts are taken before deletion, and the selection is read as a first
		// index plus a count.
		int rows = tableModel.getRowCount();
		int cols = tableModel.getColumnCount();
		int row = table.getSelectedRow();
		int col = table.getSelectedColumn();
		int c;

		if (table.getRowSelectionAllowed() && row >= 0) // Rows
		{
			// When every row is selected, the count drops by one so the last selected row
			// survives. Example: 3 rows all selected gives cnt = 2, so rows 1 and 0 are removed.
			// With a single row the method returns at once.
			int cnt = table.getSelectedRowCount();
			// Always keep at least one row
			if (cnt == rows && --cnt == 0) {
				return;
			}

			// Removes from the highest index down, so the lower indices still to be removed keep
			// their positions.
			int last = row + cnt - 1;
			table.editingStopped(null);
			while (last >= row) {
				tableModel.removeRow(last--);
			}

			rows -= cnt;
			// Keeps the selection at the same index, or moves it up one when the deleted block ran
			// to the end of the table.
			selectRow(row < rows ? row : row - 1, false);

			setEdited();

			// Checks whether the count crossed below 10 or 100. Example: 12 rows minus 3 leaves 9,
			// which is under 10 while 12 is not, so the header width is refreshed.
			if (rows < 10 && rows + cnt >= 10 ||
					rows < 100 && rows + cnt >= 100) {
				updateRowHeaderWidth();
			}
		} else if (table.getColumnSelectionAllowed() && col >= 0) // Columns
		{
			// Same keep-one rule for columns: selecting them all deletes all but the last one.
			int cnt = table.getSelectedColumnCount();
			// Always keep at least one column
			if (cnt == cols && --cnt == 0) {
				return;
			}

			table.editingStopped(null);

			// Moves every column to the right of the block left by cnt places, overwriting the
			// deleted ones. Truncating the column count then drops the now-duplicate tail.
			for (c = col + cnt; c < cols; c++) {
				for (row = 0; row < rows; row++) {
					table.setValueAt(table.getValueAt(row, c), row, c - cnt);
				}
			}
			cols -= cnt;
			tableModel.setColumnCount(cols);

			// Selects the column now at the old index, or the one before it when the block was at
			// the end.
			selectColumn(col < cols ? col : col - 1, false);

			setEdited();
		}
	}

	/**
	 * Copies table element selection to NoteTaker.
	 *
	 */
	public void copyToPage() {
		int row;
		int col;
		int firstRow = 0;
		// Defaults to the whole grid. Row mode narrows the row span and column mode narrows the
		// column span, each from the first selected index over the selected count.
		int lastRow = table.getRowCount() - 1;
		int firstCol = 0;
		int lastCol = table.getColumnCount() - 1;

		if (table.getRowSelectionAllowed()) {
			if (table.getSelectedRow() >= 0) {
				firstRow = table.getSelectedRow();
			}
			if (table.getSelectedRowCount() > 0) {
				lastRow = firstRow + table.getSelectedRowCount() - 1;
			}
		} else if (table.getColumnSelectionAllowed()) {
			if (table.getSelectedColumn() >= 0) {
				firstCol = table.getSelectedColumn();
			}
			if (table.getSelectedColumnCount() > 0) {
				lastCol = firstCol + table.getSelectedColumnCount() - 1;
			}
		}

		try {
			NTEntry parent;
			NTEntry entry;

			// Each row becomes an outline item under the host entry, with its first cell as the
			// parent. Example: 2 rows by 3 columns gives two top-level entries, each holding two
			// child entries.
			for (row = firstRow; row <= lastRow; row++) {
				parent = hostEntry;
				for (col = firstCol; col <= lastCol; col++) {
					entry = hostPage.createEntry(parent);
					if (col == firstCol) {
						parent = entry;
					}
					// Any host or cast failure is printed, and only the entries already created
					// stay on the page.
					entry.setText((String) table.getValueAt(row, col));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Save table data and other settings into streams of the applet context.
	 *
	 */
	public void save() {
		try {
			ByteArrayOutputStream byteStream =
					new ByteArrayOutputStream();
			// Settings stream layout, read back in this order by restore(): version int 0, three
			// visibility booleans, then font family, style and size, then the background's four
			// RGBA floats.
			DataOutputStream outStream = new DataOutputStream(byteStream);

			// Version
			outStream.writeInt(0);

			// Header and toolbar visibility
			outStream.writeBoolean(rowHeaderButton.isSelected());
			outStream.writeBoolean(colHeaderButton.isSelected());
			// Records whether the full toolbar is attached; it is detached while the minimized bar
			// is shown.
			outStream.writeBoolean(toolbar.getParent() != null);

			// Font
			Font f = table.getFont();
			outStream.writeUTF(f.getFamily());
			outStream.writeInt(f.getStyle());
			outStream.writeFloat(f.getSize());

			// Color
			float[] rgba = new float[4];
			// getRGBComponents fills the array with red, green, blue and alpha as floats from 0 to
			// 1, which restore() passes to the float Color constructor.
			table.getBackground().getRGBComponents(rgba);
			outStream.writeFloat(rgba[0]);
			outStream.writeFloat(rgba[1]);
			outStream.writeFloat(rgba[2]);
			outStream.writeFloat(rgba[3]);

			InputStream inStream = new ByteArrayInputStream(byteStream.toByteArray());
			// Published under the name "appletInfo"; getInputStream() looks up the same name when
			// restoring.
			getAppletContext().setStream("appletInfo", inStream);
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		try {
			ByteArrayOutputStream byteStream =
					new ByteArrayOutputStream();
			DataOutputStream outStream = new DataOutputStream(byteStream);

			// Version 1 writes each cell as its UTF-8 length and bytes, as writeUTF holds no more
			// than 65535 bytes
			outStream.writeInt(1);

			// Table
			int nrows = table.getRowCount();
			int ncols = table.getColumnCount();
			// Table stream layout: row and column counts, then each column's header text and
			// width, then the cells in row-major order.
			outStream.writeInt(nrows);
			outStream.writeInt(ncols);

			// Column stuff
			TableColumnModel colModel = table.getTableHeader().getColumnModel();
			int col;
			for (col = 0; col < ncols; col++) {
				TableColumn column = colModel.getColumn(col);
				// Headers still use writeUTF, so each header text is limited to the 65535 bytes
				// that method can encode.
				outStream.writeUTF(column.getHeaderValue().toString());
				outStream.writeInt(column.getWidth());
			}

			// Data
			String str;
			int row;
			for (row = 0; row < nrows; row++) {
				for (col = 0; col < ncols; col++) {
					str = (String) table.getValueAt(row, col);
					// A null cell is saved as an empty string, so it reads back as "" rather than
					// null.
					byte[] bytes = (str != null ? str : "").getBytes("UTF-8");
					outStream.writeInt(bytes.length);
					outStream.write(bytes);
				}
			}

			InputStream inStream = new ByteArrayInputStream(byteStream.toByteArray());
			// Published under the name "table", the name restore() requests.
			getAppletContext().setStream("table", inStream);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Standalone, data first comes from a URL: the code base plus the appletData parameter plus
	 * the stream name. When hosted, or when no stream was opened, the applet context's stream of
	 * that name is used instead. An IOException from opening the URL reaches the caller.
	 */
	protected InputStream getInputStream(String name) throws IOException {
		InputStream stream = null;
		if (hostEntry == null) {
			try {
				URL url = new URL(getCodeBase(), getParameter("appletData") + name);
				stream = url.openStream();
			} catch (MalformedURLException ex) {
				System.err.println(ex);
			}
		}
		if (stream == null) {
			stream = getAppletContext().getStream(name);
		}
		return stream;
	}

	/**
	 * Restores table layout and data.
	 *
	 */
	public void restore() {
		int col;
		try {
			// Returns null when nothing was saved yet, and this section is then skipped.
			InputStream stream = getInputStream("appletInfo");
			if (stream != null) {
				DataInputStream inStream = new DataInputStream(stream);

				// The version is read but not checked; only one settings layout is handled.
				inStream.readInt(); // Version
				rowHeaderButton.setSelected(inStream.readBoolean());
				colHeaderButton.setSelected(inStream.readBoolean());
				scrollPane.getRowHeader().setVisible(rowHeaderButton.isSelected());
				scrollPane.getColumnHeader().setVisible(colHeaderButton.isSelected());

				Container c = getContentPane();
				// Puts the full or minimized toolbar in place to match the saved flag, changing
				// the container only when the current state differs.
				if (inStream.readBoolean()) // Toolbar visible
				{
					if (toolbar.getParent() == null) {
						c.remove(minimizedToolbar);
						c.add(toolbar, BorderLayout.NORTH);

						c.validate();
						c.repaint();
					}
				} else if (toolbar.getParent() != null) {
					c.remove(toolbar);
					c.add(minimizedToolbar, BorderLayout.NORTH);

					c.validate();
					c.repaint();
				}

				// Font and color only when not hosted by NoteTaker
				if (hostEntry == null) {
					// Font
					String family = inStream.readUTF();
					// The font and colour fields are always written by save(). When hosted they
					// are left unread, because the host's font and page colour already apply and
					// this stream is closed next.
					int style = inStream.readInt();
					float size = inStream.readFloat();
					// The float size is truncated to int for the Font constructor; for example,
					// 11.5 becomes 11.
					Font f = new Font(family, style, (int) size);
					if (f != null) {
						table.setFont(f);
					}

					// Color
					float red = inStream.readFloat();
					float green = inStream.readFloat();
					float blue = inStream.readFloat();
					float alpha = inStream.readFloat();
					Color color = new Color(red, green, blue, alpha);
					if (color != null) {
						table.setBackground(color);
					}
				}
				inStream.close();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		try {
			InputStream stream = getInputStream("table");
			if (stream != null) {
				DataInputStream inStream = new DataInputStream(stream);

				// Version 0 stores each cell with writeUTF; any other value reads a
				// length-prefixed UTF-8 byte array, the format save() writes as version 1.
				int version = inStream.readInt();

				int nrows = inStream.readInt();
				int ncols = inStream.readInt();

				TableColumnModel colModel = table.getTableHeader().getColumnModel();
				// Resizes the model only when the saved shape differs, so the loops below can
				// address every saved row and column.
				if (nrows != table.getRowCount()) {
					tableModel.setRowCount(nrows);
				}
				if (ncols != table.getColumnCount()) {
					tableModel.setColumnCount(ncols);
				}

				// Column stuff
				TableColumn column;
				// Restores the preferred width rather than the actual width; the table's layout
				// then decides final sizes from it.
				for (col = 0; col < ncols; col++) {
					column = colModel.getColumn(col);
					column.setHeaderValue(inStream.readUTF());
					column.setPreferredWidth(inStream.readInt());
				}

				// Data
				int row;
				for (row = 0; row < nrows; row++) {
					for (col = 0; col < ncols; col++) {
						if (version == 0) {
							tableModel.setValueAt(inStream.readUTF(), row, col);
						} else {
							// Reads exactly the stored length with readFully, so a short read
							// raises EOFException instead of leaving part of the cell unread.
							byte[] bytes = new byte[inStream.readInt()];
							inStream.readFully(bytes);
							tableModel.setValueAt(new String(bytes, "UTF-8"), row, col);
						}
					}
				}
				inStream.close();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
}
