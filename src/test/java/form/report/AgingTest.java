/*
 * Drives the real Aging screen through Swing: it starts the program through MainForm and finds the
 * Aging frame. Before every test it reloads a fixed ledger into the database and resets the
 * screen's filters, finding each component by name. Tests click buttons on the event thread and
 * then read the result table, the clipboard, the printed report and any dialogs that open. Because
 * the ledger replaces whole tables through the shared entity manager, the tests need a database
 * they may overwrite.
 */
package form.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import common.Variables;

import control.ResultSetTable;

import form.MainForm;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.toedter.calendar.JDateChooser;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerController;
import net.sf.jasperreports.view.JasperViewer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import panel.VoucherPanel;

/** The Aging screen as the program starts it, on a small ledger as of 06/30/2026. Its tests empty the tables. */
public class AgingTest {

    private static final String[] LEDGER = {
        "DELETE FROM voucher ORDER BY TransactionID DESC",
        "DELETE FROM vouchersummary",
        "DELETE FROM account",
        "DELETE FROM subsidiary",
        "INSERT INTO account VALUES (1, 'Receivable', 'Debit'), (2, 'Payable', 'Credit'), (3, 'Sales', 'Credit')",
        "INSERT INTO subsidiary VALUES (1, 'Alpha'), (2, 'Beta')",
        "INSERT INTO vouchersummary VALUES ('INV-1', 'SI-1', '2026-06-20', 'Ann', 30, 1), ('INV-2', 'SI-2', '2026-05-01', 'Ann', 0, 1),"
            + " ('PAY-1', 'OR-1', '2026-06-10', 'Ann', 0, 1), ('INV-3', 'SI-3', '2026-03-01', 'Bob', 0, 0), ('BILL-1', 'PB-1', '2026-06-05', 'Bob', 15, 1),"
            + " ('CM-1', 'CM-1', '2026-06-25', 'Ann', 0, 1), ('INV-5', 'SI-5', '2026-04-01', 'Ann', 0, 1), ('PAY-2', 'OR-2', '2026-04-15', 'Ann', 0, 1),"
            + " ('PAY-3', 'OR-3', '2026-07-05', 'Ann', 0, 1)",
        "INSERT INTO voucher VALUES (1, 'INV-1', 1, 1, 'Debit', 1000, 'Sale one', NULL), (2, 'INV-1', 3, 1, 'Credit', 1000, 'Sale one', NULL),"
            + " (3, 'INV-2', 1, 2, 'Debit', 500, 'Sale two', NULL), (4, 'PAY-1', 1, 2, 'Credit', 200, 'Part payment', 3),"
            + " (5, 'INV-3', 1, 1, 'Debit', 250, 'Sale three', NULL), (6, 'BILL-1', 2, 2, 'Credit', 400, 'Purchase', NULL),"
            + " (7, 'CM-1', 1, 1, 'Credit', 100, 'Credit memo', NULL), (8, 'INV-5', 1, 1, 'Debit', 300, 'Sale five', NULL),"
            + " (9, 'PAY-2', 1, 1, 'Credit', 300, 'Full payment', 8), (10, 'PAY-3', 1, 1, 'Credit', 1000, 'Late payment', 1)"
    };

    /**
     * Set once by startProgram and shared by every test, so all tests act on the same screen
     * instance.
     */
    private static Aging aging;
    private static ResultSetTable table;

    @BeforeClass
    public static void startProgram() throws Exception {
        resetLedger();
        MainForm.main(new String[0]);
        SwingUtilities.invokeAndWait(() -> {
            // Every frame is cast, and the last one wins; only MainForm's frame is expected to
            // exist here, and the first internal frame of its desktop is the Aging screen.
            for (Frame frame : Frame.getFrames()) {
                aging = (Aging) ((JDesktopPane) ((JFrame) frame).getContentPane()).getAllFrames()[0];
            }
        });
        table = (ResultSetTable) find("resultTable");
    }

    @Before
    public void resetScreen() throws Exception {
        // Reloading before each test restores rows that a test deleted, such as INV-3 in the view
        // test.
        resetLedger();
        // Swing components are touched only on the event thread; index 0 is each lookup's empty
        // choice, which applies no filter, as the five rows in lookupsNarrowTheRows show.
        onEdt(() -> {
            ((JDateChooser) find("transactionDateField")).setDate(java.sql.Date.valueOf("2026-06-30"));
            ((JTextField) find("searchField")).setText("");
            ((JComboBox<?>) find("accountField")).setSelectedIndex(0);
            ((JComboBox<?>) find("subsidiaryField")).setSelectedIndex(0);
            ((AbstractButton) find("postedCheckBox")).setSelected(false);
            ((AbstractButton) find("includeNegativeCheckBox")).setSelected(false);
        });
    }

