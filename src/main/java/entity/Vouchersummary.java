/*
 * Read-only JPA mapping of the vouchersummary table, with one row per transaction keyed by its
 * transaction number. It carries the document number, date, representative, terms and a posted
 * flag. The class has getters but no setters, so its users only read these rows.
 */
package entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "vouchersummary")
public class Vouchersummary {

    @Id
    @Column(name = "TransactionNo")
    private String transactionNo;

    @Column(name = "DocumentNo")
    private String documentNo;

    /**
     * TemporalType.DATE maps only the calendar day, so a loaded date carries no time of day.
     */
    @Temporal(TemporalType.DATE)
    @Column(name = "TransactionDate")
    private Date transactionDate;

    @Column(name = "Representative")
    private String representative;

    @Column(name = "Terms")
    private Integer terms;

    @Column(name = "Posted")
    private Boolean posted;

    public String getTransactionNo() {
        return transactionNo;
    }

    public String getDocumentNo() {
        return documentNo;
    }

    public Date getTransactionDate() {
        return transactionDate;
    }

    public String getRepresentative() {
        return representative;
    }

    public Integer getTerms() {
        return terms;
    }

    public Boolean getPosted() {
        return posted;
    }
}
