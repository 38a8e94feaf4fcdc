/*
 * Renderer that reuses one read-only TableTextArea for every cell. A selected cell without focus
 * draws white on dark blue, and the focused cell gets a blue border. It reports the wrapped text's
 * preferred height to NTTable, so rows grow to fit.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

//
// TextAreaRenderer
// A cell renderer which uses a TableTextArea to display cell contents.
//

class TextAreaRenderer extends TableTextArea implements TableCellRenderer {
	static LineBorder	focusBorder = new LineBorder(new Color(96, 176, 255), 1);
	static Color		selectedColor = new Color(48, 112, 192);

	public TextAreaRenderer() {
		setEditable(false);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// A selected cell that also has focus keeps the table's normal colors.
		setForeground(isSelected && !hasFocus ? Color.white : table.getForeground());
		setBackground(isSelected && !hasFocus ? selectedColor : table.getBackground());
		setFont(table.getFont());
		setText(value == null ? "" : value.toString());
		setBorder(hasFocus ? focusBorder : null);
		// Fixing the width first makes the preferred height reflect wrapping at the column width.
		// The following cast requires the table to be an NTTable.
		setSize(new Dimension(table.getColumnModel().getColumn(column).getWidth(), table.getRowHeight()));
		((NTTable)table).updateRowHeight(row, column, getPreferredSize().height);

		return this;
	}
}