    private static void resetLedger() {
        execute(LEDGER);
    }

    private static void execute(String... statements) {
        EntityManager entityManager = Variables.getEntityManager();
        // All statements run in one transaction and commit together.
        entityManager.getTransaction().begin();
        for (String sql : statements) {
            entityManager.createNativeQuery(sql).executeUpdate();
        }
        entityManager.getTransaction().commit();
    }

    @Test
    public void loadListsOpenItemsInTheirBuckets() throws Exception {
        click("loadButton");
        // Column 4 holds the system number; assertAmount checks the column in every row with that
        // number, so both INV-1 rows must show 1000 in columns 9 and 10.
        assertEquals(14, table.getColumnCount());
        assertEquals(Arrays.asList("INV-3", "INV-1", "INV-1", "INV-2", "BILL-1"), systemNumbers());
        assertAmount("INV-1", 9, "1000"); // its payment comes after the as-of date
        assertAmount("INV-1", 10, "1000");
        assertAmount("BILL-1", 11, "400");
        assertAmount("INV-2", 12, "300");
        assertAmount("INV-3", 13, "250");

        // Checking posted drops INV-3, the only summary whose posted flag is 0.
        click("postedCheckBox");
        click("loadButton");
        assertEquals(Arrays.asList("INV-1", "INV-1", "INV-2", "BILL-1"), systemNumbers());

        // Including negatives adds CM-1, a lone 100 credit to Receivable, shown as -100 in column
        // 11.
        click("includeNegativeCheckBox");
        click("loadButton");
        assertTrue(systemNumbers().contains("CM-1"));
        assertAmount("CM-1", 11, "-100");

        // postActionEvent fires the field's action listeners as Enter would, so the filter runs
        // without the load button; the text matches INV-2's explanation.
        onEdt(() -> {
            JTextField search = (JTextField) find("searchField");
            search.setText("Sale two");
            search.postActionEvent();
        });
        assertEquals(Arrays.asList("INV-2"), systemNumbers());

        // With the date cleared, load shows a message and leaves the previous rows in place.
        onEdt(() -> ((JDateChooser) find("transactionDateField")).setDate(null));
        assertEquals("Enter the as-of date", messageAfterClicking("loadButton"));
        assertEquals(Arrays.asList("INV-2"), systemNumbers());
    }

    @Test
    public void lookupsNarrowTheRows() throws Exception {
        // The indices follow each lookup's name order after the empty choice: Payable, Receivable,
        // Sales for accounts, and Alpha, Beta for subsidiaries.
        onEdt(() -> ((JComboBox<?>) find("accountField")).setSelectedIndex(1)); // Payable
        click("loadButton");
        assertEquals(Arrays.asList("BILL-1"), systemNumbers());

        onEdt(() -> {
            ((JComboBox<?>) find("accountField")).setSelectedIndex(0);
            ((JComboBox<?>) find("subsidiaryField")).setSelectedIndex(2); // Beta
        });
        click("loadButton");
        assertEquals(Arrays.asList("INV-2", "BILL-1"), systemNumbers());

        onEdt(() -> ((JComboBox<?>) find("subsidiaryField")).setSelectedIndex(0));
        click("loadButton");
        assertEquals(5, table.getRowCount());
    }

    @Test
    public void copyPutsTheTableOnTheClipboard() throws Exception {
        click("loadButton");
        click("copyButton");
        // The clipboard holds one header line plus one line per row, so six lines means five rows.
        String[] lines = ((String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor)).split("\n");
        assertEquals(6, lines.length);
        assertTrue(lines[0].startsWith("AccountName\tCustomerName\tRepresentative\tDate\tSystem #\tRef\tDay\tExplanation\tInvoice Amt\tBalance Amt\t"));
        // lines[4] is the fourth data row; copying takes the rendered label text, so amounts carry
        // two decimals and the date uses the screen's format.
        assertEquals("Receivable\tBeta\tAnn\t05/01/2026\tINV-2\tSI-2\t0\tSale two\t500.00\t300.00\t0.00\t0.00\t300.00\t0.00", lines[4]);
    }

