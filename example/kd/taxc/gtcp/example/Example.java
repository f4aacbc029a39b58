/*
 * Runs a console walkthrough of the overseas tax code against the in-memory store: it seeds rows,
 * queries provision plan cycles, drives the business type form plug-in, generates provision bills
 * from declaration drafts and works the declare draft list plug-in, printing each result. The
 * helpers row, obj, plan, sharePlan and draft build and save the rows, and the tests reuse them.
 * listed replays the filters that a lookup or list produced against the store, to show what it
 * would offer. Each section of main relies on rows saved by earlier sections, and the permission
 * rows rely on user 1 being the current user.
 */
package kd.taxc.gtcp.example;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.taxc.gtcp.business.GtcpTaxperoidAndProvisionCombineBusiness;
import kd.taxc.gtcp.business.provision.GenerateProvisionBillService;
import kd.taxc.gtcp.business.provision.GtcpProvisionPlanBusiness;
import kd.taxc.gtcp.business.provision.impl.GtcpGenerateProvisionBillServiceBusiness;
import kd.taxc.gtcp.formplugin.biztype.BizTypePlugin;
import kd.taxc.gtcp.formplugin.declare.NormalDeclareReportMultiListPlugin;

/**
 * Does the host's part: fills the in-memory store, creates the real plug-ins and services, fires their
 * events and prints what comes back.
 */
public class Example {

