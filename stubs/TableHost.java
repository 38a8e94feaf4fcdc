// Plain stand-in for the notebook host program that loads the Table applet, which can't be had:
// not the host's own code. It is the start of this project:
//   java -cp target/classes TableHost [--standalone] FOLDER
// It plays the host's part only: one notebook with one page, one entry on that page that holds the
// Table (none with --standalone), the applet's stub and context, whose streams are the files in
// FOLDER, and menus that send the host's events and change the page.

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import com.aquaminds.notetaker.NTEntry;
import com.aquaminds.notetaker.NTNotebook;
import com.aquaminds.notetaker.NTPage;

public class TableHost implements AppletStub, AppletContext, ActionListener {
	/** The Edit menu's commands; each sends the notebook event 10 + its index. */
	static final String[] EDIT_COMMANDS = { "Cut", "Copy", "Paste", "Select All" };

	final File folder;
	final NTNotebook notebook = new NTNotebook();
	final NTPage page = new NTPage(notebook);
	final NTEntry entry = page.createEntry(null);
	final Table table = new Table();
	final JFrame frame = new JFrame("Table");

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("Usage: TableHost [--standalone] FOLDER");
			System.exit(2);
		}
		open(new File(args[args.length - 1]), args[0].equals("--standalone"));
	}

	/**
	 * Builds the host around a new Table on the event thread and returns it once the Table has
	 * started.
	 */
	static TableHost open(final File folder, final boolean standalone) throws Exception {
		final TableHost[] host = new TableHost[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				host[0] = new TableHost(folder, standalone);
			}
		});
		return host[0];
	}

	TableHost(File folder, boolean standalone) {
		this.folder = folder;
		folder.mkdirs();
		entry.setText("Table");
		if (!standalone) {
			entry.place(table);
		}
		table.setStub(this);

		JMenuBar bar = new JMenuBar();
		addMenu(bar, "File", new String[] { "Save" });
		addMenu(bar, "Edit", EDIT_COMMANDS);
		addMenu(bar, "Page", new String[] { "Background...", "Larger Font", "Smaller Font" });
		frame.setJMenuBar(bar);
		frame.add(table);
		frame.setSize(1000, 500);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// As an applet viewer does: start uses the scroll pane's headers, which exist only once the
		// table is displayable.
		frame.setVisible(true);
		table.init();
		table.start();
		frame.validate();
	}

	private void addMenu(JMenuBar bar, String name, String[] commands) {
		JMenu menu = bar.add(new JMenu(name));
		for (String command : commands) {
			menu.add(command).addActionListener(this);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		Font font = notebook.getEntryFont();
		if (command.equals("Save")) {
			save();
		} else if (command.equals("Background...")) {
			Color color = JColorChooser.showDialog(frame, "Page Background", page.getBackground());
			if (color != null) {
				page.setBackground(color);
			}
		} else if (command.equals("Larger Font")) {
			notebook.setEntryFont(font.deriveFont(font.getSize2D() + 2));
		} else if (command.equals("Smaller Font")) {
			notebook.setEntryFont(font.deriveFont(font.getSize2D() - 2));
		} else {
			notebook.sendEvent(10 + Arrays.asList(EDIT_COMMANDS).indexOf(command));
		}
	}

	/** Sends the save event, then prints whether the page was edited and the page's outline. */
	void save() {
		notebook.sendEvent(1);
		System.out.println(page.isEdited() ? "Saved; the page was edited." : "Saved; the page was not edited.");
		System.out.print(outline(page.getEntries(), ""));
		page.clearEdited();
	}

	/** The entries' texts, one a line, each level indented two spaces more. */
	static String outline(List<NTEntry> entries, String indent) {
		StringBuilder text = new StringBuilder();
		for (NTEntry entry : entries) {
			text.append(indent).append(entry.getText()).append('\n');
			text.append(outline(entry.getChildren(), indent + "  "));
		}
		return text.toString();
	}

	// AppletStub

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public URL getDocumentBase() {
		return getCodeBase();
	}

	@Override
	public URL getCodeBase() {
		try {
			return folder.toURI().toURL();
		} catch (MalformedURLException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** The system property of that name, so -DappletData=PREFIX sets appletData. */
	@Override
	public String getParameter(String name) {
		return System.getProperty(name);
	}

	@Override
	public AppletContext getAppletContext() {
		return this;
	}

	@Override
	public void appletResize(int width, int height) {
	}

	// AppletContext: the streams are the files in the folder

	@Override
	public void setStream(String key, InputStream stream) throws IOException {
		Files.copy(stream, new File(folder, key).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	@Override
	public InputStream getStream(String key) {
		try {
			return new ByteArrayInputStream(Files.readAllBytes(new File(folder, key).toPath()));
		} catch (IOException ex) {
			return null;
		}
	}

	@Override
	public Iterator<String> getStreamKeys() {
		return null;
	}

	@Override
	public AudioClip getAudioClip(URL url) {
		return null;
	}

	@Override
	public Image getImage(URL url) {
		return null;
	}

	@Override
	public Applet getApplet(String name) {
		return null;
	}

	@Override
	public Enumeration<Applet> getApplets() {
		return null;
	}

	@Override
	public void showDocument(URL url) {
	}

	@Override
	public void showDocument(URL url, String target) {
	}

	@Override
	public void showStatus(String status) {
	}
}
