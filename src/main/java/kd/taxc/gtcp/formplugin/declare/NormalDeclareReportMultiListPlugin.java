/*
 * Drives the list of normal declaration drafts (gtcp_normal_draft_list) for the overseas VAT and
 * CIT templates. beforeDoOperation blocks batch use of confirm declare, confirm pay/refund and
 * view pay/refund, and checks org permission on the pay/refund bill before the two pay/refund
 * actions. afterDoOperation then opens a modal dialog for a successful confirm, or the pay/refund
 * list for view. closedCallBack matches the dialog by its form id, which doubles as the callback
 * action id. On "success" it notifies, records the action through OperatorDialogUtils and
 * refreshes the list. The remaining overrides supply model, template, purpose and parameter
 * details to the base declare-list plugin.
 */
package kd.taxc.gtcp.formplugin.declare;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;
import kd.taxc.bdtaxr.common.util.OperatorDialogUtils;
import kd.taxc.bdtaxr.common.utils.string.StringUtil;
import kd.taxc.gtcp.business.taxpayrefund.GtcpTaxPayRefundBussiness;
import kd.taxc.gtcp.formplugin.basedeclare.AbstractGtcpNormalDeclareReportMultiListPlugin;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 *@Description 申报
 */
public class NormalDeclareReportMultiListPlugin extends AbstractGtcpNormalDeclareReportMultiListPlugin {

    /**
     * Serves both as the property path read from loaded drafts and as the key of the org field in
     * the list filter container.
     */
    private static final String ORG_ID = "org.id";
    private static final String CONFIRM_DECLARE = "confirmdeclare";
    private static final String CANCEL_DECLARE = "canceldeclare";
    /**
     * Each dialog constant is used as the form id and as the CloseCallBack action id, which is how
     * closedCallBack tells the two dialogs apart.
     */
    private static final String DIALOG_APPLY_CONFIM = "gtcp_declare_apply_confim";
    private static final String DIALOG_PAYREFUND_CONFIM = "gtcp_declare_payre_confim";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        // These rows are used only for the single-selection check; the row data is later read from
        // the billlistap control.
        ListSelectedRowCollection selectedRows = args.getListSelectedData();

