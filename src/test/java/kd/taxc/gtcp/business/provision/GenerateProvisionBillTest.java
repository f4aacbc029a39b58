/*
 * Tests provision bill generation from drafts built by Example.draft: what a created bill holds,
 * the message for each kind of bad draft, and the USA CIT handler's item filtering. Each test
 * starts from an emptied store with one org entrusted to an accounting org that has a base
 * currency, and with both USA CIT provision items enabled for the system and category.
 */
package kd.taxc.gtcp.business.provision;

import static kd.taxc.gtcp.example.Example.draft;
import static kd.taxc.gtcp.example.Example.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.gtcp.business.provision.handle.CreateProvisionFactory;
import kd.taxc.gtcp.business.provision.impl.GtcpGenerateProvisionBillServiceBusiness;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Provision bills generated from declare drafts. */
class GenerateProvisionBillTest {

    private DynamicObject sys, cit, area, type, template, org, accountOrg, currency, federal;

    @BeforeEach
    void fill() {
        BusinessDataServiceHelper.STORE.clear();
        // User 7 is expected back as the creator of each request, as
        // createsOneProvisionBillPerDraft checks.
        RequestContext.get().setCurrUserId(7L);
        sys = row("bd_taxationsys");
        cit = row("bd_taxcategory");
        area = row("bd_taxareagroup");
        // The type name is expected back as sourcedrafttype on the request. The template number
        // selects TemplateProvisionItemEnum.USA_CIT_01.
        type = row("bd_templatetype", "number", "USA_CIT", "name", "US CIT");
        template = row("bd_template", "number", "USA-CIT-01");
        org = row("bos_org");
        currency = row("bd_currency");
        accountOrg = row("bos_org", "basecurrency", currency);
        row("gtcp_org_entrust", "org", org, "accountorg", accountOrg);
        federal = row("itp_proviston_item", "number", "USA_CIT_FEDERAL", "taxsystem", sys, "taxtype", cit, "enable", true);
        row("itp_proviston_item", "number", "USA_CIT_STATE", "taxsystem", sys, "taxtype", cit, "enable", true);
    }

    private Map<Boolean, Map<Long, String>> generate(DynamicObject... drafts) {
        List<Long> ids = java.util.Arrays.stream(drafts).map(draft -> draft.getLong("id")).collect(java.util.stream.Collectors.toList());
        return new GtcpGenerateProvisionBillServiceBusiness().generateProvisionBill(ids);
    }

    @Test
    void createsOneProvisionBillPerDraft() {
        DynamicObject draft = draft("D-1", org, sys, cit, area, type, template);
        Map<Boolean, Map<Long, String>> result = generate(draft);
        // Both keys are always present, and here the failure map is empty.
        assertEquals(Map.of(true, Map.of(draft.getLong("id"), ""), false, Map.of()), result);

        List<DynamicObject> bills = List.copyOf(BusinessDataServiceHelper.rows("tctb_taxprovision").values());
        assertEquals(1, bills.size());
        assertEquals("D-1", bills.get(0).getString("draftbillno"));
        List<DynamicObject> requests = bills.get(0).getDynamicObjectCollection("entryentity");
        // Only federaltax has an amount, so USA_CIT_FEDERAL gets a request and USA_CIT_STATE does
        // not. The total is the 100 from amountentity.
        assertEquals(1, requests.size(), "no request for the state item, which has no amount");
        DynamicObject request = requests.get(0);
        assertEquals(federal.getLong("id"), request.getLong("provistonitem"));
        // The currency is the accounting org's base currency, the accounting org comes from the
        // entrust row, and the tax org is the draft's own org.
        assertEquals(currency.getLong("id"), request.getLong("coins"));
        assertEquals(accountOrg.getLong("id"), request.getLong("accountorg"));
        assertEquals(org.getLong("id"), request.getLong("taxorg"));
        assertEquals(cit.getLong("id"), request.getLong("taxtype"));
        assertEquals(area.getLong("id"), request.getLong("taxarea"));
        assertEquals(100L, request.getLong("total"));
        assertEquals("US CIT", request.getString("sourcedrafttype"));
        assertEquals(7L, request.getLong("creator"));
    }

