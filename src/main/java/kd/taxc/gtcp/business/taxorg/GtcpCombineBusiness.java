package kd.taxc.gtcp.business.taxorg;

import kd.bos.orm.query.QFilter;

/**
 * Filters shared by the overseas tax forms.
 */
public class GtcpCombineBusiness {

    /**
     * 税区组按国家过滤
     * @param countryId 国家Id
     */
    public static QFilter getTaxAreaGroupFilter(Long countryId) {
        return new QFilter("country", "=", countryId);
    }
}