        // 不支持批量操作时，返回提示。
        if (args.getSource() instanceof Donothing){

            // 确认申报。
            if (StringUtil.equalsIgnoreCase(CONFIRM_DECLARE,((Donothing) args.getSource()).getOperateKey())) {
                // An empty or one-row selection passes. For example, three selected rows cancel
                // the operation and show a tip instead.
                if(ObjectUtils.isNotEmpty(selectedRows) && selectedRows.size() > 1) {
                    args.setCancel(true);
                    getView().showTipNotification(ResManager.loadKDString("不支持批量确认申报，请重新选择。", "NormalDeclareReportMultiListPlugin_0",
                            "taxc-gtcp", new Object[0]));
                    return;
                }

                // 缴款确认。
            }else if (StringUtil.equalsIgnoreCase("confirmpayrefund",((Donothing) args.getSource()).getOperateKey())){
                if(ObjectUtils.isNotEmpty(selectedRows) && selectedRows.size() > 1) {
                    args.setCancel(true);
                    getView().showTipNotification(ResManager.loadKDString("不支持批量确认缴/退税，请重新选择。", "NormalDeclareReportMultiListPlugin_1",
                            "taxc-gtcp", new Object[0]));
                    return;
                }

                // 进行缴款信息数据权限判断，没权限返回提示信息。
                BillList billlistap = this.getControl("billlistap");
                // The first selected row is loaded to get its org id for the permission test and
                // its billno for the message.
                ListSelectedRowCollection list = billlistap.getSelectedRows();
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(list.get(0).getPrimaryKeyValue(),
                        "gtcp_normal_draft_list");
                HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs("gtcp", "gtcp_taxpay_refund_bill", "3OWI6VN1OS34");
                // Access is refused unless the user has all-org permission, or the permitted-org
                // list contains this draft's org. The && binds tighter than the ||. Example:
                // permitted orgs {100, 200} with a draft in org 300 cancels the operation; an
                // empty list cancels it too.
                if (!hasPermOrgResult.hasAllOrgPerm()
                        && (ObjectUtils.isEmpty(hasPermOrgResult.getHasPermOrgs())
                        || ObjectUtils.isNotEmpty(hasPermOrgResult.getHasPermOrgs())
                        && !hasPermOrgResult.getHasPermOrgs()
                            .contains(dynamicObject.getLong(ORG_ID)))) {
                    getView().showErrorNotification(String.format(ResManager.loadKDString("编码%1$s,当前用户无'确认缴/退税'的权限，请联系管理员。",
                            "NormalDeclareReportMultiListPlugin_2", "taxc-gtcp",new Object[0]),dynamicObject.getString("billno")));
                    args.setCancel(true);
                    return;
                }

                // 查看缴/退单。
            }else if (StringUtil.equalsIgnoreCase("viewpayrefund",((Donothing) args.getSource()).getOperateKey())){
                if(ObjectUtils.isNotEmpty(selectedRows) && selectedRows.size() > 1) {
                    args.setCancel(true);
                    getView().showErrorNotification(ResManager.loadKDString("不支持批量查看缴/退单，请重新选择。",
                            "NormalDeclareReportMultiListPlugin_7", "taxc-gtcp", new Object[0]));
                    return;
                }

                // 进行缴款信息数据权限判断，没权限返回提示信息。
                HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs("gtcp", "gtcp_taxpay_refund_bill", "47150e89000000ac");
                BillList billlistap = this.getControl("billlistap");
                ListSelectedRowCollection list = billlistap.getSelectedRows();
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(list.get(0).getPrimaryKeyValue(),
                        "gtcp_normal_draft_list");
                if (!hasPermOrgResult.hasAllOrgPerm()
                        && (ObjectUtils.isEmpty(hasPermOrgResult.getHasPermOrgs())
                        || ObjectUtils.isNotEmpty(hasPermOrgResult.getHasPermOrgs())
                        && !hasPermOrgResult.getHasPermOrgs()
                        .contains(dynamicObject.getLong(ORG_ID)))) {
                    getView().showErrorNotification(String.format(ResManager.loadKDString("编码%1$s,当前用户无'查看缴/退单'的权限，请联系管理员。",
                            "NormalDeclareReportMultiListPlugin_9", "taxc-gtcp",new Object[0]),dynamicObject.getString("billno")));
                    args.setCancel(true);
                    return;
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        BillList billlist = this.getControl("billlistap");
        String operateKey = evt.getOperateKey();
        OperationResult operationResult = evt.getOperationResult();
        // Without an operation result nothing is shown or refreshed.
        if (operationResult == null) {
            return;
        }

        if (!operationResult.isSuccess()) {
            // For a failed cancel or unpay, a false result from setCustomCheckInfo ends handling
            // here. Otherwise control falls through to the cancel branch below.
            if (CANCEL_DECLARE.equals(operateKey) || "unpayrefund".equals(operateKey)) {
                boolean isCheck = setCustomCheckInfo(evt);
                if (!isCheck) {
                    return;
                }
            }
        }

        // On success, the confirm-declare dialog opens modally with the draft's skssqz and id.
        // Closing it returns through closedCallBack with DIALOG_APPLY_CONFIM.
        if (StringUtil.equalsIgnoreCase(operateKey, CONFIRM_DECLARE)) {
            if (!operationResult.isSuccess()) {
                setCustomCheckInfo(evt);
            } else {
                ListSelectedRowCollection list = billlist.getSelectedRows();
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(list.get(0).getPrimaryKeyValue(),
                        "gtcp_normal_draft_list", "skssqz");
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId(DIALOG_APPLY_CONFIM);
                showParameter.setShowTitle(true);
                showParameter.getCustomParams().put("skssqz",dynamicObject.getDate("skssqz"));
                showParameter.getCustomParams().put("id",dynamicObject.getString("id"));
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                CloseCallBack closeCallBack = new CloseCallBack(this, DIALOG_APPLY_CONFIM);
                showParameter.setCloseCallBack(closeCallBack);
                getView().showForm(showParameter);
            }

            // 缴款
        } else if (StringUtil.equalsIgnoreCase(operateKey, "confirmpayrefund")) {
            if (!operationResult.isSuccess()) {
                setCustomCheckInfo(evt);
            } else {
                ListSelectedRowCollection list = billlist.getSelectedRows();
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(list.get(0).getPrimaryKeyValue(),
                        "gtcp_normal_draft_list");
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId(DIALOG_PAYREFUND_CONFIM);
                showParameter.setShowTitle(true);

                Date declaredate = null;
                DynamicObjectCollection entryentitys = dynamicObject.getDynamicObjectCollection("entryentity");
                // The loop overwrites on each entry, so declaredate ends as the last entry's date.
                // With entries A then B it holds B's date; with no entries it stays null.
                for (DynamicObject entryentity : entryentitys) {
                    declaredate = entryentity.getDate("declaredate");
                }

                Map<String, Object> parameterMap = new HashMap<>(8);
                parameterMap.put("declaredate", declaredate);
                parameterMap.put("id", dynamicObject.getString("id"));
                parameterMap.put("templatetype", dynamicObject.getString("templatetype.id"));

                // Tax system and tax type are sent both as ids and as numbers; the template type
                // and area group are sent as ids only.
                parameterMap.put("taxsystem", dynamicObject.getLong("taxsystem.id"));
                parameterMap.put("taxsystem.number", dynamicObject.getString("taxsystem.number"));
                parameterMap.put("taxtype", dynamicObject.getLong("taxtype.id"));
                parameterMap.put("taxtype.number", dynamicObject.getString("taxtype.number"));
                parameterMap.put("taxareagroup", dynamicObject.getLong("taxareagroup.id"));

                showParameter.getCustomParams().putAll(parameterMap);

                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                CloseCallBack closeCallBack = new CloseCallBack(this, DIALOG_PAYREFUND_CONFIM);
                showParameter.setCloseCallBack(closeCallBack);
                getView().showForm(showParameter);
            }

            // 取消申报
        } else if (CANCEL_DECLARE.equals(operateKey) || "unpayrefund".equals(operateKey)) {
            getView().showSuccessNotification(ResManager.loadKDString("操作成功。", "NormalDeclareReportMultiListPlugin_3", "taxc-gtcp", new Object[0]));
            billlist.refresh();
        } else if (StringUtil.equalsIgnoreCase(operateKey,"viewpayrefund")){
            ListSelectedRowCollection list = billlist.getSelectedRows();
            if (null != list && ObjectUtils.isNotEmpty(list)){
                // The cast requires the list's primary key to be a Long.
                Long draftId = (Long)list.get(0).getPrimaryKeyValue();
                final DynamicObject[] taxPayRefunds =
                        GtcpTaxPayRefundBussiness.queryTaxPayRefundsByDraftIdList(Collections.singletonList(draftId));
                // The pay/refund list opens only when at least one pay/refund bill is linked to
                // this draft id; otherwise an error is shown.
                if (ObjectUtils.isNotEmpty(taxPayRefunds)){
                    openTaxPayRefundBillPage(draftId);
                }else {
                    getView().showErrorNotification(ResManager.loadKDString("未查到下游缴/退单。",
                            "NormalDeclareReportMultiListPlugin_8", "taxc-gtcp", new Object[0]));
                }
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        BillList billlist = this.getControl("billlistap");
        // The selection is read once, and both dialog branches act on its first row.
        ListSelectedRowCollection list = billlist.getSelectedRows();

        // 提示信息
        String actionId = closedCallBackEvent.getActionId();
        // The return data is cast to String and compared with "success" ignoring case. Any other
        // return from the apply dialog is ignored.
        if (StringUtil.equalsIgnoreCase(actionId, DIALOG_APPLY_CONFIM)
                && StringUtil.equalsIgnoreCase((String)closedCallBackEvent.getReturnData(), "success")) {
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(list.get(0).getPrimaryKeyValue(),
                    "gtcp_normal_draft_list");
            this.getView().showSuccessNotification(ResManager.loadKDString("操作成功。","NormalDeclareReportMultiListPlugin_3",
                    "taxc-gtcp", new Object[0]));
            // Records the action with the draft's template type id and entity name, a title and
            // the message "编码<billno>,操作成功".
            OperatorDialogUtils.operateDialog(dynamicObject.getString("templatetype.id"),dynamicObject.getDynamicObjectType().getName(),
                    ResManager.loadKDString("确认申报","NormalDeclareReportMultiListPlugin_4", "taxc-gtcp", new Object[0]),
                    String.format(ResManager.loadKDString("编码%s,操作成功", "NormalDeclareReportMultiListPlugin_5", "taxc-gtcp",new Object[0]),dynamicObject.getString("billno")));
            // 刷新列表。
            billlist.refresh();

        } else if (StringUtil.equalsIgnoreCase(actionId, DIALOG_PAYREFUND_CONFIM)) {
            if (StringUtil.equalsIgnoreCase((String)closedCallBackEvent.getReturnData(), "success")) {
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(list.get(0).getPrimaryKeyValue(),
                        "gtcp_normal_draft_list");
                this.getView().showSuccessNotification(ResManager.loadKDString("操作成功。", "NormalDeclareReportMultiListPlugin_3", "taxc-gtcp",new Object[0]));

                OperatorDialogUtils.operateDialog(dynamicObject.getString("templatetype.id"), dynamicObject.getDynamicObjectType().getName(),
                        ResManager.loadKDString("确认缴/退税","NormalDeclareReportMultiListPlugin_6", "taxc-gtcp", new Object[0]),
                        String.format(ResManager.loadKDString("编码%s,操作成功", "NormalDeclareReportMultiListPlugin_5", "taxc-gtcp",new Object[0]),dynamicObject.getString("billno")));

                // 刷新列表。
                billlist.refresh();
            } else if (ObjectUtils.isNotEmpty(closedCallBackEvent.getReturnData())) {
                this.getView().showErrorNotification((String)closedCallBackEvent.getReturnData());
            }
        }
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        if (ORG_ID.equalsIgnoreCase(args.getFieldName())) {
            // Only taxpayer orgs returned by the base class's queryBastaxTaxOrg may be picked in
            // the org filter.
            List<Long> taxpayers = queryBastaxTaxOrg(getView());
            final QFilter orgFilter = new QFilter("id", "in", taxpayers);
            args.getQfilters().add(orgFilter);
        }
    }

    @Override
    protected void setExtendCustomParams(Map<String, Object> customParams, DynamicObject object) {
        // A missing tax type or area group is passed as 0 rather than null.
        Long taxTypeId = object.get("taxtype") == null ? 0L : ((DynamicObject) object.get("taxtype")).getLong("id");
        Long taxareagroupId = object.get("taxareagroup") == null ? 0L : ((DynamicObject) object.get("taxareagroup")).getLong("id");
        customParams.put("papers_status", object.get("billstatus"));
        // There is no null check here, so the taxsystem field must be set on every draft that
        // reaches this method.
        customParams.put("taxationsys", ((DynamicObject) object.get("taxsystem")).getLong("id"));
        customParams.put("taxtype", taxTypeId);
        // The same tax type id goes under both taxtype and taxcategory, for pages that read either
        // key.
        customParams.put("taxcategory", taxTypeId);
        customParams.put("taxareagroup", taxareagroupId);
    }

    @Override
    public String getModelNumber() {
        return MultiTableEnum.TSD001.getModel();
    }

    @Override
    protected List<String> getTemplateTypeList() {
        return Arrays.asList("Overseas_VAT", "Overseas_CIT", "USA_CIT");
    }

    @Override
    public String getDraftPurpose() {
        return "nssb";
    }

    @Override
    protected void showDeclarePage(String type, Map<String, Object> customParams, String declarestatus,
                                   DynamicObject object) {
        List<Object> orgValues = this.getControlFilters().getFilter(ORG_ID);
        try {
            // The org is passed only when the list filter holds exactly one org. For example,
            // "1001" becomes 1001L. Two orgs, or a value that cannot be parsed, leave the ORG_ID
            // key out.
            if (CollectionUtils.isNotEmpty(orgValues) && orgValues.size() == 1) {
                customParams.put(ORG_ID, Long.parseLong(orgValues.get(0).toString()));
            }
        } catch (NumberFormatException e) {
            // 不传默认不带入申报制单所属组织
        }
        // The base class opens the declare page with the parameters, including the org when one
        // was added.
        super.showDeclarePage(type, customParams, declarestatus, object);
    }

    /**
     * 打开缴/退单列表
     *
     * @param draftId 申报草稿id
     */
    private void openTaxPayRefundBillPage(Long draftId) {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId("gtcp_taxpay_refund_bill");
        listShowParameter.setFormId("bos_list");
        // The list opens in a new main tab. isFromDraft is the string "true", and draftid is
        // passed so the list can be narrowed to this draft's bills.
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        Map<String, Object> hashMap = Maps.newHashMap();
        hashMap.put("isFromDraft", "true");
        hashMap.put("draftid", draftId);
        listShowParameter.setCustomParams(hashMap);
        getView().showForm(listShowParameter);
    }

}