    public static void main(String[] args) {
        // User 1 becomes the current user, and the perm_userorg rows in the declare list section
        // are saved for that same user id.
        RequestContext.get().setCurrUserId(1L);
        DynamicObject us = row("bd_country", "number", "US");
        DynamicObject usa = row("bd_taxationsys", "number", "USA", "countryid", us);
        DynamicObject vatSys = row("bd_taxationsys", "number", "EU", "countryid", row("bd_country", "number", "DE"));
        DynamicObject cit = row("bd_taxcategory", "number", "CIT", "taxationsysid", usa);
        row("bd_taxcategory", "number", "VAT", "taxationsysid", vatSys);
        DynamicObject area = row("bd_taxareagroup", "number", "US-FED", "country", us);
        DynamicObject org = row("bos_org", "name", "US Co");
        DynamicObject otherOrg = row("bos_org", "name", "US Branch");
        row("gtcp_org_entrust", "org", org, "accountorg", row("bos_org", "name", "US Books",
                "basecurrency", row("bd_currency", "number", "USD")));
        // The ids are read only after row() has saved each object, and they are reused as the
        // query arguments below.
        long orgId = org.getLong("id"), sysId = usa.getLong("id"), citId = cit.getLong("id"), areaId = area.getLong("id");

        System.out.println("== provision plans and tax periods");
        // The month plan is shared with both orgs and the season plan with US Co only. This gives
        // US Co two cycles to rank, and it gives the per-org share query an org (US Branch) that
        // it must leave out.
        sharePlan(Arrays.asList(org, otherOrg), plan(usa, cit, area, "month"));
        sharePlan(Arrays.asList(org), plan(usa, cit, area, "season"));
        // This is a season tax registration for US Co. The combined query below weighs it against
        // the finest plan cycle, and for this mix ProvisionPlanTest expects season.
        row("gtcp_hws_taxregister", "org", org, "taxationsys", usa, "taxcategory", cit, "taxarea", area, "taxlimit", "season");
        System.out.println("finest cycle: " + GtcpProvisionPlanBusiness.queryMinProvisionPlan(orgId, sysId, citId, areaId));
        System.out.println("shared plans of US Co: " + GtcpProvisionPlanBusiness.querySharePlanByOrgIds(Arrays.asList(orgId), sysId, citId, areaId));
        // These two queries take no org id. ProvisionPlanTest checks them on plans that are not
        // shared with any org.
        System.out.println("one plan: " + GtcpProvisionPlanBusiness.queryOneProvisionPlan(sysId, citId, areaId)
                + ", all plans: " + GtcpProvisionPlanBusiness.queryProvisionPlanList(sysId, citId, areaId));
        System.out.println("coarsest of plan and tax period: "
                + GtcpTaxperoidAndProvisionCombineBusiness.queryMaxFromProvisionPlanOrTaxperiod(orgId, sysId, citId, areaId));

        System.out.println("== business type form");
        IFormView bizView = new IFormView("gtcp_biztype");
        // The three lookup controls are put on the view before the plug-in is attached and
        // registerListener runs.
        for (String key : Arrays.asList("taxationsys", "taxcategory", "taxareagroups")) bizView.controls.put(key, new BasedataEdit(key));
        BizTypePlugin bizType = new BizTypePlugin();
        bizType.setView(bizView);
        bizType.registerListener(new EventObject(bizView));
        // The taxation system is set before the lookups fire, because ProvisionPlanTest shows that
        // both lookups are cancelled with an error notification while it is empty.
        bizView.getModel().setValue("taxationsys", usa);
        BeforeF7SelectEvent categoryLookup = ((BasedataEdit) bizView.getControl("taxcategory")).fireBeforeF7Select();
        // Only categories of the chosen system should be offered, so CIT appears and VAT, which
        // belongs to the EU system, does not.
        System.out.println("tax categories offered: " + listed("bd_taxcategory", "number", categoryLookup.getCustomQFilters()));
        BeforeF7SelectEvent groupLookup = ((BasedataEdit) bizView.getControl("taxareagroups")).fireBeforeF7Select();
        // Groups are offered by the country of the chosen system, so US-FED, whose country is US,
        // is kept.
        System.out.println("tax area groups offered: " + listed("bd_taxareagroup", "number", groupLookup.getCustomQFilters()));
        bizView.getModel().setValue("taxcategory", cit);
        bizView.getModel().setValue("taxationsys", vatSys);
        // propertyChanged is raised by hand for the taxationsys key after the system is switched
        // to the EU one, and the two dependent fields are then expected to be cleared.
        bizType.propertyChanged(new PropertyChangedArgs(() -> "taxationsys"));
        System.out.println("after the system changed: taxcategory=" + bizView.getModel().getValue("taxcategory")
                + ", taxareagroups=" + bizView.getModel().getValue("taxareagroups"));

        System.out.println("== provision bills from drafts");
        // The template number matches TemplateProvisionItemEnum.USA_CIT_01, which is what makes
        // these drafts eligible for provision bills.
        DynamicObject type = row("bd_templatetype", "number", "USA_CIT", "name", "US CIT");
        DynamicObject template = row("bd_template", "number", "USA-CIT-01");
        DynamicObject good = draft("D-001", org, usa, cit, area, type, template);
        // US Branch has no gtcp_org_entrust row, so getAccountOrg returns null and this draft
        // lands in the failure map, while D-001 succeeds.
        DynamicObject noAccountOrg = draft("D-002", otherOrg, usa, cit, area, type, template);
        for (String item : Arrays.asList("USA_CIT_FEDERAL", "USA_CIT_STATE")) {
            // Both items are enabled for the US system and CIT. The handler still drops
            // USA_CIT_STATE, because the draft has no statetax amount.
            row("itp_proviston_item", "number", item, "taxsystem", usa, "taxtype", cit, "enable", true);
        }
        GenerateProvisionBillService service = new GtcpGenerateProvisionBillServiceBusiness();
        // The result maps true to the ids of drafts that got a bill, each with an empty message,
        // and false to each failed draft id with its message.
        System.out.println("result: " + service.generateProvisionBill(Arrays.asList(good.getLong("id"), noAccountOrg.getLong("id"))));
        System.out.println("provision bills: " + BusinessDataServiceHelper.rows("tctb_taxprovision").values());

        System.out.println("== declare list");
        // Only the enabled tax org can come back from queryBastaxTaxOrg, so US Branch is excluded
        // here.
        row("bastax_taxorg", "org", org, "enable", true);
        row("bastax_taxorg", "org", otherOrg, "enable", false);
        // The entity is the list view's id and the permission item equals VIEW_PERM_ITEM of the
        // list's base class, which are the two values queryBastaxTaxOrg asks PermissionUtils
        // about.
        row("perm_userorg", "user", 1L, "entity", "gtcp_normal_draft_list", "permitem", "47150e89000000ac", "allorg", true);
        row("perm_userorg", "user", 1L, "entity", "gtcp_taxpay_refund_bill", "permitem", "3OWI6VN1OS34", "org", org);
        row("perm_userorg", "user", 1L, "entity", "gtcp_taxpay_refund_bill", "permitem", "47150e89000000ac", "org", org);
        // This refund bill points at D-001 through draftid, the field that
        // queryTaxPayRefundsByDraftIdList filters on.
        row("gtcp_taxpay_refund_bill", "billno", "R-001", "draftid", good.get("id"));
        IFormView listView = new IFormView("gtcp_normal_draft_list");
        BillList billList = new BillList();
        listView.controls.put("billlistap", billList);
        NormalDeclareReportMultiListPlugin list = new NormalDeclareReportMultiListPlugin();
        list.setView(listView);
        SetFilterEvent setFilter = new SetFilterEvent();
        // The base class adds a template type filter and a draft purpose filter to this event, and
        // listed then applies them to the draft rows.
        list.setFilter(setFilter);
        System.out.println("drafts listed: " + listed("gtcp_normal_draft_list", "billno", setFilter.getQFilters()));
        BeforeFilterF7SelectEvent orgLookup = new BeforeFilterF7SelectEvent("org.id");
        list.filterContainerBeforeF7Select(orgLookup);
        System.out.println("orgs offered by the filter: " + listed("bos_org", "name", orgLookup.getQfilters()));
        // D-001 is the only selected row, so every operation below acts on it.
        billList.getSelectedRows().add(new ListSelectedRow(good.get("id")));
        for (String operation : Arrays.asList("confirmdeclare", "confirmpayrefund", "canceldeclare", "viewpayrefund")) {
            System.out.println("-- " + operation);
            BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(new Donothing(operation), billList.getSelectedRows());
            list.beforeDoOperation(before);
            // A cancelled operation skips the after-operation step, just as it would be skipped in
            // a real run.
            if (before.isCancel()) continue;
            // The fake result reports D-001 as the only success and carries no error messages.
            OperationResult result = new OperationResult();
            result.getSuccessPkIds().add(good.get("id"));
            list.afterDoOperation(new AfterDoOperationEventArgs(operation, result));
            // For the two confirm operations, the close callback of the most recently shown form
            // is replayed with return data "success", standing in for the host closing that form.
            if (operation.startsWith("confirm")) {
                CloseCallBack callBack = listView.shownForms.get(listView.shownForms.size() - 1).getCloseCallBack();
                ((AbstractFormPlugin) callBack.getPlugin()).closedCallBack(new ClosedCallBackEvent(callBack.getActionId(), "success"));
            }
        }
        System.out.println("-- click on D-001 with one org in the list filter");
        // The org list filter is set before the click, so any parameters a subclass reads from
        // getControlFilters see exactly one org.
        list.getControlFilters().put("org.id", Arrays.asList(org.get("id")));
        // With the field name billno, the click loads D-001 and shows gtcp_declare_page with its
        // id, template type, model and declare status.
        list.billListHyperLinkClick(new HyperLinkClickArgs("billno", good.get("id")));
    }

