import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

//
// NTTable
// A JTable that supports multi-line cell editors/renderers, row headers,
// cut, copy and paste of images and text to and from other apps.
//

public class NTTable extends JTable implements Transferable, ClipboardOwner {

	/**
	 * cellHeights[row][col] holds the height each cell's renderer last reported, sized from the
	 * model's row and column counts.
	 */
	protected int				cellHeights[][];
	protected RowHeader			rowHeader;
	protected TextAreaEditor	editor;

	// supported flavors
	private static DataFlavor [] stringImageDataFlavors = { DataFlavor.stringFlavor, DataFlavor.imageFlavor };
	private static DataFlavor [] stringDataFlavors = { DataFlavor.stringFlavor };
	private static DataFlavor [] imageDataFlavors = { DataFlavor.imageFlavor };
	/**
	 * Static, so the flavor set chosen by the last cut or copy applies to every NTTable instance.
	 */
	private static DataFlavor [] dataFlavors = stringImageDataFlavors;

	public NTTable(TableModel model) {
		super(model);
		// The array must exist before the first render, since the renderer calls updateRowHeight
		// while painting.
		updateCellHeightArrays();
		
		setRowSelectionAllowed(false);
		setColumnSelectionAllowed(false);
		
		setShowHorizontalLines(true);
		setShowVerticalLines(true);
		setGridColor(Color.gray);

		// Renderer and editor are registered for String columns only.
		setDefaultRenderer(String.class, new TextAreaRenderer());

		setDefaultEditor(String.class, editor = new TextAreaEditor());

		// getTransferData treats the selection as one block starting at the first selected index,
		// which this mode guarantees.
		setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		setAutoResizeMode(AUTO_RESIZE_OFF);
		
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				Rectangle lastRowRect = getCellRect(getRowCount() - 1, 0, true);

				// A click below the last row ends the edit; getPreferredSize stretches the table
				// so such clicks land on it.
				if (e.getY() > lastRowRect.y + lastRowRect.height) {
					editingStopped(null);
				}
			}
		});
		
		// Add a mouse listener to the table header that will
		// select columns when the table header is clicked
		getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				boolean extending = (e.getModifiers() & MouseEvent.SHIFT_MASK) != 0;
				int newCol = getTableHeader().columnAtPoint(e.getPoint());
				// Shift extends from the selected column; without Shift, or with nothing selected,
				// only the clicked column is selected.
				int anchorCol = extending ? getSelectedColumn() : -1;

				// Switching to column mode clears the old selection and the row anchor so earlier
				// rows are not carried into the new interval.
				setRowSelectionAllowed(false);
				setColumnSelectionAllowed(true);
				editingStopped(null);
				clearSelection();
				getSelectionModel().setAnchorSelectionIndex(-1);

				if (anchorCol < 0)
					anchorCol = newCol;

				setColumnSelectionInterval(Math.min(newCol, anchorCol),
										   Math.max(newCol, anchorCol));

				requestFocus();
			}
		});

		// Add a mouse listener to the row header that will
		// select rows when the row header is clicked
		getRowHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				boolean extending = (e.getModifiers() & MouseEvent.SHIFT_MASK) != 0;
				int newRow = rowAtPoint(e.getPoint());
				int anchorRow = extending ? getSelectedRow() : -1;

				setRowSelectionAllowed(true);
				setColumnSelectionAllowed(false);
				editingStopped(null);
				clearSelection();
				getColumnModel().getSelectionModel().setAnchorSelectionIndex(-1);

				if (anchorRow < 0)
					anchorRow = newRow;

				setRowSelectionInterval(Math.min(newRow, anchorRow),
										Math.max(newRow, anchorRow));

				requestFocus();
			}
		});
		
		// Add action for Tab to move among cells
		InputMap inMap = editor.getTextArea().getInputMap();
		ActionMap aMap = editor.getTextArea().getActionMap();
		// Rebinds whatever action Tab maps to in the text area, so Tab moves to the next cell
		// instead of inserting a tab.
		aMap.put(inMap.get(KeyStroke.getKeyStroke("TAB")), new FocusAction(0, 1));
		
		// Add actions for Ctrl-shift arrow keys to move between cells
		inMap.put(KeyStroke.getKeyStroke("control shift RIGHT"), "controlRight");
		aMap.put("controlRight", new FocusAction(0, 1));
		inMap.put(KeyStroke.getKeyStroke("control shift LEFT"), "controlLeft");
		aMap.put("controlLeft", new FocusAction(0, -1));
		inMap.put(KeyStroke.getKeyStroke("control shift UP"), "controlUp");
		aMap.put("controlUp", new FocusAction(-1, 0));
		inMap.put(KeyStroke.getKeyStroke("control shift DOWN"), "controlDown");
		aMap.put("controlDown", new FocusAction(1, 0));
	}
	
	// bump the focus from one cell to another
	private class FocusAction extends AbstractAction {
		int rowInc = 0, colInc = 0;

		// rowInc/colInc may be -1,0,1
		public FocusAction(int rowInc, int colInc) {
			this.rowInc = rowInc;
			this.colInc = colInc;
		}

		/**
		 * Steps wrap at the edges: in a 3x4 table, moving right from (0,3) reaches (1,0), and from
		 * (2,3) reaches (0,0). A 1x1 table is left alone.
		 */
		public void actionPerformed(ActionEvent event) {
			int r = getEditingRow();
			int c = getEditingColumn();
			int nrows = getRowCount();
			int ncols = getColumnCount();

			if (nrows > 1 || ncols > 1) {
				c += colInc;
				r += rowInc;

				if (c == ncols) {
					if (++r == nrows)
						r = 0;

					c = 0;
				} else if (c < 0) {
					if (--r < 0)
						r = nrows - 1;

					c = ncols - 1;
				} else if (r == nrows) {
					if (++c == ncols)
						c = 0;

					r = 0;
				} else if (r < 0) {
					if (--c < 0)
						c = ncols - 1;

					r = nrows - 1;
				}

				editingStopped(null);
				setRowSelectionInterval(r, r);
				setColumnSelectionInterval(c, c);
			}
		}
	}
	
	// sets the background color.  if c is null, the transparent painting will be enabled
	public void setBackground(Color c) {
		super.setBackground(c);
		// A null color makes the table non-opaque so its parent shows through.
		setOpaque(c != null);
	}
	
	// make sure the table is tall enough for the viewport if we show extra space below.
	public Dimension getPreferredSize() {
		Dimension ps = super.getPreferredSize();
		Container parent = getParent();
		
		if (parent != null) {
			int h = parent.getHeight();
			if (h > ps.height)
				ps.height = h;
		}

		return ps;
	}

	/**
	 * Writes the editor text into the model without ending the edit, so the text is kept even if
	 * the superclass then cancels editing.
	 */
	private void saveEdits() {
		if (isEditing()) {
			TableCellEditor editor = getCellEditor();
			Object value = editor.getCellEditorValue();
			setValueAt(value, editingRow, editingColumn);
		}
	}
	
	public void columnAdded(TableColumnModelEvent e) {
		saveEdits();
		// Rebuilding resets all recorded heights to zero; they refill as cells render.
		updateCellHeightArrays();
		super.columnAdded(e);
	}

	public void columnRemoved(TableColumnModelEvent e) {
		int first = e.getFromIndex();
		// The event names the removed column as its from index; its to index is 0.
		int last = first;
		int col = getEditingColumn();
		
		// An edit in a column being removed is not saved.
		if (col < first || last < col)
			saveEdits();

		updateCellHeightArrays();
		super.columnRemoved(e);
	}

	public void columnMoved(TableColumnModelEvent e) {
		saveEdits();
		super.columnMoved(e);
	}

	public void columnMarginChanged(ChangeEvent e) {
		saveEdits();
		super.columnMarginChanged(e);
	}

	public void tableChanged(TableModelEvent e) {
		int type = e.getType();

		// handle TableModelEvent.INSERT/DELETE
		if (type == TableModelEvent.INSERT) {
			// for insert, stop editing and update cell heights
			editingStopped(null);
			// Resized before super.tableChanged so the array matches the new row count when rows
			// are laid out again.
			updateCellHeightArrays();
		} else if (type == TableModelEvent.DELETE) {
			// for delete, check affected region and either just update or stop editing
			int first = e.getFirstRow();
			int last = e.getLastRow();
			int row = getEditingRow();

			// If the edited row is among the deleted rows, the editor is dropped without saving;
			// otherwise the edit is committed.
			if (first <= row && row <= last)
				removeEditor();
			else
				editingStopped(null);

			updateCellHeightArrays();
		} else if (e.getLastRow() == Integer.MAX_VALUE) {
			// a change of all the data may change the row count; other updates leave cellHeights
			// unchanged
			updateCellHeightArrays();
		}

		super.tableChanged(e);
	}

	public boolean editCellAt(int row, int col, EventObject e) {
		Component editor = getEditorComponent();
		
		// Shift-click never starts an edit; while editing, it enables both row and column
		// selection.
		if (e instanceof MouseEvent && ((MouseEvent)e).isShiftDown()) {
			if (editor != null) {
				setColumnSelectionAllowed(true);
				setRowSelectionAllowed(true);
			}
			
			return false;
		}

		setColumnSelectionAllowed(false);
		setRowSelectionAllowed(false);
		return super.editCellAt(row, col, e);
	}
	
	// when the table is placed inside of a scroll pane,
	// install the row header view into the scroll pane
	protected void configureEnclosingScrollPane() {
		super.configureEnclosingScrollPane();
		
		Container p = getParent();

		if (p instanceof JViewport) {
			Container gp = p.getParent();

			if (gp instanceof JScrollPane) {
				JScrollPane scrollPane = (JScrollPane)gp;
				
				scrollPane.setRowHeaderView(getRowHeader());
				scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, new Corner());
			}
		}
	}
	
	//
	// ROW HEADER
	//

	public JComponent getRowHeader() {
		// The constructor calls this, so rowHeader is set before setRowHeight repaints it.
		if (rowHeader == null)
			rowHeader = new RowHeader(this);

		return rowHeader;
	}

	//
	// CELL HEIGHT MANAGEMENT
	// Variable row heights support.  This code keeps an array of the
	// required heights for each cell.  It updates this array as cells
	// are rendered and uses the max in each row to adjust the row heights
	// as needed.  It depends on the renderer component to report the
	// height needed for the text in the cell.  This happens in
	// updateRowHeight() which is called by the renderer.
	//

	protected void updateCellHeightArrays() {
		// clear old cell height array and build new one
		cellHeights = new int[dataModel.getRowCount()][dataModel.getColumnCount()];
	}
	
	protected void updateRowHeight(int row, int col, int newHeight) {
		// Only a changed height triggers the row scan, so repaints with unchanged heights cause no
		// further resize. Row height is the largest cell height: cells reporting 16, 48 and 32
		// give 48.
		if (newHeight != cellHeights[row][col]) {
			cellHeights[row][col] = newHeight;

			// compute maximum cell height for this row and set row height
			// if it differs from the current row height
			int maxHeight = 0;
			int cols = cellHeights[0].length;
		
			for (int i = 0; i < cols; i++)
				if (cellHeights[row][i] > maxHeight)
					maxHeight = cellHeights[row][i];

			if (getRowHeight(row) != maxHeight)
				setRowHeight(row, maxHeight);
		}
	}

	public void setRowHeight(int row, int height) {
		super.setRowHeight(row, height);
		// RowHeader draws its cells from the table's row heights, so it must repaint whenever one
		// changes.
		rowHeader.repaint();
	}

	//
	// CUT AND PASTE OF IMAGES AND TEXT
	//

	public DataFlavor [] getTransferDataFlavors() {
		return dataFlavors;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		for (int i = 0; i < dataFlavors.length; i++)
			if (dataFlavors[i].equals(flavor))
				return true;

		return false;
	}

	/**
	 * Built when the receiver asks, from the selection at that moment. The range is the whole
	 * table unless narrowed, and only one axis is narrowed: rows when row selection is allowed,
	 * else columns.
	 */
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		int firstRow = 0;
		int lastRow = getRowCount() - 1;
		int firstCol = 0;
		int lastCol = getColumnCount() - 1;
		int row;
		int col;

		if (getRowSelectionAllowed()) {
			if (getSelectedRow() >= 0)
				firstRow = getSelectedRow();

			if (getSelectedRowCount() > 0)
				lastRow = firstRow + getSelectedRowCount() - 1;
		} else if (getColumnSelectionAllowed()) {
			if (getSelectedColumn() >= 0)
				firstCol = getSelectedColumn();

			if (getSelectedColumnCount() > 0)
				lastCol = firstCol + getSelectedColumnCount() - 1;
		}

		if (DataFlavor.imageFlavor.equals(flavor)) {
			Rectangle r1 = getCellRect(firstRow, firstCol, true);
			Rectangle r2 = getCellRect(lastRow, lastCol, true);
			int w = r2.x + r2.width - r1.x;
			int h = r2.y + r2.height - r1.y;

			// round the width up to the next multiple of 8
			w = (int)Math.ceil(w / 8.0) * 8;
			
			// For example, a range 203 pixels wide gives an image 208 pixels wide.
			BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setClip(new Rectangle(0, 0, getWidth(), getHeight()));
			// Clipped to the table bounds and shifted so the first cell of the range lands at the
			// image origin.
			g.translate(-r1.x, -r1.y);
			paint(g);
			g.dispose();

			return image;
		}

		if (DataFlavor.stringFlavor.equals(flavor)) {
			StringBuffer buff = new StringBuffer();
			
			for (row = firstRow; row <= lastRow; row++) {
				for (col = firstCol; col <= lastCol; col++) {
					// Cell values must be Strings or null; null cells become empty fields. Tabs
					// separate columns and newlines separate rows, with none trailing.
					String s = (String)getValueAt(row, col);

					if (s != null)
						buff.append(s);
					
					if (col < lastCol)
						buff.append('\t');
				}

				if (row < lastRow)
					buff.append('\n');
			}

			return buff.toString();
		}

		return null;
	}

	public void cut() {
		TableTextArea editor = (TableTextArea)getEditorComponent();

		if (editor != null) {
			editor.cut();
		} else {
			dataFlavors = stringImageDataFlavors;
			getToolkit().getSystemClipboard().setContents(this, this);
		}
	}

	public void copy(boolean copyText, boolean copyImage) {
		TableTextArea editor = (TableTextArea)getEditorComponent();

		// While editing, the editor's own copy handles every request except image-only.
		if (editor != null && (copyText || !copyImage)) {
			editor.copy();
		} else {
			// Text only gives the string flavor, image only the image flavor, anything else both.
			dataFlavors = copyText && !copyImage ?
							stringDataFlavors :
							!copyText && copyImage ?
								imageDataFlavors :
								stringImageDataFlavors;
			getToolkit().getSystemClipboard().setContents(this, this);
		}
	}

	public void copy() {
		copy(true, true);
	}

	public void paste() {
		TableTextArea editor = (TableTextArea)getEditorComponent();

		// Paste goes only into an active cell editor; otherwise nothing happens.
		if (editor != null)
			editor.paste();
	}

	public void selectAll() {
		TableTextArea editor = (TableTextArea)getEditorComponent();

		if (editor != null) {
			editor.selectAll();
		} else {
			// Row select mode, as a click on the row numbers sets, so the rows show as selected
			setRowSelectionAllowed(true);
			setColumnSelectionAllowed(false);
			clearSelection();
			if (getRowCount() > 0)
				setRowSelectionInterval(0, getRowCount() - 1);
		}
	}

	public void lostOwnership(Clipboard clipboard, Transferable contents) { }
}
