/*
 * A JTable that copies a JDBC result into an in-memory table model and can export its rows in the
 * order the view shows them. loadResultSet reads every row, closes the result and then replaces
 * the model. getFilteredModel later builds a separate model from the current rows, going through
 * the row sorter.
 */
package control;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class ResultSetTable extends JTable {

    /** Fills the table with the result's column labels and rows. */
    public void loadResultSet(ResultSet resultSet) {
        try {
            fill(resultSet);
        } catch (SQLException e) {
            // Wrapping in an unchecked exception spares callers from handling SQLException;
            // because setModel runs only after all rows are read, a failure midway leaves the
            // previous model in place.
            throw new IllegalStateException(e);
        }
    }

    private void fill(ResultSet resultSet) throws SQLException {
        ResultSetMetaData meta = resultSet.getMetaData();
        final Class<?>[] classes = new Class<?>[meta.getColumnCount()];
        Vector<String> names = new Vector<String>();
        for (int i = 0; i < classes.length; i++) {
            names.add(meta.getColumnLabel(i + 1));
            try {
                // Real column classes let the table choose renderers and sort by value, not as
                // text; a driver class name that cannot be loaded falls back to Object.
                classes[i] = Class.forName(meta.getColumnClassName(i + 1));
            } catch (ClassNotFoundException e) {
                classes[i] = Object.class;
            }
        }
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        while (resultSet.next()) {
            Vector<Object> row = new Vector<Object>();
            for (int i = 1; i <= classes.length; i++) {
                row.add(resultSet.getObject(i));
            }
            rows.add(row);
        }
        // The result is closed here, so the caller must not read from it after loading.
        resultSet.close();
        setModel(new DefaultTableModel(rows, names) {
            @Override
            public Class<?> getColumnClass(int column) {
                return classes[column];
            }
        });
    }

    /** The rows as the table shows them, in its sort order, with the model's columns. */
    public TableModel getFilteredModel() {
        TableModel model = getModel();
        Object[] names = new Object[model.getColumnCount()];
        for (int column = 0; column < names.length; column++) {
            names[column] = model.getColumnName(column);
        }
        DefaultTableModel filtered = new DefaultTableModel(names, 0);
        for (int row = 0; row < getRowCount(); row++) {
            Object[] values = new Object[names.length];
            for (int column = 0; column < values.length; column++) {
                // convertRowIndexToModel maps a view row to its model row, so with a sort active
                // view row 0 can be any model row; without a sorter the two indices match.
                values[column] = model.getValueAt(convertRowIndexToModel(row), column);
            }
            filtered.addRow(values);
        }
        return filtered;
    }
}
