import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** J1, J13, J14, J17: the Table as TableHost starts it, saves it and starts it again. */
public class TableHostTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private TableHost host;

	/** Starts the host on the folder; the last one started is closed after the test. */
	TableHost start(boolean standalone) throws Exception {
		if (host != null) {
			host.frame.dispose();
		}
		return host = TableHost.open(folder.getRoot(), standalone);
	}

	@After
	public void close() {
		if (host != null) {
			host.frame.dispose();
		}
	}

	/** Runs the code on the event thread, as the table's own events are, and waits for it. */
	static void onEdt(Runnable code) throws Throwable {
		try {
			SwingUtilities.invokeAndWait(code);
		} catch (InvocationTargetException ex) {
			throw ex.getCause();
		}
	}

	/** Chooses a menu item of the host, as a user does. */
	static void menu(TableHost host, String item) {
		for (int m = 0; m < host.frame.getJMenuBar().getMenuCount(); m++) {
			JMenu menu = host.frame.getJMenuBar().getMenu(m);
			for (int i = 0; i < menu.getItemCount(); i++) {
				JMenuItem menuItem = menu.getItem(i);
				if (menuItem.getText().equals(item)) {
					menuItem.doClick();
					return;
				}
			}
		}
		throw new AssertionError("no menu item " + item);
	}

	/** The small button at the end of the toolbar that hides it. */
	static AbstractButton hideButton(Table t) {
		Container p = (Container) t.toolbar.getComponent(t.toolbar.getComponentCount() - 1);
		return (AbstractButton) p.getComponent(0);
	}

	/** More than the 65535 bytes that writeUTF holds, in short lines that lay out quickly. */
	static final String LONG_CELL = "\u20ac\u20ac\u20ac\u20ac\u20ac\n".repeat(4400);

	@Test
	public void opensSavesAndRestoresHostedAndStandalone() throws Throwable {
		final TableHost first = start(false);
		onEdt(() -> {
			Table t = first.table;
			assertEquals(3, t.table.getRowCount());
			assertEquals(4, t.table.getColumnCount());
			assertEquals("A", t.table.getColumnName(0));
			assertEquals(first.page.getBackground(), t.table.getBackground());
			assertEquals(first.notebook.getEntryFont(), t.table.getFont());
			assertTrue(t.copyButton.isEnabled() && t.copyImageButton.isEnabled() && t.copyToPageButton.isEnabled());

			t.table.setValueAt("kept", 1, 2);
			t.table.setValueAt(LONG_CELL, 2, 0);
			t.rowHeaderButton.doClick();
			hideButton(t).doClick();
			menu(first, "Save");
		});
		assertTrue(new File(folder.getRoot(), "appletInfo").isFile());

		final TableHost second = start(false);
		onEdt(() -> {
			Table t = second.table;
			assertEquals("kept", t.table.getValueAt(1, 2));
			assertEquals(LONG_CELL, t.table.getValueAt(2, 0));
			assertEquals("", t.table.getValueAt(0, 0));
			assertFalse(t.rowHeaderButton.isSelected());
			assertFalse(t.scrollPane.getRowHeader().isVisible());
			assertTrue(t.colHeaderButton.isSelected());
			assertNull(t.toolbar.getParent());
			assertEquals(t.getContentPane(), t.minimizedToolbar.getParent());
		});

		System.setProperty("appletData", "");
		try {
			final TableHost standalone = start(true);
			onEdt(() -> {
				Table t = standalone.table;
				assertFalse(t.copyButton.isEnabled() || t.copyImageButton.isEnabled() || t.copyToPageButton.isEnabled());
				assertEquals("kept", t.table.getValueAt(1, 2));
				assertEquals(standalone.notebook.getEntryFont().getSize(), t.table.getFont().getSize());
				assertEquals(standalone.page.getBackground(), t.table.getBackground());
			});
		} finally {
			System.clearProperty("appletData");
		}
	}

	@Test
	public void standaloneWithoutSavedFilesKeepsTheDefaultTable() throws Throwable {
		final TableHost standalone = start(true);
		onEdt(() -> {
			assertEquals(3, standalone.table.table.getRowCount());
			assertEquals(4, standalone.table.table.getColumnCount());
			assertTrue(standalone.table.rowHeaderButton.isSelected());
			assertEquals(standalone.table.getContentPane(), standalone.table.toolbar.getParent());
		});
	}
}
