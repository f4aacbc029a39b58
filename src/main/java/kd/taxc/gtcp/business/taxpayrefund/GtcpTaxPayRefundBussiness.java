package kd.taxc.gtcp.business.taxpayrefund;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * @Description 缴/退单
 **/
public class GtcpTaxPayRefundBussiness {

    /**
     * @param draftIdList 底稿Id
     * @return the refund bills made from those drafts
     */
    public static DynamicObject[] queryTaxPayRefundsByDraftIdList(List<Long> draftIdList) {
        return BusinessDataServiceHelper.load("gtcp_taxpay_refund_bill", "id,billno,draftid",
                new QFilter[]{new QFilter("draftid", "in", draftIdList)});
    }
}
