/*
 * Builds an accounts aging report window. The user sets an as-of date, an optional account and
 * subsidiary, posted-only and negative-balance options and search text, and loadData turns these
 * into one SQL query whose rows fill resultTable. Each voucher line gets a signed invoice amount,
 * an open balance net of settling vouchers dated up to the as-of date, and that balance placed in
 * one of four overdue buckets counted from the due date (transaction date plus terms). The
 * constructor hands the table, search field, Load button and entity manager to the base class, and
 * performFilter reruns the query before deferring to it. Print, View and Copy act on the loaded
 * rows.
 */
package form.report;

import com.toedter.calendar.JDateChooser;

import common.ReportLoader;
import common.Variables;

import control.ResultSetTable;

import entity.Account;
import entity.Subsidiary;
import entity.Vouchersummary;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.persistence.EntityManager;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import lookup.BaseLookup;

import panel.VoucherPanel;

/**
 * dateFormat, sqlDateFormat, dateRenderer, amountRenderer, getResultSet, setFieldProperties and
 * copyToClipboard are not declared here, so they come from BaseReport or its ancestors.
 */
public class Aging extends BaseReport {

    /**
     * Assigned at the start of initComponents from Variables.getEntityManager, then shared with
     * the base class and used by the View button to load a Vouchersummary by key.
     */
    private EntityManager entityManager;

    /**
     * initComponents must run first: the setBase calls below pass the component and entityManager
     * references, which are still null before it.
     */
    public Aging() {
        initComponents();
        this.setBaseTable(resultTable);
        this.setBaseFilterField(searchField);
        this.setBaseFilterButton(loadButton);
        this.setBaseEntityManager(entityManager);

        // Moves to the first day of the previous month at midnight. Setting day 1 and then
        // subtracting one day lands on the last day of the prior month, and setting day 1 again
        // gives its first day. Any day in a given month therefore yields day 1 of the month
        // before, and a January day rolls back to December 1 of the previous year.
        Calendar date = Calendar.getInstance();
        date.setTime(new Date());
        date.set(Calendar.DAY_OF_MONTH, 1);
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        date.add(Calendar.DATE, -1);
        date.set(Calendar.DAY_OF_MONTH, 1);
        transactionDateField.setDate(date.getTime());

        this.setFieldProperties(transactionDateField);
        // The debit and credit totals and their labels stay in the layout but are hidden for this
        // report.
        creditField.setVisible(false);
        debitField.setVisible(false);
        jLabel7.setVisible(false);
        jLabel8.setVisible(false);
    }

