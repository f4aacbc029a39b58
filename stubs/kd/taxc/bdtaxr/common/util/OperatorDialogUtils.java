// Stand-in for the shared tax library: writes an operation log row (bos_operationlog) to the store.
package kd.taxc.bdtaxr.common.util;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;

public class OperatorDialogUtils {

    public static void operateDialog(String templateTypeId, String entity, String operateName, String description) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("bos_operationlog");
        log.set("user", RequestContext.get().getCurrUserId());
        log.set("templatetype", templateTypeId);
        log.set("entity", entity);
        log.set("opname", operateName);
        log.set("opdescription", description);
        SaveServiceHelper.save(new DynamicObject[]{log});
        System.out.println("  [log] " + log);
    }
}
