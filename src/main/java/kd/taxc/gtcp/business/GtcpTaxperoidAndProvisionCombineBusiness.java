/*
 * Combines the shortest provision-plan cycle found for an org with its tax-period setting and
 * returns the longer of the two, checking year, then halfyear, then season, and falling back to
 * month. Both lookups must give a value; if either is empty, that empty result is returned
 * unchanged.
 */
package kd.taxc.gtcp.business;

import kd.taxc.gtcp.business.provision.GtcpProvisionPlanBusiness;
import kd.taxc.gtcp.business.taxorg.GtcpTaxOrgCommonBusiness;

import org.apache.commons.lang3.ObjectUtils;

public class GtcpTaxperoidAndProvisionCombineBusiness {

    public static String queryMaxFromProvisionPlanOrTaxperiod(Long orgId, Long taxationsysId, Long categoryId, Long taxareaId) {
        // 优先查询计提方案，没有计提方案则直接返回
        String plan = GtcpProvisionPlanBusiness.queryMinProvisionPlan(orgId, taxationsysId, categoryId, taxareaId);
        if (ObjectUtils.isEmpty(plan)) return plan;

        // 查询税款属期，没有税款属期则直接返回
        String taxPeriod = GtcpTaxOrgCommonBusiness.queryMinHwsTaxlimitByOrgId(orgId, taxationsysId, categoryId, taxareaId);
        if (ObjectUtils.isEmpty(taxPeriod)) return taxPeriod;

        // 以下是有计提方案且有税款属期的情况
        // 1、有一个机构或税费种的计提方案为按年度，则为按年度
        if ("year".equalsIgnoreCase(plan) || "year".equalsIgnoreCase(taxPeriod)) return "year";

        // 2、有一个机构或税费种的计提方案为半年度，则为半年度
        if ("halfyear".equalsIgnoreCase(taxPeriod)) return taxPeriod;

        // 3、有一个机构或税费种的计提方案为按季度，则为按季度
        if ("season".equalsIgnoreCase(plan) || "season".equalsIgnoreCase(taxPeriod)) return "season";

        // 4、多个机构和税费种为按月度，则为按月度
        return "month";
    }
}