    /**
     * Creates every component, wires the button listeners and builds the GroupLayout. The entity
     * manager is fetched first so that the constructor can pass a non-null reference to the base
     * class afterwards.
     */
    private void initComponents() {
        entityManager = Variables.getEntityManager();

        jScrollPane1 = new JScrollPane();
        resultTable = new ResultSetTable();
        copyButton = new JButton();
        loadButton = new JButton();
        transactionDateField = new JDateChooser();
        jLabel2 = new JLabel();
        debitField = new JFormattedTextField();
        jLabel7 = new JLabel();
        accountField = new BaseLookup();
        jLabel10 = new JLabel();
        subsidiaryField = new BaseLookup();
        jLabel11 = new JLabel();
        searchField = new JTextField();
        jLabel4 = new JLabel();
        printButton = new JButton();
        postedCheckBox = new JCheckBox();
        jLabel8 = new JLabel();
        creditField = new JFormattedTextField();
        includeNegativeCheckBox = new JCheckBox();
        viewButton1 = new JButton();

        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        
        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // With a row sorter, clicking a header reorders rows. getSelectedRow and getValueAt both
        // use view indexes, so the View button still reads the row the user sees.
        resultTable.setAutoCreateRowSorter(true);
        // Starts with no rows and no columns. Column indexes only exist after loadData loads a
        // result set.
        resultTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        resultTable.setName("resultTable"); // NOI18N
        jScrollPane1.setViewportView(resultTable);

        copyButton.setMnemonic('C');
        copyButton.setText("Copy");
        copyButton.setName("copyButton"); // NOI18N
        copyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                copyButtonActionPerformed(evt);
            }
        });

        // No listener is added to Load here. The button reaches the base class through
        // setBaseFilterButton in the constructor.
        loadButton.setMnemonic('L');
        loadButton.setText("Load");
        loadButton.setName("loadButton"); // NOI18N

        // dateFormat is inherited and controls how the chosen date is displayed. The SQL uses
        // sqlDateFormat instead.
        transactionDateField.setDateFormatString(dateFormat);
        transactionDateField.setName("transactionDateField"); // NOI18N

        jLabel2.setText("as of:");
        jLabel2.setName("jLabel2"); // NOI18N

        // Shows amounts with grouping and two decimals, so 1234.5 displays as 1,234.50.
        debitField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.00"))));
        debitField.setHorizontalAlignment(SwingConstants.RIGHT);
        debitField.setName("debitField"); // NOI18N

        jLabel7.setText("Debit :");
        jLabel7.setName("jLabel7"); // NOI18N

        // loadData casts getEntity() of this lookup to Account. A null entity means no account
        // filter.
        accountField.setLookupType(BaseLookup.LookupType.Account);
        accountField.setName("accountField"); // NOI18N

        jLabel10.setText("Account:");
        jLabel10.setName("jLabel10"); // NOI18N

        // Its getEntity() is cast to Subsidiary in loadData. A null entity means all subsidiaries.
        subsidiaryField.setLookupType(BaseLookup.LookupType.Subsidiary);
        subsidiaryField.setName("subsidiaryField"); // NOI18N

        jLabel11.setText("Subsidiary:");
        jLabel11.setName("jLabel11"); // NOI18N

        searchField.setName("searchField"); // NOI18N

        jLabel4.setText("Search:");
        jLabel4.setName("jLabel4"); // NOI18N

        printButton.setText("Print Aging");
        printButton.setName("printButton"); // NOI18N
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                printButtonActionPerformed(evt);
            }
        });

        // Read in two places: it adds the posted = 1 condition in loadData and becomes the
        // onlyPosted parameter when printing.
        postedCheckBox.setText("Posted Entries Only?");
        postedCheckBox.setName("postedCheckBox"); // NOI18N

        jLabel8.setText("Credit :");
        jLabel8.setName("jLabel8"); // NOI18N

        creditField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.00"))));
        creditField.setHorizontalAlignment(SwingConstants.RIGHT);
        creditField.setName("creditField"); // NOI18N

        // When unchecked, rows with a negative signed balance are dropped from the query.
        includeNegativeCheckBox.setText("Include Negative");
        includeNegativeCheckBox.setName("includeNegativeCheckBox"); // NOI18N

        viewButton1.setText("View");
        viewButton1.setName("viewButton1"); // NOI18N
        viewButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                viewButton1ActionPerformed(evt);
            }
        });

        // Top block: the lookups, search field and date chooser with the check boxes. Then the
        // button row, the scrollable table, and the hidden credit and debit fields at the bottom.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                            .addGap(0, 0, Short.MAX_VALUE)
                            .addComponent(jLabel8)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(creditField, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                            .addGap(18, 18, 18)
                            .addComponent(jLabel7)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(debitField, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 734, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                    .addGap(17, 17, 17)
                                    .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                                        .addComponent(jLabel10)
                                        .addComponent(jLabel11)
                                        .addComponent(jLabel4))
                                    .addPreferredGap(ComponentPlacement.RELATED)
                                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                        .addComponent(searchField)
                                        .addComponent(accountField, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                                        .addComponent(subsidiaryField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                    .addGap(69, 69, 69)
                                    .addComponent(jLabel2))
                                .addGroup(layout.createSequentialGroup()
                                    .addComponent(loadButton)
                                    .addPreferredGap(ComponentPlacement.RELATED)
                                    .addComponent(copyButton)
                                    .addPreferredGap(ComponentPlacement.UNRELATED)
                                    .addComponent(printButton)
                                    .addPreferredGap(ComponentPlacement.UNRELATED)
                                    .addComponent(viewButton1)
                                    .addGap(0, 0, Short.MAX_VALUE)))
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(transactionDateField, GroupLayout.DEFAULT_SIZE, 198, Short.MAX_VALUE)
                                .addGroup(layout.createSequentialGroup()
                                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                        .addComponent(includeNegativeCheckBox, GroupLayout.PREFERRED_SIZE, 189, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(postedCheckBox, GroupLayout.PREFERRED_SIZE, 189, GroupLayout.PREFERRED_SIZE))
                                    .addGap(0, 9, Short.MAX_VALUE)))))
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(accountField, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel10)
                                .addComponent(jLabel2))
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jLabel11)
                                .addComponent(subsidiaryField, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)))
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(transactionDateField, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(postedCheckBox)))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(searchField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel4)
                        .addComponent(includeNegativeCheckBox))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(loadButton)
                        .addComponent(copyButton)
                        .addComponent(printButton)
                        .addComponent(viewButton1))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 247, Short.MAX_VALUE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(creditField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel8))
                        .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(debitField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel7)))
                    .addContainerGap())
        );

       // Makes each label the same height as the field it sits beside.
       layout.linkSize(SwingConstants.VERTICAL, new Component[] {jLabel2, transactionDateField});

       layout.linkSize(SwingConstants.VERTICAL, new Component[] {accountField, jLabel10});

       layout.linkSize(SwingConstants.VERTICAL, new Component[] {jLabel11, subsidiaryField});

        // Sizes the window to the preferred sizes set by the layout.
        pack();
    }

    /**
     * Delegates to the inherited copyToClipboard, which receives no arguments from here.
     */
    private void copyButtonActionPerformed(ActionEvent evt) {
        copyToClipboard();
    }

    /**
     * Sends the as-of date and the posted-only flag as parameters to the report named
     * AgingWithDetails. Any exception is shown as a dialog with its message instead of
     * propagating.
     */
    private void printButtonActionPerformed(ActionEvent evt) {
        try {
            HashMap map = new HashMap();
            // The report receives only the as-of date; dateto is explicitly null.
            map.put("datefrom", transactionDateField.getDate());
            map.put("dateto", null);
            map.put("onlyPosted", postedCheckBox.isSelected());

            // getFilteredModel is passed, so the printed rows follow the table's current filtering
            // rather than a fresh query.
            ReportLoader.loadReport("AgingWithDetails", map, resultTable.getFilteredModel());
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage());
        }
    }

    /**
     * Opens the voucher behind the selected row in a VoucherPanel.
     */
    private void viewButton1ActionPerformed(ActionEvent evt) {
        // With no row selected (-1), the button does nothing.
        if (resultTable.getSelectedRow() != -1) {
            String systemNo;
            // Index 4 is the 'System #' column (voucher.TransactionNo) in the SELECT order of
            // loadData. Changing that column order would make this read a different field.
            if (resultTable.getValueAt(resultTable.getSelectedRow(), 4) != null) {
                systemNo = resultTable.getValueAt(resultTable.getSelectedRow(), 4).toString();
            } else {
                // A null cell becomes an empty key. The find below then decides whether anything
                // opens.
                systemNo = "";
            }

            // Looks up the summary by primary key. When it returns null, the user gets a message
            // instead of a panel.
            Vouchersummary vouchersummary = entityManager.find(Vouchersummary.class, systemNo);
            if (vouchersummary != null) {
                VoucherPanel voucherpanel = new VoucherPanel(vouchersummary);
                // A null argument centres the panel on the screen.
                voucherpanel.setLocationRelativeTo(null);
                voucherpanel.setVisible(true);
            } else {
                JOptionPane.showMessageDialog(this, "No transaction to view");
            }
        }
    }

    /**
     * Filled by the lookup. loadData reads it through getEntity().
     */
    private BaseLookup accountField;
    private JButton copyButton;
    private JFormattedTextField creditField;
    private JFormattedTextField debitField;
    private JCheckBox includeNegativeCheckBox;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel2;
    private JLabel jLabel4;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JScrollPane jScrollPane1;
    private JButton loadButton;
    private JCheckBox postedCheckBox;
    private JButton printButton;
    private ResultSetTable resultTable;
    /**
     * Its text is escaped and matched against several columns in loadData. The table is also
     * handed to the base class as the filter field.
     */
    private JTextField searchField;
    private BaseLookup subsidiaryField;
    /**
     * Supplies the as-of date used in every date comparison of the query.
     */
    private JDateChooser transactionDateField;
    private JButton viewButton1;

    /**
     * Builds the aging SQL as text, with the as-of date formatted by sqlDateFormat inlined into
     * every date comparison. It runs the query through getResultSet and reapplies renderers. The
     * resulting columns are 0 AccountName, 1 CustomerName, 2 Representative, 3 Date, 4 System #, 5
     * Ref, 6 Day, 7 Explanation, 8 Invoice Amt, 9 Balance Amt, 10 Current, 11 1 - 30, 12 31 - 60
     * and 13 > 60. The renderer indexes and the View button depend on this order.
     */
    private void loadData() {
        // Every later clause formats this date, so the method stops here with a prompt instead of
        // building a query without it.
        if (transactionDateField.getDate() == null) {
            JOptionPane.showMessageDialog(this, "Enter the as-of date");
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("   SELECT AccountName ");
        sb.append("         ,SubsidiaryName AS CustomerName ");
        sb.append("         ,vouchersummary.Representative ");
        sb.append("         ,TransactionDate AS Date ");
        sb.append("         ,voucher.TransactionNo 'System #' ");
        sb.append("         ,DocumentNo 'Ref' ");
        sb.append("         ,vouchersummary.Terms AS 'Day' ");
        sb.append("         ,Explanation ");
        // The sign follows nature: a voucher line whose Nature matches its account's Nature keeps
        // Amount, and any other line is negated. With Amount 1000, it shows 1000 or -1000.
        sb.append("         ,CASE WHEN voucher.Nature = account.Nature THEN Amount ELSE Amount * -1 END AS 'Invoice Amt' ");
        // Subtracts the total of vouchers whose ReferenceID points to this line's TransactionID
        // and whose summary date is on or before the as-of day. IFNULL turns no settlements into
        // 0. Amount 1000 with settlements of 300 and 100 gives 600.
        sb.append("         ,Amount - IFNULL((SELECT SUM(Amount) FROM voucher AS temp JOIN vouchersummary AS vs ON vs.TransactionNo = temp.TransactionNo WHERE temp.ReferenceID = voucher.TransactionID AND DATE(vs.TransactionDate) <= DATE('" + sqlDateFormat.format(transactionDateField.getDate()) + "') ),0) 'Balance Amt' ");
        // Days overdue are DATEDIFF(as-of, TransactionDate + Terms days). Zero or less puts the
        // signed open balance under Current, and every other bucket gets 0. An invoice dated 10
        // days before the as-of date with Terms 30 gives -20, so it is Current.
        sb.append("         ,CASE WHEN DATEDIFF(DATE('" + sqlDateFormat.format(transactionDateField.getDate()) + "'), date_add(TransactionDate, INTERVAL vouchersummary.Terms DAY)) <= 0 THEN (CASE WHEN voucher.Nature = account.Nature THEN 1 ELSE -1 END) * (Amount - IFNULL((SELECT SUM(Amount) FROM voucher as temp JOIN vouchersummary ON vouchersummary.TransactionNo = temp.TransactionNo WHERE temp.ReferenceID = voucher.TransactionID AND DATE(TransactionDate) <= DATE('" + sqlDateFormat.format(transactionDateField.getDate()) + "')), 0)) ELSE 0 END 'Current' ");
        // A line dated 45 days before the as-of date with Terms 30 is 15 days overdue. Its signed
        // balance lands here and 0 goes to the other buckets.
        sb.append("         ,CASE WHEN DATEDIFF(DATE('" + sqlDateFormat.format(transactionDateField.getDate()) + "'), date_add(TransactionDate, INTERVAL vouchersummary.Terms DAY)) BETWEEN 1 AND 30 THEN (CASE WHEN voucher.Nature = account.Nature THEN 1 ELSE -1 END) * (Amount - IFNULL((SELECT SUM(Amount) FROM voucher as temp JOIN vouchersummary ON vouchersummary.TransactionNo = temp.TransactionNo WHERE temp.ReferenceID = voucher.TransactionID AND DATE(TransactionDate) <= DATE('" + sqlDateFormat.format(transactionDateField.getDate()) + "')), 0)) ELSE 0 END '1 - 30' ");
        // The same sign and balance expression as the Current bucket, kept only when the line is
        // 31 to 60 days past due.
        sb.append("         ,CASE WHEN DATEDIFF(DATE('" + sqlDateFormat.format(transactionDateField.getDate()) + "'), date_add(TransactionDate, INTERVAL vouchersummary.Terms DAY)) BETWEEN 31 AND 60 THEN (CASE WHEN voucher.Nature = account.Nature THEN 1 ELSE -1 END) * (Amount - IFNULL((SELECT SUM(Amount) FROM voucher as temp JOIN vouchersummary ON vouchersummary.TransactionNo = temp.TransactionNo WHERE temp.ReferenceID = voucher.TransactionID AND DATE(TransactionDate) <= DATE('" + sqlDateFormat.format(transactionDateField.getDate()) + "')), 0)) ELSE 0 END '31 - 60' ");
        // Anything more than 60 days past the due date lands here. The four ranges cover every
        // whole-day difference, so exactly one bucket holds the balance.
        sb.append("        ,CASE WHEN DATEDIFF(DATE('" + sqlDateFormat.format(transactionDateField.getDate()) + "'), date_add(TransactionDate, INTERVAL vouchersummary.Terms DAY)) > 60 THEN (CASE WHEN voucher.Nature = account.Nature THEN 1 ELSE -1 END) * (Amount - IFNULL((SELECT SUM(Amount) FROM voucher as temp JOIN vouchersummary ON vouchersummary.TransactionNo = temp.TransactionNo WHERE temp.ReferenceID = voucher.TransactionID AND DATE(TransactionDate) <= DATE('" + sqlDateFormat.format(transactionDateField.getDate()) + "')), 0)) ELSE 0 END '> 60' ");
        // Each voucher line is joined to its summary (date, terms, document number,
        // representative), its subsidiary and its account. Inner joins drop lines lacking any of
        // these.
        sb.append("     FROM voucher ");
        sb.append("     JOIN vouchersummary ");
        sb.append("       ON vouchersummary.TransactionNo = voucher.TransactionNo ");
        sb.append("     JOIN subsidiary ");
        sb.append("       ON subsidiary.SubsidiaryID = voucher.SubsidiaryID ");
        sb.append("     JOIN account ");
        sb.append("       ON account.AccountID = voucher.AccountID ");
        // Joined with no condition. Nothing from setting is selected here.
        sb.append("     JOIN setting ");
        sb.append("       ON 1 = 1 ");
        // The always-true start lets each optional filter below begin with AND.
        sb.append("    WHERE 1 = 1 ");
        // Keeps lines that settle nothing (ReferenceID null), and settling lines whose referenced
        // transaction is dated after the as-of date.
        sb.append("      AND (voucher.ReferenceID is null OR (SELECT TransactionDate FROM vouchersummary JOIN voucher temp ON temp.TransactionNo = vouchersummary.TransactionNo WHERE TransactionID = voucher.ReferenceID) > '" + sqlDateFormat.format(transactionDateField.getDate()) + "') ");

        // The account filter is added only when a lookup entity is chosen. The numeric ID is
        // appended directly.
        if (accountField.getEntity() != null) {
            sb.append("  AND voucher.AccountID = ").append(((Account)accountField.getEntity()).getAccountID()).append(" ");
        }

        if (transactionDateField.getDate() != null) {
            // DATE() drops the time part, so entries at any time on the as-of day are still
            // included.
            sb.append("  AND Date(TransactionDate) <= '").append(sqlDateFormat.format(transactionDateField.getDate())).append("' ");
        }

        if (subsidiaryField.getEntity() != null) {
            sb.append("  AND subsidiary.SubsidiaryID = ").append(((Subsidiary)subsidiaryField.getEntity()).getSubsidiaryID()).append(" ");
        }

        // With the box checked, only lines whose summary has posted = 1 remain.
        if (postedCheckBox.isSelected()) {
            sb.append("  AND vouchersummary.posted = 1  ");
        }

        // These four CASE terms measure days from TransactionDate without adding Terms. Their
        // ranges still cover every difference, so their sum is the full signed open balance. The
        // row is kept only if that sum is at least 0.01, so a balance of -250 or 0.004 is dropped.
        if (includeNegativeCheckBox.isSelected() == false) {
             sb.append("  AND (((CASE WHEN DATEDIFF(DATE('" + sqlDateFormat.format(transactionDateField.getDate()) + "'), TransactionDate) <= 0 THEN (CASE WHEN voucher.Nature = account.Nature THEN 1 ELSE -1 END) * (Amount - IFNULL((SELECT SUM(Amount) FROM voucher as temp JOIN vouchersummary ON vouchersummary.TransactionNo = temp.TransactionNo WHERE temp.ReferenceID = voucher.TransactionID AND DATE(TransactionDate) <= DATE('" + sqlDateFormat.format(transactionDateField.getDate()) + "')), 0)) ELSE 0 END )  ");
             sb.append("  +(CASE WHEN DATEDIFF(DATE('" + sqlDateFormat.format(transactionDateField.getDate()) + "'), TransactionDate) BETWEEN 1 AND 30 THEN (CASE WHEN voucher.Nature = account.Nature THEN 1 ELSE -1 END) * (Amount - IFNULL((SELECT SUM(Amount) FROM voucher as temp JOIN vouchersummary ON vouchersummary.TransactionNo = temp.TransactionNo WHERE temp.ReferenceID = voucher.TransactionID AND DATE(TransactionDate) <= DATE('" + sqlDateFormat.format(transactionDateField.getDate()) + "')), 0)) ELSE 0 END)  ");
             sb.append("  +(CASE WHEN DATEDIFF(DATE('" + sqlDateFormat.format(transactionDateField.getDate()) + "'), TransactionDate) BETWEEN 31 AND 60 THEN (CASE WHEN voucher.Nature = account.Nature THEN 1 ELSE -1 END) * (Amount - IFNULL((SELECT SUM(Amount) FROM voucher as temp JOIN vouchersummary ON vouchersummary.TransactionNo = temp.TransactionNo WHERE temp.ReferenceID = voucher.TransactionID AND DATE(TransactionDate) <= DATE('" + sqlDateFormat.format(transactionDateField.getDate()) + "')), 0)) ELSE 0 END)  ");
             sb.append("  +(CASE WHEN DATEDIFF(DATE('" + sqlDateFormat.format(transactionDateField.getDate()) + "'), TransactionDate) > 60 THEN (CASE WHEN voucher.Nature = account.Nature THEN 1 ELSE -1 END) * (Amount - IFNULL((SELECT SUM(Amount) FROM voucher as temp JOIN vouchersummary ON vouchersummary.TransactionNo = temp.TransactionNo WHERE temp.ReferenceID = voucher.TransactionID AND DATE(TransactionDate) <= DATE('" + sqlDateFormat.format(transactionDateField.getDate()) + "')), 0)) ELSE 0 END)) >= 0.01 ) ");
        } else {

            // With negatives included, the same sum is tested on both sides. Rows are kept at 0.01
            // or more or at -0.01 or less, so -250 stays and only near-zero balances such as 0.004
            // are dropped.
            sb.append("  AND ((((CASE WHEN DATEDIFF(DATE('" + sqlDateFormat.format(transactionDateField.getDate()) + "'), TransactionDate) <= 0 THEN (CASE WHEN voucher.Nature = account.Nature THEN 1 ELSE -1 END) * (Amount - IFNULL((SELECT SUM(Amount) FROM voucher as temp JOIN vouchersummary ON vouchersummary.TransactionNo = temp.TransactionNo WHERE temp.ReferenceID = voucher.TransactionID AND DATE(TransactionDate) <= DATE('" + sqlDateFormat.format(transactionDateField.getDate()) + "')), 0)) ELSE 0 END )  ");
            sb.append("  +(CASE WHEN DATEDIFF(DATE('" + sqlDateFormat.format(transactionDateField.getDate()) + "'), TransactionDate) BETWEEN 1 AND 30 THEN (CASE WHEN voucher.Nature = account.Nature THEN 1 ELSE -1 END) * (Amount - IFNULL((SELECT SUM(Amount) FROM voucher as temp JOIN vouchersummary ON vouchersummary.TransactionNo = temp.TransactionNo WHERE temp.ReferenceID = voucher.TransactionID AND DATE(TransactionDate) <= DATE('" + sqlDateFormat.format(transactionDateField.getDate()) + "')), 0)) ELSE 0 END)  ");
            sb.append("  +(CASE WHEN DATEDIFF(DATE('" + sqlDateFormat.format(transactionDateField.getDate()) + "'), TransactionDate) BETWEEN 31 AND 60 THEN (CASE WHEN voucher.Nature = account.Nature THEN 1 ELSE -1 END) * (Amount - IFNULL((SELECT SUM(Amount) FROM voucher as temp JOIN vouchersummary ON vouchersummary.TransactionNo = temp.TransactionNo WHERE temp.ReferenceID = voucher.TransactionID AND DATE(TransactionDate) <= DATE('" + sqlDateFormat.format(transactionDateField.getDate()) + "')), 0)) ELSE 0 END)  ");
            sb.append("  +(CASE WHEN DATEDIFF(DATE('" + sqlDateFormat.format(transactionDateField.getDate()) + "'), TransactionDate) > 60 THEN (CASE WHEN voucher.Nature = account.Nature THEN 1 ELSE -1 END) * (Amount - IFNULL((SELECT SUM(Amount) FROM voucher as temp JOIN vouchersummary ON vouchersummary.TransactionNo = temp.TransactionNo WHERE temp.ReferenceID = voucher.TransactionID AND DATE(TransactionDate) <= DATE('" + sqlDateFormat.format(transactionDateField.getDate()) + "')), 0)) ELSE 0 END)) >= 0.01 ) OR ");
            sb.append("  (((CASE WHEN DATEDIFF(DATE('" + sqlDateFormat.format(transactionDateField.getDate()) + "'), TransactionDate) <= 0 THEN (CASE WHEN voucher.Nature = account.Nature THEN 1 ELSE -1 END) * (Amount - IFNULL((SELECT SUM(Amount) FROM voucher as temp JOIN vouchersummary ON vouchersummary.TransactionNo = temp.TransactionNo WHERE temp.ReferenceID = voucher.TransactionID AND DATE(TransactionDate) <= DATE('" + sqlDateFormat.format(transactionDateField.getDate()) + "')), 0)) ELSE 0 END )  ");
            sb.append("  +(CASE WHEN DATEDIFF(DATE('" + sqlDateFormat.format(transactionDateField.getDate()) + "'), TransactionDate) BETWEEN 1 AND 30 THEN (CASE WHEN voucher.Nature = account.Nature THEN 1 ELSE -1 END) * (Amount - IFNULL((SELECT SUM(Amount) FROM voucher as temp JOIN vouchersummary ON vouchersummary.TransactionNo = temp.TransactionNo WHERE temp.ReferenceID = voucher.TransactionID AND DATE(TransactionDate) <= DATE('" + sqlDateFormat.format(transactionDateField.getDate()) + "')), 0)) ELSE 0 END)  ");
            sb.append("  +(CASE WHEN DATEDIFF(DATE('" + sqlDateFormat.format(transactionDateField.getDate()) + "'), TransactionDate) BETWEEN 31 AND 60 THEN (CASE WHEN voucher.Nature = account.Nature THEN 1 ELSE -1 END) * (Amount - IFNULL((SELECT SUM(Amount) FROM voucher as temp JOIN vouchersummary ON vouchersummary.TransactionNo = temp.TransactionNo WHERE temp.ReferenceID = voucher.TransactionID AND DATE(TransactionDate) <= DATE('" + sqlDateFormat.format(transactionDateField.getDate()) + "')), 0)) ELSE 0 END)  ");
            sb.append("  +(CASE WHEN DATEDIFF(DATE('" + sqlDateFormat.format(transactionDateField.getDate()) + "'), TransactionDate) > 60 THEN (CASE WHEN voucher.Nature = account.Nature THEN 1 ELSE -1 END) * (Amount - IFNULL((SELECT SUM(Amount) FROM voucher as temp JOIN vouchersummary ON vouchersummary.TransactionNo = temp.TransactionNo WHERE temp.ReferenceID = voucher.TransactionID AND DATE(TransactionDate) <= DATE('" + sqlDateFormat.format(transactionDateField.getDate()) + "')), 0)) ELSE 0 END)) <= -0.01 )) ");
        }

        // escape backslashes and quotes so the search text stays inside the SQL literals
        String search = searchField.getText().replace("\\", "\\\\").replace("'", "''");
        // Each term is wrapped in % wildcards, so text anywhere in the document number, system
        // number, explanation or subsidiary name matches. An empty search gives '%%', which
        // matches any non-null value.
        sb.append("       AND (vouchersummary.DocumentNo LIKE '%").append(search).append("%' OR vouchersummary.TransactionNo LIKE '%").append(search).append("%' OR voucher.Explanation LIKE '%").append(search).append("%' ");
        // FORMAT(Amount, 2) adds thousands separators, and both sides have commas stripped. An
        // amount of 1500 becomes 1500.00, so typing 1,500 or 1500 matches it.
        sb.append("        OR SubsidiaryName LIKE '%").append(search).append("%' OR REPLACE(FORMAT(voucher.Amount, 2), ',', '') LIKE '%").append(search.replace(",", "")).append("%' )");
        // Ordinal 2 is CustomerName and 3 is Representative. Rows group by customer, then terms,
        // then representative.
        sb.append(" ORDER BY 2, vouchersummary.Terms, 3 ");

        System.out.println(sb.toString());
        // Replaces the table contents with the new result set.
        resultTable.loadResultSet(getResultSet(sb.toString()));
        // Renderers are set after each load. Before the first load the table has no columns, so
        // these indexes would not exist. Column 3 is the date, and 8 to 13 are the invoice,
        // balance and four bucket amounts.
        resultTable.getColumnModel().getColumn(3).setCellRenderer(dateRenderer);
        resultTable.getColumnModel().getColumn(8).setCellRenderer(amountRenderer);
        resultTable.getColumnModel().getColumn(9).setCellRenderer(amountRenderer);
        resultTable.getColumnModel().getColumn(10).setCellRenderer(amountRenderer);
        resultTable.getColumnModel().getColumn(11).setCellRenderer(amountRenderer);
        resultTable.getColumnModel().getColumn(12).setCellRenderer(amountRenderer);
        resultTable.getColumnModel().getColumn(13).setCellRenderer(amountRenderer);
    }

    /**
     * Reruns the query with the current field values before the base class applies its own
     * filtering to the freshly loaded rows.
     */
    @Override
    protected void performFilter(ActionEvent evt) {
        loadData();
        super.performFilter(evt);
    }

}
