/*
 * Limits the lookups of a business-type bill to data that matches the chosen taxation system.
 * registerListener routes the F7 opening of all three lookup fields to beforeF7Select. That method
 * filters tax category by the system's id and tax area groups by the system's country id, and it
 * cancels either lookup with an error while no system is set. The taxationsys lookup has no branch
 * there, so it opens unfiltered. propertyChanged clears both dependent fields whenever the system
 * changes, so they never keep values picked under an earlier system.
 */
package kd.taxc.gtcp.formplugin.biztype;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.taxc.gtcp.business.taxorg.GtcpCombineBusiness;

public class BizTypePlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e){
        // Each control key must match a field on the form; beforeF7Select tells the three apart by
        // property name.
        BasedataEdit taxationSys = this.getControl("taxationsys");
        taxationSys.addBeforeF7SelectListener(this);

        BasedataEdit taxCategory = this.getControl("taxcategory");
        taxCategory.addBeforeF7SelectListener(this);

        BasedataEdit taxAreaGroups = this.getControl("taxareagroups");
        taxAreaGroups.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String key = evt.getProperty().getName();
        if ("taxcategory".equals(key)) {
            DynamicObject taxationsys = (DynamicObject) getModel().getValue("taxationsys");
            if (taxationsys == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("必须先选择税收制度才能选择税种。", "BizTypePlugin_0", "taxc-gtcp", new Object[0]));
                evt.setCancel(true);
                return;
            }
            // Only categories whose taxationsysid equals this id are offered. For example, system
            // id 5 gives the filter taxationsysid = 5.
            long id = taxationsys.getLong("id");
            QFilter qFilter = new QFilter("taxationsysid","=",id);
            evt.addCustomQFilter(qFilter);
        }else if("taxareagroups".equals(key)) {
            DynamicObject taxationsys = (DynamicObject) getModel().getValue("taxationsys");
            if (taxationsys == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("必须先选择税收制度才能选择税种。", "BizTypePlugin_0", "taxc-gtcp", new Object[0]));
                evt.setCancel(true);
                return;
            }
            // The country is read through the system's countryid reference, and
            // GtcpCombineBusiness builds the area-group filter from it.
            long countryId = taxationsys.getLong("countryid.id");
            QFilter qFilter = GtcpCombineBusiness.getTaxAreaGroupFilter(countryId);
            evt.addCustomQFilter(qFilter);
        }
    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        if("taxationsys".equals(key)){
            // Both dependents are cleared on any change of taxationsys, including a change to
            // empty.
            getModel().setValue("taxcategory",null);
            getModel().setValue("taxareagroups",null);
        }
    }

}
