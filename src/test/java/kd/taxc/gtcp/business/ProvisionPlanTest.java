/*
 * Tests the provision plan cycle queries, how they combine with tax registrations, and the
 * business type form's lookups. Each test starts from an emptied store holding two orgs, a
 * taxation system, one category of that system and a tax area group. share and taxLimit attach
 * plans and registrations to the first org only.
 */
package kd.taxc.gtcp.business;

import static kd.taxc.gtcp.example.Example.listed;
import static kd.taxc.gtcp.example.Example.plan;
import static kd.taxc.gtcp.example.Example.row;
import static kd.taxc.gtcp.example.Example.sharePlan;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.gtcp.business.provision.GtcpProvisionPlanBusiness;
import kd.taxc.gtcp.formplugin.biztype.BizTypePlugin;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Provision plans, tax periods and the business type form. */
class ProvisionPlanTest {

    private DynamicObject org, other, sys, cit, area;

    @BeforeEach
    void fill() {
        // Clearing the store keeps rows from earlier tests out of every query.
        BusinessDataServiceHelper.STORE.clear();
        org = row("bos_org");
        other = row("bos_org");
        sys = row("bd_taxationsys");
        cit = row("bd_taxcategory", "taxationsysid", sys);
        area = row("bd_taxareagroup");
    }

    private long id(DynamicObject row) {
        return row.getLong("id");
    }

    private void share(String... cycles) {
        for (String cycle : cycles) sharePlan(List.of(org), plan(sys, cit, area, cycle));
    }

    private void taxLimit(String taxLimit) {
        row("gtcp_hws_taxregister", "org", org, "taxationsys", sys, "taxcategory", cit, "taxarea", area, "taxlimit", taxLimit);
    }

    private String finest() {
        return GtcpProvisionPlanBusiness.queryMinProvisionPlan(id(org), id(sys), id(cit), id(area));
    }

    private String coarsest() {
        return GtcpTaxperoidAndProvisionCombineBusiness.queryMaxFromProvisionPlanOrTaxperiod(id(org), id(sys), id(cit), id(area));
    }

    @Test
    void finestCycleOfTheSharedPlans() {
        // The plans are added coarsest first, so the expected month cannot come from insertion
        // order.
        share("year", "season", "month");
        assertEquals("month", finest());
    }

    @Test
    void finestCycleRanksSeasonBeforeYearAndIsEmptyWithoutPlan() {
        // A plan shared only with the other org, and a plan on a different category, must both be
        // ignored.
        sharePlan(List.of(other), plan(sys, cit, area, "month"));
        sharePlan(List.of(org), plan(sys, row("bd_taxcategory"), area, "month"));
        assertEquals("", finest());
        // A null taxation system id gives an empty string instead of a query.
        assertEquals("", GtcpProvisionPlanBusiness.queryMinProvisionPlan(id(org), null, id(cit), id(area)));
        share("year");
        assertEquals("year", finest());
        // Adding season after year changes the answer, which shows that season ranks finer than
        // year.
        share("season");
        assertEquals("season", finest());
    }

    @Test
    void sharedPlansHoldOnlyTheRequestedOrgs() {
        sharePlan(List.of(org, other), plan(sys, cit, area, "month"));
        Map<String, Set<Long>> plans = GtcpProvisionPlanBusiness.querySharePlanByOrgIds(List.of(id(org)), id(sys), id(cit), id(area));
        // The key joins the system, area and category ids and the cycle with dashes, in that
        // order. The other org, although it shares the plan, is left out of the set.
        assertEquals(Map.of(id(sys) + "-" + id(area) + "-" + id(cit) + "-month", Set.of(id(org))), plans);
    }

