package kd.taxc.gtcp.business.taxorg;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Reads the overseas tax registrations (gtcp_hws_taxregister) of tax organisations.
 */
public class GtcpTaxOrgCommonBusiness {

    /** 税款属期从小到大 */
    private static final List<String> TAX_LIMITS = Arrays.asList("month", "season", "halfyear", "year");

    /**
     * 查询最小的税款属期：月 > 季 > 半年 > 年
     * @param orgId 组织Id
     * @param taxationsysId 税制Id
     * @param categoryId 税种Id
     * @param taxareaId 地区Id
     * @return "" when an id is missing or no registration matches
     */
    public static String queryMinHwsTaxlimitByOrgId(Long orgId, Long taxationsysId, Long categoryId, Long taxareaId) {
        if (ObjectUtils.isEmpty(orgId) || ObjectUtils.isEmpty(taxationsysId)
                || ObjectUtils.isEmpty(categoryId) || ObjectUtils.isEmpty(taxareaId)) return "";

        QFilter[] filters = {new QFilter("org", "=", orgId), new QFilter("taxationsys", "=", taxationsysId),
                new QFilter("taxcategory", "=", categoryId), new QFilter("taxarea", "=", taxareaId)};
        List<String> taxLimits = QueryServiceHelper.query("gtcp_hws_taxregister", "taxlimit", filters).stream()
                .map(row -> row.getString("taxlimit")).collect(Collectors.toList());
        return TAX_LIMITS.stream().filter(taxLimits::contains).findFirst().orElse("");
    }
}
