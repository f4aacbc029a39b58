/*
 * Drives NormalDeclareReportMultiListPlugin through the events the host fires (before and after
 * operations, dialog close callbacks, filter lookups, link clicks and list filtering) against
 * in-memory stubs, then checks what the view recorded. Each test starts from fill, which empties
 * the shared BusinessDataServiceHelper.STORE, sets user 1 and builds two drafts on different orgs.
 * The helpers select rows, fire one event and read back the view's notifications and shownForms
 * lists. Dialog tests depend on call order: an afterDoOperation must open a form before close can
 * replay its callback, because close reads the action id of the last shown form.
 */
package kd.taxc.gtcp.formplugin.declare;

import static kd.taxc.gtcp.example.Example.draft;
import static kd.taxc.gtcp.example.Example.listed;
import static kd.taxc.gtcp.example.Example.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The declare draft list, driven as the host drives it. */
class NormalDeclareReportMultiListPluginTest {

    /**
     * Permission item ids written into perm rows. PAY_REFUND gates confirmpayrefund, and VIEW
     * gates viewpayrefund on the refund bill and the org lookup on the draft list.
     */
    private static final String PAY_REFUND = "3OWI6VN1OS34", VIEW = "47150e89000000ac";
    private static final String REFUND_BILL = "gtcp_taxpay_refund_bill", DRAFT_LIST = "gtcp_normal_draft_list";

    /**
     * d1 belongs to org with template type USA_CIT, and d2 belongs to other with Overseas_VAT.
     * This lets tests tell the two apart by org and by template type.
     */
    private DynamicObject org, other, sys, cit, area, type, d1, d2;
    private IFormView view;
    private BillList billList;
    private NormalDeclareReportMultiListPlugin plugin;

    @BeforeEach
    void fill() {
        // STORE is static, so clearing it keeps rows from an earlier test out of this test's
        // lookups and out of the single-row log reads below.
        BusinessDataServiceHelper.STORE.clear();
        // Must match the "user" value that perm writes, or no permission row applies to the
        // current user.
        RequestContext.get().setCurrUserId(1L);
        org = row("bos_org");
        other = row("bos_org");
        sys = row("bd_taxationsys", "number", "USA");
        cit = row("bd_taxcategory", "number", "CIT");
        area = row("bd_taxareagroup");
        type = row("bd_templatetype", "number", "USA_CIT");
        d1 = draft("D-1", org, sys, cit, area, type, row("bd_template"));
        d2 = draft("D-2", other, sys, cit, area, row("bd_templatetype", "number", "Overseas_VAT"), row("bd_template"));
        view = new IFormView(DRAFT_LIST);
        billList = new BillList();
        // The BillList is registered under the key "billlistap", so selections made here and
        // refreshes made by the plugin go through the same object.
        view.controls.put("billlistap", billList);
        plugin = new NormalDeclareReportMultiListPlugin();
        plugin.setView(view);
    }

    /**
     * Grants the current user one permission row. Pass field "org" with an org row for one
     * organisation, or "allorg" with true for every organisation.
     */
    private void perm(String entity, String item, String field, Object value) {
        row("perm_userorg", "user", 1L, "entity", entity, "permitem", item, field, value);
    }

