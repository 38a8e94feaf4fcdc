/*
 * Drives a Table opened by TableHost through mouse clicks, key strokes, button presses and host
 * menu commands, then checks the model, selection, buttons, clipboard and host page. Each test
 * gets a new host in a fresh temporary folder from open, and close disposes its frame, so no table
 * state carries from one test to the next. All interaction runs inside onEdt, so each dispatched
 * event is handled on the event thread before the next assertion reads its effect. The helpers
 * build plain AWT events and pass them to dispatchEvent.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** J2-J12, J15, J16 and the rules they rest on, on a Table opened by TableHost. */
public class TableJobsTest {
	/**
	 * Gives each test an empty folder, so the host finds no saved files and starts the default 3
	 * by 4 table.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Set anew by open before every test; t is the applet and nt the table component inside it.
	 */
	private TableHost host;
	private Table t;
	private NTTable nt;

	@Before
	public void open() throws Exception {
		// Not standalone: the Table is placed on the page's entry, so the copy and to-page buttons
		// are enabled.
		host = TableHost.open(folder.getRoot(), false);
		t = host.table;
		nt = t.table;
	}

	@After
	public void close() {
		// Without this, each test would leave a visible frame behind.
		host.frame.dispose();
	}

	/**
	 * Shares TableHostTest's helper, which rethrows an assertion failure from the event thread as
	 * itself rather than wrapped.
	 */
	static void onEdt(Runnable code) throws Throwable {
		TableHostTest.onEdt(code);
	}

