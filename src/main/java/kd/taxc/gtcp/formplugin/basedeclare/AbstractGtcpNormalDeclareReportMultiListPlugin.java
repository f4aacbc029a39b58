/*
 * Base for declare draft list plug-ins. setFilter narrows the list to drafts whose template type
 * number is in the subclass's list and whose purpose equals getDraftPurpose. A click on the bill
 * number loads that draft and opens gtcp_declare_page in a new main tab, passing its id, template
 * type, model number, declare status and any parameters the subclass adds. Subclasses also get two
 * helpers: one reports an operation's error messages, and the other lists the enabled tax orgs the
 * current user may view.
 */
package kd.taxc.gtcp.formplugin.basedeclare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;

/**
 *@Description 申报底稿列表：按模板类型和底稿用途过滤，点击编码打开申报页面
 */
public abstract class AbstractGtcpNormalDeclareReportMultiListPlugin extends AbstractListPlugin {

    private static final String DRAFT_LIST = "gtcp_normal_draft_list";
    private static final String DECLARE_PAGE = "gtcp_declare_page";
    /** 查看权限项 */
    private static final String VIEW_PERM_ITEM = "47150e89000000ac";

    public abstract String getModelNumber();

    protected abstract List<String> getTemplateTypeList();

    public abstract String getDraftPurpose();

    protected abstract void setExtendCustomParams(Map<String, Object> customParams, DynamicObject object);

    @Override
    public void setFilter(SetFilterEvent e) {
        // Both filters are appended to the event's list, so any filters already there stay in
        // force.
        e.getQFilters().add(new QFilter("templatetype.number", "in", getTemplateTypeList()));
        e.getQFilters().add(new QFilter("draftpurpose", "=", getDraftPurpose()));
    }

    /**
     * 点击底稿编码，打开申报页面
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Clicks on any other column do nothing here.
        if (!"billno".equals(args.getFieldName())) return;
        DynamicObject draft = BusinessDataServiceHelper.loadSingleFromCache(args.getPrimaryKeyValue(), DRAFT_LIST);
        String type = draft.getString("templatetype.number");
        Map<String, Object> customParams = new HashMap<>(16);
        customParams.put("id", draft.getString("id"));
        customParams.put("templatetype", type);
        customParams.put("model", getModelNumber());
        // The subclass hook runs after the common parameters are set, so it can overwrite id,
        // templatetype or model.
        setExtendCustomParams(customParams, draft);
        showDeclarePage(type, customParams, draft.getString("declarestatus"), draft);
    }

    protected void showDeclarePage(String type, Map<String, Object> customParams, String declarestatus, DynamicObject object) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(DECLARE_PAGE);
        // The status goes into the same map and replaces any declarestatus that a subclass set.
        customParams.put("declarestatus", declarestatus);
        showParameter.setCustomParams(customParams);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        getView().showForm(showParameter);
    }

    /**
     * Shows the messages of the rows that failed.
     * @return true when some row still succeeded
     */
    protected boolean setCustomCheckInfo(AfterDoOperationEventArgs evt) {
        OperationResult operationResult = evt.getOperationResult();
        getView().showErrorNotification(String.join("\n", operationResult.getErrorMessages()));
        // Example: one success and two failures shows two lines and returns true. The notification
        // is shown even when the message list is empty.
        return !operationResult.getSuccessPkIds().isEmpty();
    }

    /**
     * 当前用户有查看权限的可用税务组织 (bastax_taxorg: org, enable)
     */
    protected List<Long> queryBastaxTaxOrg(IFormView view) {
        // Permission is asked for the view's entity and the VIEW_PERM_ITEM item under the gtcp
        // app.
        HasPermOrgResult permOrgs = PermissionUtils.getAllPermOrgs("gtcp", view.getEntityId(), VIEW_PERM_ITEM);
        List<QFilter> filters = new ArrayList<>(2);
        filters.add(new QFilter("enable", "=", Boolean.TRUE));
        // Only users without all-org permission get the org restriction, so users with it receive
        // every enabled tax org.
        if (!permOrgs.hasAllOrgPerm()) filters.add(new QFilter("org", "in", permOrgs.getHasPermOrgs()));
        return QueryServiceHelper.query("bastax_taxorg", "org", filters.toArray(new QFilter[0])).stream()
                .map(row -> row.getLong("org")).collect(Collectors.toList());
    }
}
