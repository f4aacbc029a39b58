// Stand-in for the shared tax library: reads shared provision plans (tctb_provision_shareplan: orgentity.org, ruleentity.rule) from the store.
package kd.taxc.bdtaxr.common.helper.tctb.provision;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class ProvisionSharePlanDataServiceHelper {

    /** The shared plans that hold any of the orgs. */
    public static TaxResult<List<DynamicObject>> queryProvisionSharePlanByOrgIds(List<Long> orgIds) {
        List<DynamicObject> plans = BusinessDataServiceHelper.rows("tctb_provision_shareplan").values().stream()
                .filter(plan -> plan.getDynamicObjectCollection("orgentity").stream()
                        .anyMatch(row -> orgIds.contains(row.getLong("org.id"))))
                .collect(Collectors.toList());
        return new TaxResult<>(true, plans);
    }
}
