import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

// Corner
// A component placed in the corner of a scroll pane to cover the space
// next to the row and column headers.

class Corner extends JComponent {
	/**
	 * Same gray as RowHeader, so the corner blends with the row number column.
	 */
	Color bgColor = new Color(240, 240, 240);
	
	public Corner() {
		;
	}
	
	public void paint(Graphics g) {
		// simply paint the background corner gray and add a raised bevel
		g.setColor(bgColor);
		g.fill3DRect(0, 0, getWidth(), getHeight(), true);
	}
}