    @Test
    public void printShowsTheRowsInTheTablesOrder() throws Exception {
        click("loadButton");
        // Sorting on the system-number column changes only the view, and the printed report is
        // expected to follow this sorted order.
        onEdt(() -> table.getRowSorter().toggleSortOrder(4));
        click("printButton");
        JasperViewer viewer = null;
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof JasperViewer && frame.isVisible()) {
                viewer = (JasperViewer) frame;
            }
        }
        // Reflection reaches the JasperPrint through JasperViewer's private viewer field and then
        // JRViewer's private viewerContext field.
        JasperPrint print = ((JRViewerController) field(field(viewer, JasperViewer.class, "viewer"), JRViewer.class, "viewerContext")).getJasperPrint();
        viewer.dispose();
        List<String> texts = new ArrayList<>();
        // Every element on the first page is cast to JRPrintText, so the design must hold only
        // text elements.
        for (JRPrintElement element : print.getPages().get(0).getElements()) {
            texts.add(((JRPrintText) element).getFullText());
        }
        assertTrue(texts.contains("06/30/2026"));
        // retainAll keeps only the texts that are system numbers, in print order, to compare with
        // the sorted table.
        texts.retainAll(systemNumbers());
        assertEquals(Arrays.asList("BILL-1", "INV-1", "INV-1", "INV-2", "INV-3"), texts);
    }

    @Test
    public void viewOpensTheSelectedTransaction() throws Exception {
        click("loadButton");
        // With no row selected, View opens no dialog.
        click("viewButton1");
        assertTrue(visible(VoucherPanel.class).isEmpty());

        onEdt(() -> table.setRowSelectionInterval(1, 1)); // INV-1
        click("viewButton1");
        VoucherPanel panel = visible(VoucherPanel.class).get(0);
        // INV-1 has two voucher lines, a Receivable debit and a Sales credit.
        assertEquals(2, ((JTable) find(panel, "linesTable")).getRowCount());
        panel.dispose();

        // The deleted INV-3 still shows as a row, so View must report that its transaction is
        // missing.
        execute("DELETE FROM voucher WHERE TransactionNo = 'INV-3'", "DELETE FROM vouchersummary WHERE TransactionNo = 'INV-3'");
        onEdt(() -> table.setRowSelectionInterval(0, 0)); // INV-3
        assertEquals("No transaction to view", messageAfterClicking("viewButton1"));
    }

    /** Clicks the button and closes the message that it shows. */
    private Object messageAfterClicking(String name) throws Exception {
        // invokeLater is used because the click opens a modal dialog that keeps doClick from
        // returning; the loop then polls up to 50 times at 100 ms each, about five seconds.
        SwingUtilities.invokeLater(() -> ((AbstractButton) find(name)).doClick());
        for (int wait = 0; wait < 50 && visible(JDialog.class).isEmpty(); wait++) {
            Thread.sleep(100);
        }
        JDialog dialog = visible(JDialog.class).get(0);
        // The option pane is the first child of the dialog's content pane, and its message is
        // returned.
        Object message = ((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage();
        dialog.dispose();
        return message;
    }

    private void assertAmount(String systemNo, int column, String amount) {
        for (int row = 0; row < table.getRowCount(); row++) {
            if (systemNo.equals(table.getValueAt(row, 4))) {
                // compareTo ignores scale, so 300 equals 300.00; a system number with no matching
                // row asserts nothing.
                assertEquals(0, new BigDecimal(amount).compareTo((BigDecimal) table.getValueAt(row, column)));
            }
        }
    }

    private List<Object> systemNumbers() {
        List<Object> numbers = new ArrayList<>();
        for (int row = 0; row < table.getRowCount(); row++) {
            numbers.add(table.getValueAt(row, 4));
        }
        return numbers;
    }

    private static <T extends Window> List<T> visible(Class<T> type) {
        List<T> windows = new ArrayList<>();
        for (Window window : Window.getWindows()) {
            if (type.isInstance(window) && window.isVisible()) {
                windows.add(type.cast(window));
            }
        }
        return windows;
    }

    private static void click(String name) throws Exception {
        onEdt(() -> ((AbstractButton) find(name)).doClick());
    }

    private static void onEdt(Runnable runnable) throws Exception {
        SwingUtilities.invokeAndWait(runnable);
    }

    private static Component find(String name) {
        return find(aging, name);
    }

    /**
     * Depth-first search by component name that returns the first match, or null.
     */
    private static Component find(Container container, String name) {
        for (Component component : container.getComponents()) {
            if (name.equals(component.getName())) {
                return component;
            }
            if (component instanceof Container) {
                Component found = find((Container) component, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Reads a private field declared on the given class, which may be a superclass of the object's
     * class.
     */
    private static Object field(Object object, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

}
