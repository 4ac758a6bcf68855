/*
 * JPA mapping for rows of the subsidiary table that exposes only the ID; toString returns the
 * name, which is what combo boxes holding these rows display.
 */
package entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "subsidiary")
public class Subsidiary {

    @Id
    @Column(name = "SubsidiaryID")
    private Integer subsidiaryID;

    @Column(name = "SubsidiaryName")
    private String subsidiaryName;

    public Integer getSubsidiaryID() {
        return subsidiaryID;
    }

    @Override
    public String toString() {
        return subsidiaryName;
    }
}