    /** A new row of the entity with the given field, value pairs, not saved. */
    public static DynamicObject obj(String entity, Object... fields) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        // The fields alternate key and value, and each key must be a String.
        for (int i = 0; i < fields.length; i += 2) row.set((String) fields[i], fields[i + 1]);
        return row;
    }

    /** A new row of the entity with the given field, value pairs, saved in the store. */
    public static DynamicObject row(String entity, Object... fields) {
        DynamicObject row = obj(entity, fields);
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    public static DynamicObject plan(DynamicObject taxsystem, DynamicObject taxtype, DynamicObject taxarea, String cycle) {
        return row("tctb_provision_plan", "taxsystem", taxsystem, "taxtype", taxtype, "taxarea", taxarea, "cycle", cycle);
    }

    public static DynamicObject sharePlan(List<DynamicObject> orgs, DynamicObject... plans) {
        DynamicObject sharePlan = row("tctb_provision_shareplan");
        // One orgentity row is added per org and one ruleentity row per plan, both on the share
        // plan row saved just above.
        orgs.forEach(org -> sharePlan.getDynamicObjectCollection("orgentity").add(obj("orgentity", "org", org)));
        Arrays.stream(plans).forEach(plan -> sharePlan.getDynamicObjectCollection("ruleentity").add(obj("ruleentity", "rule", plan)));
        return sharePlan;
    }

    /** A declaration draft with a federal tax amount of 100 and one declaration entry. */
    public static DynamicObject draft(String billno, DynamicObject org, DynamicObject taxsystem, DynamicObject taxtype,
                                      DynamicObject taxareagroup, DynamicObject templatetype, DynamicObject template) {
        // This draft is complete (billstatus C), already declared, with draftpurpose nssb. skssqz,
        // the end of the tax period, later becomes the provision entry date through getEntryDate.
        DynamicObject draft = row("gtcp_normal_draft_list", "billno", billno, "org", org, "taxsystem", taxsystem,
                "taxtype", taxtype, "taxareagroup", taxareagroup, "templatetype", templatetype, "templateid", template,
                "skssqq", Date.valueOf("2026-01-01"), "skssqz", Date.valueOf("2026-03-31"), "billstatus", "C",
                "declarestatus", "declared", "draftpurpose", "nssb");
        // Only the federaltax key carries an amount, so USA_CIT_FEDERAL is the only provision item
        // with a total. An empty amountentity would leave the draft with no usable item.
        draft.getDynamicObjectCollection("amountentity").add(obj("amountentity", "itemkey", "federaltax", "amount", new BigDecimal("100")));
        draft.getDynamicObjectCollection("entryentity").add(obj("entryentity", "declaredate", Date.valueOf("2026-04-15")));
        return draft;
    }

    /** What a lookup or list with these filters shows: the field of each row it keeps. */
    public static List<Object> listed(String entity, String field, List<QFilter> filters) {
        // With an empty filter list every row of the entity is returned. One value of the field is
        // returned per kept row, in the query's order.
        return QueryServiceHelper.query(entity, field, filters.toArray(new QFilter[0])).stream()
                .map(row -> row.get(field)).collect(java.util.stream.Collectors.toList());
    }
}