    @Test
    void cyclesOfProvisionPlans() {
        plan(sys, cit, area, "season");
        plan(sys, cit, area, "year");
        // This plan belongs to another area, so it must not show up in the single-plan or list
        // results.
        plan(sys, cit, row("bd_taxareagroup"), "month");
        // The single-plan query is expected to give season, the first matching plan saved.
        assertEquals("season", GtcpProvisionPlanBusiness.queryOneProvisionPlan(id(sys), id(cit), id(area)));
        assertEquals(List.of("season", "year"), GtcpProvisionPlanBusiness.queryProvisionPlanList(id(sys), id(cit), id(area)));
        // An org id is passed as the category id, so that no plan matches and null comes back.
        assertNull(GtcpProvisionPlanBusiness.queryOneProvisionPlan(id(sys), id(org), id(area)));
    }

    @Test
    void coarsestOfPlanAndTaxPeriod() {
        share("month", "season");
        taxLimit("season");
        // The finest plan is month and the registration is season, so the coarser of the two is
        // season.
        assertEquals("season", coarsest());
    }

    @Test
    void taxPeriodRules() {
        taxLimit("year");
        // A registration with no plan gives an empty string.
        assertEquals("", coarsest(), "no plan");
        taxLimit("halfyear");
        share("month");
        // With year and halfyear registrations the finest, halfyear, is taken. It is compared with
        // the month plan, and the coarser one, halfyear, wins.
        assertEquals("halfyear", coarsest(), "finest tax period, halfyear only from it");
        share("year");
        // A year plan does not change the result, because only the finest plan cycle, month, is
        // compared.
        assertEquals("halfyear", coarsest(), "the finest plan counts");
        BusinessDataServiceHelper.STORE.remove("gtcp_hws_taxregister");
        // Once the registrations are removed, the plan alone again gives an empty string.
        assertEquals("", coarsest(), "a plan with no tax period");
    }

    private List<Object> lookup(IFormView view, String key, String entity) {
        BeforeF7SelectEvent evt = ((BasedataEdit) view.getControl(key)).fireBeforeF7Select();
        // A cancelled lookup returns null; otherwise the method returns the ids that its custom
        // filters keep.
        if (evt.isCancel()) return null;
        return listed(entity, "id", evt.getCustomQFilters());
    }

    @Test
    void businessTypeLookupsFollowTheTaxationSystem() {
        DynamicObject country = row("bd_country");
        sys.set("countryid", country);
        // This category belongs to another system, so it must not be offered. The group shares the
        // system's country, so it must be offered.
        row("bd_taxcategory", "taxationsysid", row("bd_taxationsys"));
        DynamicObject group = row("bd_taxareagroup", "country", country);
        IFormView view = new IFormView("gtcp_biztype");
        for (String key : List.of("taxationsys", "taxcategory", "taxareagroups")) view.controls.put(key, new BasedataEdit(key));
        BizTypePlugin plugin = new BizTypePlugin();
        plugin.setView(view);
        plugin.registerListener(new EventObject(view));

        assertNull(lookup(view, "taxcategory", "bd_taxcategory"));
        assertNull(lookup(view, "taxareagroups", "bd_taxareagroup"));
        // Each cancelled lookup adds one notification, and the second is the error that asks for a
        // taxation system first.
        assertEquals(2, view.notifications.size());
        assertTrue(view.notifications.get(1).startsWith("error: 必须先选择税收制度"));

        view.getModel().setValue("taxationsys", sys);
        assertEquals(List.of(cit.get("id")), lookup(view, "taxcategory", "bd_taxcategory"));
        assertEquals(List.of(group.get("id")), lookup(view, "taxareagroups", "bd_taxareagroup"));

        view.getModel().setValue("taxcategory", cit);
        view.getModel().setValue("taxareagroups", group);
        // After propertyChanged is raised by hand for taxationsys, both dependent fields must be
        // null.
        plugin.propertyChanged(new PropertyChangedArgs(() -> "taxationsys"));
        assertNull(view.getModel().getValue("taxcategory"));
        assertNull(view.getModel().getValue("taxareagroups"));
    }
}
