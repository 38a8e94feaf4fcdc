/*
 * Cell editor that gives the table one shared TableTextArea with a blue one-pixel border. It loads
 * the area with the cell's text and the table's colors and font. When editing stops it returns the
 * typed text as a String. NTTable also binds its cell navigation keys on this same text area.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;

//
// TextAreaEditor
// A cell editor which uses a TableTextArea to edit cell contents.
//

class TextAreaEditor extends AbstractCellEditor implements TableCellEditor {
	JTextArea textArea = new TableTextArea();

	public TextAreaEditor() {
		textArea.setBorder(new LineBorder(new Color(96, 176, 255), 1));
	}
	
	public JTextArea getTextArea() {
		return textArea;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		textArea.setForeground(table.getForeground());
		textArea.setBackground(table.getBackground());
		textArea.setFont(table.getFont());
		// A null cell value starts the edit with empty text.
		textArea.setText(value == null ? "" : value.toString());
		// The starting height is the table's default row height, not this row's height; the height
		// listener only adjusts it once typing changes the text.
		textArea.setSize(new Dimension(table.getColumnModel().getColumn(column).getWidth(), table.getRowHeight()));

		return textArea;
	}

	/**
	 * Returns the text currently in the editor.
	 */
	public Object getCellEditorValue() {
		return textArea.getText();
	}
}
