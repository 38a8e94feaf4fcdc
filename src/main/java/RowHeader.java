/*
 * Paints a strip beside the table with one raised gray box per table row, each as tall as that
 * row, showing the 1-based row number near its left edge. It listens to the table's model and
 * repaints on every model change. Its width is the measured width of the row count text plus
 * padding.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;

//
// RowHeader
// A component that shows row numbers for sets of rows.
//

class RowHeader extends JComponent implements TableModelListener {
	JTable table;
	TableCellRenderer renderer;
	Color bgColor = new Color(240, 240, 240);

	static FontRenderContext	frContext = null;
	
	public RowHeader(JTable table) {
		this.table = table;
		renderer = table.getTableHeader().getDefaultRenderer();
		
		table.getModel().addTableModelListener(this);
		
		// The context is static, so the first header builds it and every later header reuses it to
		// measure text.
		if (frContext == null)
			frContext = new FontRenderContext(null, false, false);
	}
	
	public void tableChanged(TableModelEvent e) {
		repaint();
	}
	
	public void paint(Graphics g) {
		int y = 0;
		Font f = table.getFont();
		int fs = f.getSize();
		int w = getWidth();
		int h = getHeight();
		Color fg = table.getForeground();
		int n = table.getRowCount();

		g.setFont(f);
		g.setColor(table.getBackground());
		g.fillRect(0, 0, w, h);

		for (int i = 0; i < n; i++) {
			h = table.getRowHeight(i);
			g.setColor(bgColor);
			g.fill3DRect(0, y, w, h, true);
			g.setColor(fg);
			// The baseline roughly centers the digits in the row: at y=0 with a 16-pixel row and a
			// 12-point font it is (16+12)/2-1 = 13.
			g.drawString("" + (i + 1), 4, y + (h + fs) / 2 - 1);
			y += h;
		}
	}

	public Dimension getPreferredSize() {
		return getMinimumSize();
	}

	public Dimension getMinimumSize() {
		Font f = table.getFont();
		
		if (f != null) {
			// The row count has the most digits of any label, so its width fits them all. For
			// example, 120 rows measure "120"; the 8 extra pixels cover the 4-pixel left inset
			// used when drawing.
			Rectangle2D r = f.getStringBounds("" + table.getRowCount(), frContext);
			
			return new Dimension((int)r.getWidth() + 8, table.getHeight());
		}
		
		// With no font, the width falls back to the table header's height, or 0 when this header
		// is hidden.
		return new Dimension(isVisible() ? table.getTableHeader().getHeight() : 0, table.getHeight());
	}
}
