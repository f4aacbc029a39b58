package kd.taxc.gtcp.business.provision.handle;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Description 按模板编码处理底稿的计提事项
 **/
public interface CreateProvisionService {

    /**
     * @return the provision item numbers for which a provision bill is made from the draft
     */
    List<String> handleProvisionItems(DynamicObject draft, List<String> provisionItems);
}
