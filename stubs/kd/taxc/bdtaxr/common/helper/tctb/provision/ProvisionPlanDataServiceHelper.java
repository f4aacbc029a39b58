// Stand-in for the shared tax library: reads provision plans (tctb_provision_plan: taxsystem, taxtype, taxarea, cycle) from the store.
package kd.taxc.bdtaxr.common.helper.tctb.provision;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class ProvisionPlanDataServiceHelper {

    public static TaxResult<List<DynamicObject>> queryProvisionPlan(Long taxationsysId, Long categoryId, Long taxareaId) {
        QFilter[] filters = {new QFilter("taxsystem", "=", taxationsysId), new QFilter("taxtype", "=", categoryId),
                new QFilter("taxarea", "=", taxareaId)};
        return new TaxResult<>(true, Arrays.asList(BusinessDataServiceHelper.load("tctb_provision_plan", "cycle", filters)));
    }

    public static TaxResult<DynamicObject> queryOneProvisionPlan(Long taxationsysId, Long categoryId, Long taxareaId) {
        List<DynamicObject> plans = queryProvisionPlan(taxationsysId, categoryId, taxareaId).getData();
        return new TaxResult<>(true, plans.isEmpty() ? null : plans.get(0));
    }
}
