// Stand-in for the sibling app's tax provision service: one provision bill (tctb_taxprovision) per draft bill number.
package kd.taxc.tctb;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;

public class TaxprovisionService {

    /**
     * Takes the request rows as JSON; answers OK with [{draftBillNo: provisionBillNo}], or creates
     * nothing and answers an error when a draft already has a provision bill.
     */
    @SuppressWarnings("unchecked")
    public String createTaxprovision(String requestJson) {
        List<Map<String, Object>> requests = (List<Map<String, Object>>) SerializationUtils.fromJsonString(requestJson, List.class);
        for (Map<String, Object> request : requests) {
            if (BusinessDataServiceHelper.load("tctb_taxprovision", "id", new QFilter[]{new QFilter("draftbillno", "=", request.get("entitynumber"))}).length > 0) {
                return SerializationUtils.toJsonString(new BaseResult("500", request.get("entitynumber") + " already has a provision bill."));
            }
        }
        Map<String, DynamicObject> bills = new LinkedHashMap<>();
        for (Map<String, Object> request : requests) {
            DynamicObject bill = bills.computeIfAbsent((String) request.get("entitynumber"), draftBillNo -> {
                DynamicObject created = BusinessDataServiceHelper.newDynamicObject("tctb_taxprovision");
                created.set("billno", "JT-" + created.get("id"));
                created.set("draftbillno", draftBillNo);
                return created;
            });
            DynamicObject entry = new DynamicObject(bill.getDynamicObjectType());
            request.forEach(entry::set);
            bill.getDynamicObjectCollection("entryentity").add(entry);
        }
        SaveServiceHelper.save(bills.values().toArray(new DynamicObject[0]));
        List<Map<String, String>> answer = new ArrayList<>();
        bills.forEach((draftBillNo, bill) -> answer.add(Map.of(draftBillNo, bill.getString("billno"))));
        return SerializationUtils.toJsonString(new BaseResult(BaseResult.OK, answer));
    }
}
