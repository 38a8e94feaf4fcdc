/*
 * Word-wrapping text area with fixed 2-pixel insets on every side. On each text insert or removal,
 * and only while it holds focus, it queues a check that resizes it to its preferred height. The
 * editor's text area therefore grows or shrinks as the user types.
 */
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

//
// TableTextArea
// A word-wrapping JTextArea with fixed cell insets.
// Also provides automatic height adjustment as needed for current text.
//

public class TableTextArea extends JTextArea {
	/**
	 * The Insets object is static and shared, and getInsets returns it regardless of any border
	 * that has been set.
	 */
	static Insets cellInsets = new Insets(2, 2, 2, 2);

	public TableTextArea() {
		setLineWrap(true);
		setWrapStyleWord(true);
		setOpaque(true);

		getDocument().addDocumentListener(new HeightListener());
	}

	public Insets getInsets() {
		return cellInsets;
	}
	
	class HeightListener implements DocumentListener {
		public HeightListener() {
		}
		
		public void checkHeight() {
			// Only the focused area resizes; the renderer never takes focus, so its setText calls
			// do not trigger this.
			if (isFocusOwner())
				SwingUtilities.invokeLater(new Runnable() {
					// The resize runs later on the event thread, after the document change has
					// been applied.
					public void run() {
						int height = getHeight();
						Dimension ps = getPreferredSize();
						ps.height--;
						
						if (height != ps.height) {
							setSize(ps);
							repaint();
						}
					}
				});
		}
		
		public void insertUpdate(DocumentEvent e) {
			checkHeight();
		}
		
		public void removeUpdate(DocumentEvent e) {
			checkHeight();
		}
		
		public void changedUpdate(DocumentEvent e) {
		}
	}
}