    @Test
    void refusedRequestFailsTheDraftsSent() {
        DynamicObject draft = draft("D-1", org, sys, cit, area, type, template);
        DynamicObject otherTemplate = draft("D-6", org, sys, cit, area, type, row("bd_template", "number", "XX-01"));
        generate(draft);
        // The second run fails D-1 because a bill already exists and fails D-6 for its unsupported
        // template, and no draft succeeds.
        assertEquals(Map.of(true, Map.of(), false, Map.of(draft.getLong("id"), "D-1 already has a provision bill.",
                otherTemplate.getLong("id"), "D-6： 底稿的模板编码XX-01暂不支持生成计提单。")), generate(draft, otherTemplate));
    }

    @Test
    void usaCitHandlerKeepsItemsWithAmount() {
        DynamicObject draft = draft("D-1", org, sys, cit, area, type, template);
        // The factory chooses the handler by template number, and the state item is dropped for
        // lacking an amount.
        assertEquals(List.of("USA_CIT_FEDERAL"), CreateProvisionFactory.createHandler("USA-CIT-01")
                .handleProvisionItems(draft, List.of("USA_CIT_FEDERAL", "USA_CIT_STATE")));
    }

    @Test
    void failureMessages() {
        DynamicObject good = draft("D-1", org, sys, cit, area, type, template);
        // This org gets two entrust rows, so getAccountOrg returns null for it just as for an org
        // with none.
        DynamicObject twoEntrusted = row("bos_org");
        row("gtcp_org_entrust", "org", twoEntrusted, "accountorg", accountOrg);
        row("gtcp_org_entrust", "org", twoEntrusted, "accountorg", row("bos_org", "basecurrency", currency));
        DynamicObject noCurrency = row("bos_org");
        // This accounting org has no basecurrency, which getAccountOrgBasecurrrency reports as -1.
        row("gtcp_org_entrust", "org", noCurrency, "accountorg", row("bos_org"));
        DynamicObject noAccountOrg = draft("D-2", row("bos_org"), sys, cit, area, type, template);
        DynamicObject severalAccountOrgs = draft("D-3", twoEntrusted, sys, cit, area, type, template);
        DynamicObject noAmount = draft("D-4", org, sys, cit, area, type, template);
        // With no amount rows the handler keeps no item, so D-4 has nothing to provision.
        noAmount.getDynamicObjectCollection("amountentity").clear();
        DynamicObject noBaseCurrency = draft("D-5", noCurrency, sys, cit, area, type, template);
        DynamicObject otherTemplate = draft("D-6", org, sys, cit, area, type, row("bd_template", "number", "XX-01"));
        // The new taxation system has no enabled provision items.
        DynamicObject otherSystem = draft("D-7", org, row("bd_taxationsys"), cit, area, type, template);

        Map<Boolean, Map<Long, String>> result = generate(good, noAccountOrg, severalAccountOrgs, noAmount, noBaseCurrency, otherTemplate, otherSystem);
        assertEquals(Map.of(good.getLong("id"), ""), result.get(true));
        Map<Long, String> failures = result.get(false);
        assertEquals("D-2：找不到或存在多个委托的核算组织，请检查。", failures.get(noAccountOrg.getLong("id")));
        // No entrust row (D-2) and several entrust rows (D-3) share one message, because both make
        // getAccountOrg return null.
        assertEquals("D-3：找不到或存在多个委托的核算组织，请检查。", failures.get(severalAccountOrgs.getLong("id")));
        assertEquals("仅设置了可用计提事项的底稿可生成计提单，当前数据不符合条件：D-4。", failures.get(noAmount.getLong("id")));
        assertEquals("委托的核算组织未维护本位币信息：D-5。", failures.get(noBaseCurrency.getLong("id")));
        assertEquals("D-6： 底稿的模板编码XX-01暂不支持生成计提单。", failures.get(otherTemplate.getLong("id")));
        assertEquals("D-7： 税收制度不支持或找不到可用的系统预置的计提事项，请检查。", failures.get(otherSystem.getLong("id")));
        // There are six failures, one per bad draft, and D-1 is the only success.
        assertEquals(6, failures.size());
        // Only D-1 may have a bill, so none of the failing drafts left one behind.
        assertTrue(BusinessDataServiceHelper.rows("tctb_taxprovision").values().stream()
                .allMatch(bill -> "D-1".equals(bill.getString("draftbillno"))));
    }
}
