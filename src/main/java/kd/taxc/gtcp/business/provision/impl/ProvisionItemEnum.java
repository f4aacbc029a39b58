/*
 * Ties each provision item number to the report item keys its amount is read from, and reads from
 * a draft the values a provision bill needs: the entrusted accounting org, that org's base
 * currency, the amounts per key and the entry date. Callers find a constant by its number through
 * getEnumByProvisionItem.
 */
package kd.taxc.gtcp.business.provision.impl;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @Description 计提事项：取数的报表项、委托的核算组织及其本位币
 **/
public enum ProvisionItemEnum {
    /**
     * Each item reads one key, and amountentity rows with any other key are ignored for it.
     */
    USA_CIT_FEDERAL("USA_CIT_FEDERAL", "federaltax"),
    USA_CIT_STATE("USA_CIT_STATE", "statetax");

    private final String provisionItem;
    private final List<String> reportItemKeys;

    ProvisionItemEnum(String provisionItem, String... reportItemKeys) {
        this.provisionItem = provisionItem;
        this.reportItemKeys = Arrays.asList(reportItemKeys);
    }

    public static ProvisionItemEnum getEnumByProvisionItem(String provisionItem) {
        // An unknown number gives null.
        return Arrays.stream(values()).filter(item -> item.provisionItem.equals(provisionItem)).findFirst().orElse(null);
    }

    /**
     * 底稿组织委托的核算组织 (gtcp_org_entrust: org, accountorg)
     * @return null when the org entrusts none or several
     */
    public Long getAccountOrg(DynamicObject draft) {
        DynamicObjectCollection rows = QueryServiceHelper.query("gtcp_org_entrust", "accountorg",
                new QFilter[]{new QFilter("org", "=", draft.getLong("org.id"))});
        // No entrust row and several entrust rows both give null, so a caller cannot tell the two
        // cases apart.
        return rows.size() == 1 ? rows.get(0).getLong("accountorg") : null;
    }

    /**
     * 核算组织的本位币 (bos_org: basecurrency)
     * @return -1 when the org has none
     */
    public Long getAccountOrgBasecurrrency(Long accountOrg) {
        DynamicObjectCollection rows = QueryServiceHelper.query("bos_org", "basecurrency",
                new QFilter[]{new QFilter("id", "=", accountOrg)});
        long basecurrency = rows.isEmpty() ? 0L : rows.get(0).getLong("basecurrency");
        // A missing org row and a stored 0 are both turned into -1. Example: an accounting org
        // saved without basecurrency reads 0, so -1 is returned.
        return basecurrency == 0L ? -1L : basecurrency;
    }

    public List<String> getReportItemKeys(DynamicObject draft) {
        // The draft is not consulted, because the keys are fixed per constant.
        return reportItemKeys;
    }

    /**
     * 底稿金额 (amountentity: itemkey, amount)
     * @return report item key -> {report item key: amount, "taxAreaGroupId": the draft's tax area group}
     */
    public Map<String, Map<String, Object>> getTotal(DynamicObject draft) {
        Map<String, Map<String, Object>> totals = new HashMap<>(4);
        for (DynamicObject row : draft.getDynamicObjectCollection("amountentity")) {
            String key = row.getString("itemkey");
            // Rows with a null amount are skipped. Example: a draft whose only row is
            // federaltax=100 gives USA_CIT_FEDERAL the map {federaltax: {federaltax: 100,
            // taxAreaGroupId: the draft's group id}} and gives USA_CIT_STATE an empty map.
            if (reportItemKeys.contains(key) && row.get("amount") != null) {
                Map<String, Object> total = new HashMap<>(4);
                total.put(key, row.get("amount"));
                total.put("taxAreaGroupId", draft.get("taxareagroup.id"));
                // A later row with the same key replaces the earlier entry; the two amounts are
                // not added together.
                totals.put(key, total);
            }
        }
        return totals;
    }

    /** 入账日期：税款所属期止 */
    public Date getEntryDate(DynamicObject draft) {
        return draft.getDate("skssqz");
    }
}
