/*
 * JPA mapping for rows of the account table that exposes only the ID; toString returns the name,
 * which is what combo boxes holding these rows display.
 */
package entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "account")
public class Account {

    @Id
    @Column(name = "AccountID")
    private Integer accountID;

    @Column(name = "AccountName")
    private String accountName;

    public Integer getAccountID() {
        return accountID;
    }

    @Override
    public String toString() {
        return accountName;
    }
}
