/*
 * A dialog showing one transaction, with a grid of label and value pairs from its summary above a
 * table of its voucher lines. The constructor queries the lines through the shared entity manager,
 * fills a plain table model with them, and sizes the dialog to its contents with pack.
 */
package panel;

import common.Variables;

import entity.Vouchersummary;

import form.report.BaseReport;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/** A transaction: its summary's fields and its voucher lines. */
public class VoucherPanel extends JDialog {

    public VoucherPanel(Vouchersummary vouchersummary) {
        setTitle("Transaction " + vouchersummary.getTransactionNo());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JPanel fields = new JPanel(new GridLayout(0, 2, 8, 2));
        addField(fields, "Transaction No.:", vouchersummary.getTransactionNo());
        addField(fields, "Document No.:", vouchersummary.getDocumentNo());
        addField(fields, "Date:", new SimpleDateFormat(BaseReport.dateFormat).format(vouchersummary.getTransactionDate()));
        addField(fields, "Representative:", vouchersummary.getRepresentative());
        addField(fields, "Terms:", vouchersummary.getTerms());
        // A null posted flag shows as No, the same as false.
        addField(fields, "Posted:", Boolean.TRUE.equals(vouchersummary.getPosted()) ? "Yes" : "No");
        add(fields, BorderLayout.NORTH);

        // The inner joins drop any line whose account or subsidiary row is missing; lines come
        // back in TransactionID order, and the parameter binds the transaction number.
        List<?> lines = Variables.getEntityManager().createNativeQuery(
                "SELECT AccountName, SubsidiaryName, voucher.Nature, Amount, Explanation FROM voucher"
                + " JOIN account ON account.AccountID = voucher.AccountID"
                + " JOIN subsidiary ON subsidiary.SubsidiaryID = voucher.SubsidiaryID"
                + " WHERE voucher.TransactionNo = ? ORDER BY TransactionID")
                .setParameter(1, vouchersummary.getTransactionNo()).getResultList();
        DefaultTableModel model = new DefaultTableModel(
                new Object[] {"Account", "Subsidiary", "Nature", "Amount", "Explanation"}, 0);
        for (Object line : lines) {
            // Each row of a multi-column native query arrives as an Object array in select order,
            // which matches the five headings.
            model.addRow((Object[]) line);
        }
        JTable linesTable = new JTable(model);
        // The name lets code find this table by component name.
        linesTable.setName("linesTable");
        add(new JScrollPane(linesTable), BorderLayout.CENTER);
        pack();
    }

    private static void addField(JPanel fields, String label, Object value) {
        fields.add(new JLabel(label));
        fields.add(new JLabel(value == null ? "" : value.toString()));
    }
}
