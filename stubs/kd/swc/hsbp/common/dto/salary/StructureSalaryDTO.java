/*
 * Stand-in of the outside salary helper: a slip's structured data, its summary items (the issued
 * amount), its detail items and the cards it is paid out to.
 */
package kd.swc.hsbp.common.dto.salary;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class StructureSalaryDTO {
    public List<Item> summaryItems = new ArrayList<>();
    public List<Item> detailItems = new ArrayList<>();
    public List<PayCard> payCards = new ArrayList<>();

    public static class Item {
        public String name;
        public BigDecimal value;
    }

    public static class PayCard {
        public String id;
        public String bank;
        public String cardNo;
        public BigDecimal amount;
    }
}
