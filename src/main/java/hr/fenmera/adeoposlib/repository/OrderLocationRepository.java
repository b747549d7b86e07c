/*
 * Reads OrderLocation rows: one by primary key, or all of them sorted by their Order column.
 */
package hr.fenmera.adeoposlib.repository;

import hr.fenmera.adeoposlib.dao.generated.DaoSession;
import hr.fenmera.adeoposlib.dao.generated.OrderLocation;
import hr.fenmera.adeoposlib.dao.generated.OrderLocationDao;

import java.util.List;

public class OrderLocationRepository implements IOrderLocationRepository {

    private final DaoSession daoSession;

    public OrderLocationRepository(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /**
     * A null id (a receipt without a table) gives null.
     */
    @Override
    public OrderLocation find(Long id) {
        // load also returns null for an id that has no row.
        return daoSession.getOrderLocationDao().load(id);
    }

    @Override
    public List<OrderLocation> getAllOrderLocations() {
        // Ascending by Order, so the lowest value comes first; rows with equal values have no set
        // order.
        return daoSession.getOrderLocationDao().queryBuilder()
                .orderAsc(OrderLocationDao.Properties.Order).list();
    }
}
