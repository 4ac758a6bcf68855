/*
 * Lazily builds one shared JPA EntityManager for the "accounting" persistence unit; synchronized
 * so concurrent first calls create just one.
 */
package common;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;

public class Variables {

    private static EntityManager entityManager;

    public static synchronized EntityManager getEntityManager() {
        if (entityManager == null) {
            entityManager = Persistence.createEntityManagerFactory("accounting").createEntityManager();
        }
        return entityManager;
    }
}
