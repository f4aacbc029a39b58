/*
 * Keeps, out of a template's provision items, only those for which the draft holds a non-null
 * amount under one of that item's report keys.
 */
package kd.taxc.gtcp.business.provision.handle.Impl;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.gtcp.business.provision.handle.CreateProvisionService;
import kd.taxc.gtcp.business.provision.impl.ProvisionItemEnum;

/**
 * @Description USA-CIT-01 底稿：只保留有金额的计提事项
 **/
public class UsaCitCreateProvisionServiceBusiness implements CreateProvisionService {

    @Override
    public List<String> handleProvisionItems(DynamicObject draft, List<String> provisionItems) {
        // getTotal returns an empty map when no amountentity row matches, so such an item is
        // dropped. Example: only federaltax=100 is present, so only USA_CIT_FEDERAL survives.
        return provisionItems.stream()
                .filter(item -> !ProvisionItemEnum.getEnumByProvisionItem(item).getTotal(draft).isEmpty())
                .collect(Collectors.toList());
    }
}
