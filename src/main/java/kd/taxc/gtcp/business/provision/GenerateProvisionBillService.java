package kd.taxc.gtcp.business.provision;

import java.util.List;
import java.util.Map;

/**
 * @Description 生成计提单服务
 **/
public interface GenerateProvisionBillService {

    /**
     * @param draftIdList 底稿Id
     * @return true: draft id -> "" for created bills; false: draft id -> failure message
     */
    Map<Boolean, Map<Long, String>> generateProvisionBill(List<Long> draftIdList);
}
