// Stand-in for the shared tax library: the current user's permitted orgs, from perm_userorg rows (user, entity, permitem, org, allorg).
package kd.taxc.bdtaxr.common.tctb.common.util;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionUtils {

    public static HasPermOrgResult getAllPermOrgs(String appId, String entity, String permItem) {
        QFilter[] filters = {new QFilter("user", "=", RequestContext.get().getCurrUserId()),
                new QFilter("entity", "=", entity), new QFilter("permitem", "=", permItem)};
        List<DynamicObject> rows = QueryServiceHelper.query("perm_userorg", "org,allorg", filters);
        boolean allOrg = rows.stream().anyMatch(row -> Boolean.TRUE.equals(row.get("allorg")));
        return new HasPermOrgResult(allOrg, rows.stream().map(row -> row.getLong("org")).collect(Collectors.toList()));
    }
}
