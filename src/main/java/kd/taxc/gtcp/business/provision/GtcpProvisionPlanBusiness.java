/*
 * Reads provision-plan cycles (month, season, year) for a tax system, tax type and tax area,
 * either directly from provision plans or through the share plans an org belongs to.
 * querySharePlanByOrgIds groups matching share-plan rules under a hyphen-joined key that ends in
 * the cycle and records which requested orgs each key covers. queryAllJtPlanBySharePlan pulls one
 * org's cycles out of those keys, and queryMinProvisionPlan picks the shortest of them.
 */
package kd.taxc.gtcp.business.provision;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.tctb.provision.ProvisionPlanDataServiceHelper;
import kd.taxc.bdtaxr.common.helper.tctb.provision.ProvisionSharePlanDataServiceHelper;

import org.apache.commons.lang3.ObjectUtils;

public class GtcpProvisionPlanBusiness {

    /**
     * 查询计提方案
     * @param taxationsysId 税制id
     * @param categoryId 税种id
     * @param taxareaId 地区id
     * @return
     */
    public static String queryOneProvisionPlan(Long taxationsysId, Long categoryId, Long taxareaId) {

        TaxResult<DynamicObject> taxResult = ProvisionPlanDataServiceHelper.queryOneProvisionPlan(taxationsysId, categoryId, taxareaId);
        // The cycle is returned only when the call succeeded and produced a plan; any failure or
        // empty result yields null, so callers must handle null.
        if (ObjectUtils.isNotEmpty(taxResult) && taxResult.isSuccess() && ObjectUtils.isNotEmpty(taxResult.getData()))
            return taxResult.getData().getString("cycle");

        return null;
    }



    /**
     * 查询计提方案
     * @param taxationsysId 税制id
     * @param categoryId 税种id
     * @param taxareaId 地区id
     * @return
     */
    public static List<String> queryProvisionPlanList(Long taxationsysId, Long categoryId, Long taxareaId) {
        // 3个计提方案
        List<String> planList = new ArrayList<>(3);

        TaxResult<List<DynamicObject>> listTaxResult = ProvisionPlanDataServiceHelper.queryProvisionPlan(taxationsysId, categoryId, taxareaId);

        // A failed or empty query leaves the list empty rather than null; otherwise one cycle per
        // plan is added in returned order, duplicates kept.
        if (ObjectUtils.isNotEmpty(listTaxResult) && listTaxResult.isSuccess() && ObjectUtils.isNotEmpty(listTaxResult.getData())) {
            List<DynamicObject> dynamicObjects = listTaxResult.getData();
            dynamicObjects.stream().forEach(dynamicObject -> planList.add(dynamicObject.getString("cycle")));
        }

        return planList;
    }

    /**
     * 查询最小的计提方案：月 > 季 > 年
     * @param orgId
     * @param taxationsysId  税制Id
     * @param categoryId    税种Id
     * @param taxareaId    地区Id
     */
    public static String queryMinProvisionPlan(Long orgId, Long taxationsysId, Long categoryId, Long taxareaId) {
        // A missing id gives the empty string, the same result as having no plan at all.
        if (ObjectUtils.isEmpty(orgId) || ObjectUtils.isEmpty(taxationsysId)
                || ObjectUtils.isEmpty(categoryId) || ObjectUtils.isEmpty(taxareaId)) return "";

        // 获取机构对应包含的 计提方案
        List<String> planList = queryAllJtPlanBySharePlan(orgId, taxationsysId, categoryId, taxareaId);

        // Checks run from shortest to longest cycle, so ["year", "month"] yields month; a list
        // holding none of the three cycles falls through to the empty string.
        if (ObjectUtils.isNotEmpty(planList)) {
            // 最小的计提方案
            if (planList.contains("month")) return "month";
            if (planList.contains("season")) return "season";
            if (planList.contains("year")) return "year";
        }

        return "";
    }

