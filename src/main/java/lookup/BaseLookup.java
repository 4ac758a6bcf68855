package lookup;

import common.Variables;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/** Picks one row of its type from the database, shown by name, or none (the empty first choice). */
public class BaseLookup extends JComboBox<Object> {

    public enum LookupType {
        Account("SELECT a FROM Account a ORDER BY a.accountName"),
        Subsidiary("SELECT s FROM Subsidiary s ORDER BY s.subsidiaryName");

        private final String query;

        LookupType(String query) {
            this.query = query;
        }
    }

    public void setLookupType(LookupType lookupType) {
        List<Object> items = new ArrayList<Object>();
        items.add(null);
        items.addAll(Variables.getEntityManager().createQuery(lookupType.query).getResultList());
        setModel(new DefaultComboBoxModel<Object>(items.toArray()));
    }

    /** The picked row, or null when none is picked. */
    public Object getEntity() {
        return getSelectedItem();
    }
}
