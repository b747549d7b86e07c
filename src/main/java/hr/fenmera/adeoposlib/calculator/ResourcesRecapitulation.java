/*
 * Groups receipt items into rows, one per resource, in a single pass. A set of the given users'
 * integration ids filters the receipts. A LinkedHashMap keyed by resource id or name keeps the
 * order in which resources first appear. Each item adds to its own row and to the grand total. The
 * row list is fixed at construction, and only getTotal rounds.
 */
package hr.fenmera.adeoposlib.calculator;

import hr.fenmera.adeoposlib.dao.generated.PosUser;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;
import hr.fenmera.adeoposlib.util.NumberUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Item sales of the given receipts, one row per resource (items without a resource by name), in
 * the order first sold; only receipts issued by one of the given users count. Quantities and item
 * totals are summed as they stand, so cancellations with negative quantities take sales back.
 */
public class ResourcesRecapitulation {

    private final List<ResourceRecapDataHoder> resourceRecapDataHoderList;
    private double total;

    public ResourcesRecapitulation(List<Receipt> receipts, List<PosUser> posUsers) {
        // Receipts are matched to users by integration id, so user objects loaded separately still
        // match.
        Set<String> userIds = new HashSet<>();
        for (PosUser posUser : posUsers) {
            userIds.add(posUser.getIntegrationId());
        }

        Map<String, ResourceRecapDataHoder> holders = new LinkedHashMap<>();
        for (Receipt receipt : receipts) {
            // A receipt with no user is skipped, and so is one whose user is not in the list. An
            // empty user list therefore gives no rows and a zero total.
            if (receipt.getPosUser() == null || !userIds.contains(receipt.getPosUser().getIntegrationId())) {
                continue;
            }
            for (ReceiptItem item : receipt.getReceiptItemList()) {
                // The prefixes keep ids and names apart: resource id 5 gives "id:5" and a name "5"
                // gives "name:5". Items without an id share a row when their names are equal.
                String key = item.getResourceId() != null ? "id:" + item.getResourceId() : "name:" + item.getResourceName();
                ResourceRecapDataHoder holder = holders.get(key);
                if (holder == null) {
                    holder = new ResourceRecapDataHoder(item.getResourceName());
                    holders.put(key, holder);
                }
                holder.add(item.getQty(), item.getTotal());
                total += item.getTotal();
            }
        }
        this.resourceRecapDataHoderList = new ArrayList<>(holders.values());
    }

    public List<ResourceRecapDataHoder> getResourceRecapDataHoderList() {
        return resourceRecapDataHoderList;
    }

    public double getTotal() {
        return NumberUtil.round2(total);
    }
}