	/** Presses, releases and clicks the mouse at x, y of the component. */
	static void click(Component c, int x, int y, boolean shift) {
		// Shift extends the header selection from the last click, as in the range tests.
		int mods = shift ? InputEvent.SHIFT_DOWN_MASK : 0;
		// All three events carry the same time, click count 1 and BUTTON1, as a real single click
		// does.
		for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
			c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, x, y, 1, false, MouseEvent.BUTTON1));
		}
	}

	void clickCell(int row, int col) {
		// false leaves out the intercell spacing, so the point 5 pixels in lies inside the cell
		// itself.
		Rectangle r = nt.getCellRect(row, col, false);
		click(nt, r.x + 5, r.y + 5, false);
	}

	void clickColumnLetter(int col, boolean shift) {
		// The header shares the table's x coordinates, so the column's left edge plus 5 hits its
		// letter; y 5 is near the header's top.
		click(nt.getTableHeader(), nt.getCellRect(0, col, true).x + 5, 5, shift);
	}

	void clickRowNumber(int row, boolean shift) {
		// Likewise the row header shares the table's y coordinates.
		click(nt.getRowHeader(), 5, nt.getCellRect(row, 0, true).y + 5, shift);
	}

	void clickBelowTheRows() {
		// 100 pixels below the top of the last row misses every row as long as that row is shorter
		// than 100 pixels; tests use it to stop editing.
		click(nt, 5, nt.getCellRect(nt.getRowCount() - 1, 0, true).y + 100, false);
	}

	/** Sends a key stroke to the cell editor. */
	void key(int keyCode, int mods) {
		// KEY_PRESSED with no character, as for Tab and arrows, which the editor turns into moves
		// between cells.
		editor().dispatchEvent(new KeyEvent(editor(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), mods, keyCode,
				KeyEvent.CHAR_UNDEFINED));
	}

	void type(String text) {
		for (char ch : text.toCharArray()) {
			// A KEY_TYPED event must have VK_UNDEFINED as its key code, or the KeyEvent
			// constructor throws.
			editor().dispatchEvent(new KeyEvent(editor(), KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
					KeyEvent.VK_UNDEFINED, ch));
		}
	}

	JTextArea editor() {
		// Typing and selections go to this text area, the one the cell editor shows.
		return nt.editor.getTextArea();
	}

	/** Paints the table, as the screen does, so its renderer reports the cell heights. */
	void render() {
		// Row heights are read only after this call, since the tests rely on painting to make the
		// renderer set them.
		BufferedImage image = new BufferedImage(nt.getWidth(), nt.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = image.createGraphics();
		g.setClip(0, 0, nt.getWidth(), nt.getHeight());
		nt.paint(g);
		g.dispose();
	}

	static Object clipboard(DataFlavor flavor) {
		try {
			return Toolkit.getDefaultToolkit().getSystemClipboard().getData(flavor);
		} catch (Exception ex) {
			// Wraps the checked clipboard exceptions, since a Runnable for onEdt can't throw them.
			throw new AssertionError(ex);
		}
	}

	/**
	 * Exactly fills the default 3 rows by 4 columns.
	 */
	static final String[][] LETTERS = { { "a", "b", "c", "d" }, { "e", "f", "g", "h" }, { "i", "j", "k", "l" } };

	void fill(String[][] cells) {
		for (int row = 0; row < cells.length; row++) {
			for (int col = 0; col < cells[row].length; col++) {
				// Goes straight to the table, with no editor or user event involved.
				nt.setValueAt(cells[row][col], row, col);
			}
		}
	}

	/**
	 * Checks only as many rows as values are given; null stands for a cell left blank by an added
	 * row.
	 */
	void assertColumn(int col, Object... values) {
		for (int row = 0; row < values.length; row++) {
			assertEquals("row " + row, values[row], nt.getValueAt(row, col));
		}
	}

	void assertRow(int row, Object... values) {
		for (int col = 0; col < values.length; col++) {
			assertEquals("column " + col, values[col], nt.getValueAt(row, col));
		}
	}

	void assertButtons(boolean add, boolean insert, boolean delete) {
		// Both sides are arrays so that a failure shows all three buttons at once.
		assertArrayEquals(new boolean[] { add, insert, delete },
				new boolean[] { t.addButton.isEnabled(), t.insertButton.isEnabled(), t.deleteButton.isEnabled() });
	}

	@Test
	public void editTypedInACellReachesTheModelGrowsTheRowAndMarksThePage() throws Throwable {
		onEdt(() -> {
			assertFalse(host.page.isEdited());
			clickCell(0, 1);
			assertTrue(nt.isEditing());
			type("a long text that wraps over several lines of the cell");
			assertTrue(host.page.isEdited());
			clickBelowTheRows();
			assertFalse(nt.isEditing());
			assertEquals("a long text that wraps over several lines of the cell", nt.getValueAt(0, 1));
			render();
			// The wrapped text makes row 0 more than twice as tall as one line, row 1.
			assertTrue(nt.getRowHeight(0) > 2 * nt.getRowHeight(1));
		});
	}

	@Test
	public void tabAndControlShiftArrowsMoveToTheNextCellWrappingAtTheEdges() throws Throwable {
		final int ctrlShift = InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK;
		// start cell, key, modifiers, cell reached
		final int[][] moves = {
				{ 0, 1, KeyEvent.VK_TAB, 0, 0, 2 },
				{ 0, 3, KeyEvent.VK_TAB, 0, 1, 0 },
				{ 2, 3, KeyEvent.VK_RIGHT, ctrlShift, 0, 0 },
				{ 0, 0, KeyEvent.VK_LEFT, ctrlShift, 2, 3 },
				{ 2, 1, KeyEvent.VK_DOWN, ctrlShift, 0, 2 },
				{ 0, 1, KeyEvent.VK_UP, ctrlShift, 2, 0 },
				{ 1, 1, KeyEvent.VK_UP, ctrlShift, 0, 1 } };
		onEdt(() -> {
			for (int[] m : moves) {
				clickCell(m[0], m[1]);
				type("x");
				key(m[2], m[3]);
				assertFalse(nt.isEditing());
				// startsWith, since the typed x goes before any text the cell already holds.
				assertTrue(((String) nt.getValueAt(m[0], m[1])).startsWith("x"));
				assertEquals("row from " + m[0] + "," + m[1], m[4], nt.getSelectedRow());
				assertEquals("column from " + m[0] + "," + m[1], m[5], nt.getSelectedColumn());
			}
		});
	}

	@Test
	public void clicksOnColumnLettersAndRowNumbersSelectRangesAndSetTheButtons() throws Throwable {
		onEdt(() -> {
			// With nothing selected, no button acts.
			assertButtons(false, false, false);
			clickColumnLetter(1, false);
			clickColumnLetter(3, true);
			// A click on column letters turns row selection off, leaving whole columns 1 to 3
			// selected.
			assertFalse(nt.getRowSelectionAllowed());
			assertArrayEquals(new int[] { 1, 2, 3 }, nt.getSelectedColumns());
			assertButtons(true, true, true);

			clickRowNumber(2, false);
			clickRowNumber(1, true);
			assertFalse(nt.getColumnSelectionAllowed());
			assertArrayEquals(new int[] { 1, 2 }, nt.getSelectedRows());
			assertButtons(true, true, true);

			clickCell(1, 1);
			assertTrue(nt.isEditing());
			clickBelowTheRows();
			assertFalse(nt.isEditing());
		});
	}

	@Test
	public void addPutsABlankRowOrColumnAfterTheSelectionAndEditsIt() throws Throwable {
		onEdt(() -> {
			fill(LETTERS);
			clickRowNumber(0, false);
			clickRowNumber(1, true);
			t.addButton.doClick();
			assertEquals(4, nt.getRowCount());
			// Rows 0 and 1 were selected, so the blank row goes in at 2, after the last of them,
			// and "i" moves down to 3.
			assertColumn(0, "a", "e", null, "i");
			assertArrayEquals(new int[] { 2 }, nt.getSelectedRows());
			assertEquals(2, nt.getEditingRow());

			clickColumnLetter(1, false);
			t.addButton.doClick();
			assertEquals(5, nt.getColumnCount());
			// The new column's cells read as empty strings, while the new row's read as null.
			assertRow(0, "a", "b", "", "c", "d");
			assertArrayEquals(new int[] { 2 }, nt.getSelectedColumns());
			assertEquals(2, nt.getEditingColumn());
		});
	}

	@Test
	public void insertPutsABlankRowOrColumnBeforeTheSelection() throws Throwable {
		onEdt(() -> {
			fill(LETTERS);
			clickRowNumber(1, false);
			t.insertButton.doClick();
			// Insert puts the blank row at the selected row's index and selects it.
			assertColumn(0, "a", null, "e", "i");
			assertArrayEquals(new int[] { 1 }, nt.getSelectedRows());

			clickColumnLetter(0, false);
			t.insertButton.doClick();
			assertRow(0, "", "a", "b", "c", "d");
			assertArrayEquals(new int[] { 0 }, nt.getSelectedColumns());
		});
	}

	@Test
	public void deleteRemovesTheSelectedRowsOrColumnsAndMovesTheSelection() throws Throwable {
		onEdt(() -> {
			fill(LETTERS);
			clickRowNumber(2, false);
			t.addButton.doClick();
			clickRowNumber(1, false);
			t.deleteButton.doClick();
			// The row added after row 2 is blank; deleting row 1 leaves the selection on index 1,
			// now holding "i".
			assertColumn(0, "a", "i", "");
			assertArrayEquals(new int[] { 1 }, nt.getSelectedRows());
			clickRowNumber(2, false);
			t.deleteButton.doClick();
			assertEquals(2, nt.getRowCount());
			// Deleting the last row, 2, moves the selection up to 1, the new last row.
			assertArrayEquals(new int[] { 1 }, nt.getSelectedRows());

			clickColumnLetter(1, false);
			clickColumnLetter(2, true);
			t.deleteButton.doClick();
			assertEquals(2, nt.getColumnCount());
			assertRow(0, "a", "d");
			// Columns 1 and 2 go; the selection lands on 1, now holding "d".
			assertArrayEquals(new int[] { 1 }, nt.getSelectedColumns());
		});
	}

	@Test
	public void deleteKeepsOneRowAndOneColumn() throws Throwable {
		onEdt(() -> {
			fill(LETTERS);
			clickRowNumber(0, false);
			clickRowNumber(2, true);
			t.deleteButton.doClick();
			assertEquals(1, nt.getRowCount());
			clickRowNumber(0, false);
			// The delete button stays off when the selection covers the table's only row.
			assertButtons(true, true, false);

			clickColumnLetter(0, false);
			clickColumnLetter(3, true);
			t.deleteButton.doClick();
			assertEquals(1, nt.getColumnCount());
			clickColumnLetter(0, false);
			assertButtons(true, true, false);
		});
	}

	@Test
	public void rowNumbersWidenAtTenRowsAndNarrowBelow() throws Throwable {
		onEdt(() -> {
			int narrow = t.scrollPane.getRowHeader().getWidth();
			clickRowNumber(2, false);
			// 3 rows plus 7 added after row 2 make 10, the first count with two digits.
			for (int i = 0; i < 7; i++) {
				t.addButton.doClick();
			}
			assertEquals(10, nt.getRowCount());
			assertTrue(t.scrollPane.getRowHeader().getWidth() > narrow);
			clickRowNumber(9, false);
			t.deleteButton.doClick();
			// Back to 9 rows, the header returns to its exact first width.
			assertEquals(narrow, t.scrollPane.getRowHeader().getWidth());
		});
	}

	@Test
	public void copyTextPutsTheSelectionOnTheClipboardAsTabSeparatedLines() throws Throwable {
		onEdt(() -> {
			fill(new String[][] { { "a", null, "c", null }, { "e", "f", "", "h" } });
			clickRowNumber(0, false);
			clickRowNumber(1, true);
			t.copyButton.doClick();
			// Nulls copy as empty text; cells are joined by tabs and rows by newlines, with no
			// newline after the last row.
			assertEquals("a\t\tc\t\ne\tf\t\th", clipboard(DataFlavor.stringFlavor));
			assertFalse(Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.imageFlavor));

			clickColumnLetter(2, false);
			clickColumnLetter(3, true);
			t.copyButton.doClick();
			// Columns 2 and 3 over all 3 rows: "c" and null, "" and "h", then two blanks from the
			// third row.
			assertEquals("c\t\n\th\n\t", clipboard(DataFlavor.stringFlavor));

			clickCell(1, 0);
			editor().select(0, 1);
			t.copyButton.doClick();
			// While a cell is edited, Copy takes the editor's selected text instead of cells.
			assertEquals("e", clipboard(DataFlavor.stringFlavor));
		});
	}

	@Test
	public void copyImagePutsAPictureOfTheSelectionWithAWidthRoundedUpToEight() throws Throwable {
		onEdt(() -> {
			// The test relies on this width leaving the right edge of column 1 off a multiple of
			// eight, so rounding must widen the image.
			nt.getColumnModel().getColumn(1).setPreferredWidth(62);
			nt.doLayout();
			clickColumnLetter(0, false);
			clickColumnLetter(1, true);
			t.copyImageButton.doClick();
			BufferedImage image = (BufferedImage) clipboard(DataFlavor.imageFlavor);
			int width = nt.getCellRect(0, 1, true).x + nt.getCellRect(0, 1, true).width;
			// For example, a right edge at 137 pixels gives (137 + 7) / 8 * 8 = 144.
			assertEquals((width + 7) / 8 * 8, image.getWidth());
			assertTrue(image.getWidth() > width);
			// The height reaches the bottom of row 2: whole columns were selected, so all rows are
			// in the picture.
			assertEquals(nt.getCellRect(2, 0, true).y + nt.getRowHeight(2), image.getHeight());
			// A pixel inside the picture is painted, not left black.
			assertTrue(image.getRGB(10, 10) != Color.black.getRGB());
		});
	}

	@Test
	public void toPageAddsAnEntryARowWithTheOtherColumnsAsItsChildren() throws Throwable {
		onEdt(() -> {
			fill(LETTERS);
			clickRowNumber(1, false);
			clickRowNumber(2, true);
			t.copyToPageButton.doClick();
			// Rows 1 and 2 become children of a new "Table" entry; each row's first cell is one
			// entry, with its other cells as its children.
			assertEquals("Table\n  e\n    f\n    g\n    h\n  i\n    j\n    k\n    l\n",
					TableHost.outline(host.page.getEntries(), ""));
		});
	}

	@Test
	public void labelCheckboxesHideAndShowTheRowNumbersAndColumnLetters() throws Throwable {
		onEdt(() -> {
			t.rowHeaderButton.doClick();
			assertFalse(t.scrollPane.getRowHeader().isVisible());
			// Hiding a header marks the page edited, so the choice is saved.
			assertTrue(host.page.isEdited());
			t.colHeaderButton.doClick();
			assertFalse(t.scrollPane.getColumnHeader().isVisible());
			t.rowHeaderButton.doClick();
			t.colHeaderButton.doClick();
			assertTrue(t.scrollPane.getRowHeader().isVisible() && t.scrollPane.getColumnHeader().isVisible());
		});
	}

	@Test
	public void theToolbarGivesWayToAThinBarAndComesBack() throws Throwable {
		onEdt(() -> {
			TableHostTest.hideButton(t).doClick();
			assertNull(t.toolbar.getParent());
			assertEquals(t.getContentPane(), t.minimizedToolbar.getParent());
			((AbstractButton) t.minimizedToolbar.getComponent(1)).doClick();
			assertEquals(t.getContentPane(), t.toolbar.getParent());
			assertNull(t.minimizedToolbar.getParent());
		});
	}

	@Test
	public void hostEditCommandsActOnTheEditedCellOrTheSelection() throws Throwable {
		onEdt(() -> {
			fill(new String[][] { { "hello world", "b", "c", "d" } });
			clickCell(0, 0);
			editor().select(6, 11);
			TableHostTest.menu(host, "Cut");
			// Cut removes "world" from the edited cell and leaves the caret at 6.
			assertEquals("hello ", editor().getText());
			assertEquals("world", clipboard(DataFlavor.stringFlavor));
			TableHostTest.menu(host, "Paste");
			TableHostTest.menu(host, "Paste");
			// Each Paste inserts "world" at the caret, so two give "hello worldworld".
			assertEquals("hello worldworld", editor().getText());
			TableHostTest.menu(host, "Select All");
			assertEquals("hello worldworld", editor().getSelectedText());
			editor().select(0, 5);
			TableHostTest.menu(host, "Copy");
			assertEquals("hello", clipboard(DataFlavor.stringFlavor));

			clickBelowTheRows();
			TableHostTest.menu(host, "Select All");
			// With no editor open, Select All selects every cell from 0,0 to 2,3.
			assertTrue(nt.isCellSelected(0, 0) && nt.isCellSelected(2, 3));
			assertButtons(true, true, true);
			TableHostTest.menu(host, "Copy");
			assertEquals("hello worldworld\tb\tc\td\n\t\t\t\n\t\t\t", clipboard(DataFlavor.stringFlavor));
			// Copy from the host menu on a cell selection offers an image along with the text.
			assertTrue(Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.imageFlavor));

			t.tableModel.setRowCount(0);
			TableHostTest.menu(host, "Select All");
			// Select All on a table with no rows selects nothing and does not throw.
			assertEquals(0, nt.getSelectedRowCount());
		});
	}

	@Test
	public void theTableFollowsThePageBackgroundAndTheEntryFont() throws Throwable {
		onEdt(() -> {
			host.page.setBackground(Color.pink);
			assertEquals(Color.pink, nt.getBackground());
			assertEquals(Color.pink, t.toolbar.getBackground());
			assertEquals(Color.pink, t.minimizedToolbar.getBackground());
			TableHostTest.menu(host, "Larger Font");
			// The entry font starts at 14 points, and Larger Font adds 2.
			assertEquals(16, nt.getFont().getSize());
		});
	}

	@Test
	public void aRowIsAsTallAsItsTallestCell() throws Throwable {
		onEdt(() -> {
			fill(new String[][] { { "one", "two lines of text here", "a much longer text that takes four or five lines" } });
			render();
			int tallest = nt.getRowHeight(0);
			nt.setValueAt("short", 0, 2);
			render();
			int second = nt.getRowHeight(0);
			// Row 0 shrinks once its tallest cell is shortened, but stays above one line while
			// column 1 still wraps to two.
			assertTrue(second < tallest && second > nt.getRowHeight(1));

			// a row added to the data behind the table, then a change of all the data
			t.tableModel.getDataVector().add(new Vector<Object>(Arrays.asList("two lines of text here", "", "", "")));
			t.tableModel.fireTableDataChanged();
			render();
			// Row 3 was added behind the table's back, and still gets its height once the change
			// is fired and painted.
			assertTrue(nt.getRowHeight(3) > nt.getRowHeight(1));
		});
	}

	@Test
	public void anEditInARowOrColumnBeingRemovedIsNotSavedWhileOneElsewhereIs() throws Throwable {
		onEdt(() -> {
			fill(LETTERS);
			clickCell(1, 0);
			type("x");
			t.tableModel.removeRow(1);
			// The edit typed into row 1 is dropped along with the row.
			assertColumn(0, "a", "i");
			clickCell(0, 0);
			type("y");
			t.tableModel.removeRow(1);
			assertFalse(nt.isEditing());
			// Removing a row elsewhere stops the edit and keeps it: "y" typed before "a" gives
			// "ya".
			assertColumn(0, "ya");

			clickCell(0, 1);
			type("z");
			nt.getColumnModel().removeColumn(nt.getColumnModel().getColumn(1));
			assertRow(0, "ya", "c", "d");
			clickCell(0, 1);
			type("w");
			nt.getColumnModel().removeColumn(nt.getColumnModel().getColumn(2));
			// The same holds for columns: "z" goes with column 1, while "w" in a remaining column
			// is saved.
			assertRow(0, "ya", "wc");
		});
	}
}
