package form.report;

import com.toedter.calendar.JDateChooser;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import javax.persistence.EntityManager;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import org.hibernate.Session;

/** The frame that the report screens extend: their table, filter controls, database and renderers. */
public class BaseReport extends JInternalFrame {

    public static final String dateFormat = "MM/dd/yyyy";

    protected final SimpleDateFormat sqlDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    protected final DefaultTableCellRenderer dateRenderer = new DefaultTableCellRenderer() {
        private final SimpleDateFormat format = new SimpleDateFormat(dateFormat);

        @Override
        protected void setValue(Object value) {
            setText(value == null ? "" : format.format(value));
        }
    };

    protected final DefaultTableCellRenderer amountRenderer = new DefaultTableCellRenderer() {
        private final DecimalFormat format = new DecimalFormat("#,##0.00");

        {
            setHorizontalAlignment(SwingConstants.RIGHT);
        }

        @Override
        protected void setValue(Object value) {
            setText(value == null ? "" : format.format(value));
        }
    };

    private JTable baseTable;
    private EntityManager baseEntityManager;

    public void setBaseTable(JTable table) {
        baseTable = table;
    }

    /** Enter in the field runs the filter. */
    public void setBaseFilterField(JTextField field) {
        field.addActionListener(this::performFilter);
    }

    public void setBaseFilterButton(JButton button) {
        button.addActionListener(this::performFilter);
    }

    public void setBaseEntityManager(EntityManager entityManager) {
        baseEntityManager = entityManager;
    }

    /** Shows the field's dates in the report's date format. */
    protected void setFieldProperties(JDateChooser field) {
        field.setDateFormatString(dateFormat);
    }

    /** Runs the query on the entity manager's database; the statement closes with its result. */
    protected ResultSet getResultSet(String sql) {
        return baseEntityManager.unwrap(Session.class).doReturningWork(connection -> {
            Statement statement = connection.createStatement();
            statement.closeOnCompletion(); // closing the result, as the table does, closes the statement
            return statement.executeQuery(sql);
        });
    }

    /** Puts the column names and the rows as shown, tab-separated, on the system clipboard. */
    protected void copyToClipboard() {
        StringBuilder sb = new StringBuilder();
        for (int column = 0; column < baseTable.getColumnCount(); column++) {
            sb.append(column == 0 ? "" : "\t").append(baseTable.getColumnName(column));
        }
        for (int row = 0; row < baseTable.getRowCount(); row++) {
            sb.append("\n");
            for (int column = 0; column < baseTable.getColumnCount(); column++) {
                Component cell = baseTable.prepareRenderer(baseTable.getCellRenderer(row, column), row, column);
                Object value = cell instanceof JLabel ? ((JLabel) cell).getText() : baseTable.getValueAt(row, column);
                sb.append(column == 0 ? "" : "\t").append(value == null ? "" : value);
            }
        }
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(sb.toString()), null);
    }

    /** Called by the filter field and button; the screens load their rows here. */
    protected void performFilter(ActionEvent evt) {
    }
}