    /**
     * 查询 计提共享方案
     * @param orgList 组织Id列表
     * @param taxationsysId 税制Id
     * @param categoryId 税种Id
     * @param taxareaId   地区Id
     * @return 结果数据
     *      {"税制Id-地区Id-税种Id-周期": {组织Id}}
     */
    public static Map<String, Set<Long>> querySharePlanByOrgIds(List<Long> orgList, Long taxationsysId, Long categoryId, Long taxareaId) {
        // Keys are "taxsystem-taxarea-taxtype-cycle" and values are the requested orgs the
        // matching rules apply to.
        Map<String, Set<Long>> planMap = new HashMap<>(12);

        // Any missing argument returns the empty map without querying.
        if (ObjectUtils.isEmpty(orgList) || ObjectUtils.isEmpty(taxationsysId)
                || ObjectUtils.isEmpty(categoryId) || ObjectUtils.isEmpty(taxareaId)) return planMap;

        // 获取机构对应的所有共享计提方案
        List<DynamicObject> sharePlans= ProvisionSharePlanDataServiceHelper.queryProvisionSharePlanByOrgIds(orgList).getData();

        for (DynamicObject sharePlan : sharePlans) {
            // 获取当前共享计提方案的组织
            DynamicObjectCollection orgentity = sharePlan.getDynamicObjectCollection("orgentity");
            // Only orgs that were asked for are recorded: a share plan covering orgs 1, 2 and 3,
            // queried with [2], contributes just {2}.
            List<Long> orgs = new ArrayList<>(8);
            for (DynamicObject org : orgentity) {
                if (orgList.contains(org.getDynamicObject("org").getLong("id"))) orgs.add(org.getDynamicObject("org").getLong("id"));
            }

            // 遍历共享计提方案的计提规则
            DynamicObjectCollection ruleentity = sharePlan.getDynamicObjectCollection("ruleentity");
            for (DynamicObject rule : ruleentity) {
                DynamicObject plan = rule.getDynamicObject("rule");
                String taxsystem = plan.getString("taxsystem.id");
                String taxarea = plan.getString("taxarea.id");
                String taxtype = plan.getString("taxtype.id");

                // 判断税制税种地区相同
                if (taxationsysId.toString().equalsIgnoreCase(taxsystem) && taxareaId.toString().equalsIgnoreCase(taxarea) && categoryId.toString().equalsIgnoreCase(taxtype)) {
                    String cycle = plan.getString("cycle");
                    // The first three parts always equal the inputs, so keys differ only by cycle,
                    // for example 10-20-30-month.
                    String planMapKey = String.format("%s-%s-%s-%s", taxsystem, taxarea, taxtype, cycle);
                    // Share plans with the same cycle merge their orgs into one set; the set can
                    // stay empty if none of a plan's orgs were requested.
                    Set<Long> planOrgs = planMap.computeIfAbsent(planMapKey, key -> new HashSet<>());
                    planOrgs.addAll(orgs);
                }
            }
        }

        return planMap;
    }

    /**
     * 查询 机构对应的所有计提计划
     * @param orgId  组织Id
     * @param taxationsysId 税制Id
     * @param categoryId 税种id
     * @param taxareaId     地区Id
     * @return
     */
    public static List<String> queryAllJtPlanBySharePlan(Long orgId, Long taxationsysId, Long categoryId, Long taxareaId) {
        List<String> jtPlanList = new ArrayList<>(3);

        if (ObjectUtils.isEmpty(orgId) || ObjectUtils.isEmpty(taxationsysId)
                || ObjectUtils.isEmpty(categoryId) || ObjectUtils.isEmpty(taxareaId)) return jtPlanList;

        // The map is built for this single org, so each set holds at most orgId itself.
        Map<String, Set<Long>> planByOrgIds = querySharePlanByOrgIds(Collections.singletonList(orgId), taxationsysId, categoryId, taxareaId);

        for (Map.Entry<String, Set<Long>> entry : planByOrgIds.entrySet()) {
            Set<Long> longSet = entry.getValue();
            // Index 3 of the split key is the cycle, so 10-20-30-season gives season; each cycle
            // appears at most once because keys differ only by cycle.
            if (longSet.contains(orgId)) jtPlanList.add(entry.getKey().split("-")[3]);
        }

        return jtPlanList;
    }


}