    /**
     * Replaces the selection with the given drafts, fires beforeDoOperation as the host does and
     * reports whether the plugin cancelled. The event is built on billList's own selected-row
     * collection.
     */
    private boolean cancelled(String operation, DynamicObject... drafts) {
        billList.getSelectedRows().clear();
        for (DynamicObject draft : drafts) billList.getSelectedRows().add(new ListSelectedRow(draft.get("id")));
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new Donothing(operation), billList.getSelectedRows());
        plugin.beforeDoOperation(args);
        return args.isCancel();
    }

    /**
     * Fires afterDoOperation for one selected draft. If any error is passed,
     * OperationResult.isSuccess is false even when succeeded also adds the id to successPkIds, as
     * the last canceldeclare case does.
     */
    private void after(String operation, DynamicObject draft, boolean succeeded, String... errors) {
        billList.getSelectedRows().clear();
        billList.getSelectedRows().add(new ListSelectedRow(draft.get("id")));
        OperationResult result = new OperationResult();
        if (succeeded) result.getSuccessPkIds().add(draft.get("id"));
        result.getErrorMessages().addAll(List.of(errors));
        plugin.afterDoOperation(new AfterDoOperationEventArgs(operation, result));
    }

    private FormShowParameter lastForm() {
        return view.shownForms.get(view.shownForms.size() - 1);
    }

    /**
     * Replays the close of the dialog opened last, using the action id that dialog carried. A
     * close is only routed correctly if it uses the right callback.
     */
    private void close(Object returnData) {
        plugin.closedCallBack(new ClosedCallBackEvent(lastForm().getCloseCallBack().getActionId(), returnData));
    }

    @Test
    void batchUseIsRefused() {
        // Both d1 and d2 are selected, so each operation sees a batch of two.
        for (String operation : List.of("confirmdeclare", "confirmpayrefund", "viewpayrefund")) {
            assertTrue(cancelled(operation, d1, d2), operation);
        }
        // Declare and pay/refund batches give tip notifications, while viewing refund bills in a
        // batch gives an error, in operation order.
        assertEquals(List.of("tip: 不支持批量确认申报，请重新选择。", "tip: 不支持批量确认缴/退税，请重新选择。",
                "error: 不支持批量查看缴/退单，请重新选择。"), view.notifications);
        assertFalse(cancelled("confirmdeclare", d1));
    }

    @Test
    void payRefundNeedsPermissionOnTheDraftsOrg() {
        // With no perm_userorg row at all, the draft is refused, and the message quotes its billno
        // D-1.
        assertTrue(cancelled("confirmpayrefund", d1), "no permitted org");
        assertEquals("error: 编码D-1,当前用户无'确认缴/退税'的权限，请联系管理员。", view.notifications.get(0));
        perm(REFUND_BILL, PAY_REFUND, "org", other);
        perm(REFUND_BILL, VIEW, "org", other);
        // A grant on other does not cover d1, which is on org, for either item. The same grant
        // does let d2 through.
        assertTrue(cancelled("confirmpayrefund", d1), "another org");
        assertTrue(cancelled("viewpayrefund", d1), "another org");
        assertFalse(cancelled("confirmpayrefund", d2));
        // allorg true covers any org, so d1 passes without a grant on its own org.
        perm(REFUND_BILL, PAY_REFUND, "allorg", true);
        assertFalse(cancelled("confirmpayrefund", d1), "all orgs");
    }

    @Test
    void confirmDeclareOpensTheDialogAndItsSuccessIsLogged() {
        // A succeeded confirmdeclare does not finish the work. It opens the confirm dialog, and
        // the outcome arrives later through close.
        after("confirmdeclare", d1, true);
        FormShowParameter dialog = lastForm();
        assertEquals("gtcp_declare_apply_confim", dialog.getFormId());
        assertEquals(ShowType.Modal, dialog.getOpenStyle().getShowType());
        // The id is passed as a string and skssqz as the draft's date.
        assertEquals(Map.of("skssqz", d1.getDate("skssqz"), "id", d1.getString("id")), dialog.getCustomParams());
        // A null return, as from closing the dialog without confirming, must add no notification,
        // log or refresh.
        close(null);
        assertTrue(view.notifications.isEmpty());
        close("success");
        assertEquals(List.of("success: 操作成功。"), view.notifications);
        // Exactly one log row exists here, because STORE was cleared in fill and only the
        // "success" close wrote one.
        DynamicObject log = BusinessDataServiceHelper.rows("bos_operationlog").values().iterator().next();
        assertEquals("确认申报", log.getString("opname"));
        assertEquals("编码D-1,操作成功", log.getString("opdescription"));
        assertEquals(1, billList.refreshCount);
        // A failed confirmdeclare shows its error message verbatim as the second notification.
        after("confirmdeclare", d1, false, "not declared");
        assertEquals("error: not declared", view.notifications.get(1));
    }

    @Test
    void confirmPayRefundOpensTheDialogAndShowsItsAnswer() {
        after("confirmpayrefund", d1, true);
        FormShowParameter dialog = lastForm();
        assertEquals("gtcp_declare_payre_confim", dialog.getFormId());
        // Ids are mixed in type: templatetype goes as a string id, while taxsystem, taxtype and
        // taxareagroup go as longs. declaredate is read from the first entryentity row.
        assertEquals(Map.of("declaredate", d1.getDynamicObjectCollection("entryentity").get(0).getDate("declaredate"),
                "id", d1.getString("id"), "templatetype", type.getString("id"), "taxsystem", sys.getLong("id"),
                "taxsystem.number", "USA", "taxtype", cit.getLong("id"), "taxtype.number", "CIT",
                "taxareagroup", area.getLong("id")), dialog.getCustomParams());
        // Any return text other than "success" is shown as an error as it stands, with no log and
        // no refresh.
        close("no bank account");
        assertEquals(List.of("error: no bank account"), view.notifications);
        close("success");
        assertEquals("success: 操作成功。", view.notifications.get(1));
        assertEquals("确认缴/退税", BusinessDataServiceHelper.rows("bos_operationlog").values().iterator().next().getString("opname"));
        assertEquals(1, billList.refreshCount);
    }

    @Test
    void cancelShowsSuccessOrItsCheckInfo() {
        // The cancel operations open no dialog. Their result is shown straight away.
        after("canceldeclare", d1, true);
        assertEquals(List.of("success: 操作成功。"), view.notifications);
        assertEquals(1, billList.refreshCount);
        // A result with no success id and one error shows only the error, so refreshCount stays at
        // 1.
        after("unpayrefund", d1, false, "paid already");
        assertEquals("error: paid already", view.notifications.get(1));
        assertEquals(1, billList.refreshCount);
        // One success id plus one error gives the error first and then the success message, and
        // refreshCount rises to 2. The refresh follows the presence of success ids, not isSuccess.
        after("canceldeclare", d1, true, "D-2 failed");
        assertEquals(List.of("error: D-2 failed", "success: 操作成功。"), view.notifications.subList(2, 4));
        assertEquals(2, billList.refreshCount);
    }

    @Test
    void viewPayRefundOpensTheDraftsRefundBills() {
        // A refund bill is linked to d1 only, through draftid. d2 has none.
        row(REFUND_BILL, "draftid", d1.get("id"));
        after("viewpayrefund", d1, true);
        ListShowParameter list = (ListShowParameter) lastForm();
        assertEquals("gtcp_taxpay_refund_bill", list.getBillFormId());
        assertEquals(ShowType.MainNewTabPage, list.getOpenStyle().getShowType());
        // isFromDraft is the string "true", not a boolean.
        assertEquals(Map.of("isFromDraft", "true", "draftid", d1.get("id")), list.getCustomParams());
        after("viewpayrefund", d2, true);
        // d2 opens nothing and gives one error. The list holds only this entry, because d1's view
        // added no notification.
        assertEquals(List.of("error: 未查到下游缴/退单。"), view.notifications);
    }

    /**
     * Fires the filter lookup for org.id and lists the bos_org ids that the filters added by the
     * plugin let through.
     */
    private List<Object> offeredOrgs() {
        BeforeFilterF7SelectEvent lookup = new BeforeFilterF7SelectEvent("org.id");
        plugin.filterContainerBeforeF7Select(lookup);
        return listed("bos_org", "id", lookup.getQfilters());
    }

    @Test
    void organisationFilterOffersThePermittedTaxOrgs() {
        DynamicObject disabled = row("bos_org");
        // Three tax orgs are set up: org and other are enabled, while disabled is not.
        row("bastax_taxorg", "org", org, "enable", true);
        row("bastax_taxorg", "org", other, "enable", true);
        row("bastax_taxorg", "org", disabled, "enable", false);
        perm(DRAFT_LIST, VIEW, "org", org);
        perm(DRAFT_LIST, VIEW, "org", disabled);
        // disabled is dropped despite its grant because its tax org is not enabled, and other is
        // dropped for lack of a grant. This leaves only org.
        assertEquals(List.of(org.getLong("id")), offeredOrgs());
        perm(DRAFT_LIST, VIEW, "allorg", true);
        // allorg widens the result to every enabled tax org, still without disabled, in creation
        // order.
        assertEquals(List.of(org.getLong("id"), other.getLong("id")), offeredOrgs());
    }

    @Test
    void clickOnADraftOpensItsDeclarationPage() {
        // A single org chosen in the list filter is passed on to the opened page as "org.id".
        plugin.getControlFilters().put("org.id", List.of(org.get("id")));
        plugin.billListHyperLinkClick(new HyperLinkClickArgs("billno", d1.get("id")));
        FormShowParameter page = lastForm();
        assertEquals(ShowType.MainNewTabPage, page.getOpenStyle().getShowType());
        Map<String, Object> params = page.getCustomParams();
        assertEquals(d1.getString("id"), params.get("id"));
        assertEquals("USA_CIT", params.get("templatetype"));
        assertEquals("TSD001", params.get("model"));
        assertEquals(sys.getLong("id"), params.get("taxationsys"));
        assertEquals(cit.getLong("id"), params.get("taxcategory"));
        assertEquals("declared", params.get("declarestatus"));
        assertEquals(org.getLong("id"), params.get("org.id"));

        // With two orgs in the filter no single org can be passed, so "org.id" is absent from the
        // new page's params.
        plugin.getControlFilters().put("org.id", List.of(org.get("id"), other.get("id")));
        plugin.billListHyperLinkClick(new HyperLinkClickArgs("billno", d1.get("id")));
        assertNull(lastForm().getCustomParams().get("org.id"));
    }

    @Test
    void listShowsDraftsOfItsTemplateTypesToDeclare() {
        // D-3 has template type CN_VAT and D-4 has draftpurpose "other". Both must be filtered
        // out, which leaves D-1 (USA_CIT) and D-2 (Overseas_VAT).
        draft("D-3", org, sys, cit, area, row("bd_templatetype", "number", "CN_VAT"), row("bd_template"));
        draft("D-4", org, sys, cit, area, type, row("bd_template")).set("draftpurpose", "other");
        SetFilterEvent filter = new SetFilterEvent();
        plugin.setFilter(filter);
        assertEquals(List.of("D-1", "D-2"), listed(DRAFT_LIST, "billno", filter.getQFilters()));
    }
}
