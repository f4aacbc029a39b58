/*
 * Turns tax drafts into provision bills through one batched call to the tctb TaxprovisionService.
 * generateProvisionBill loads the drafts, looks up enabled provision items for their tax systems
 * and template item codes, and checks each draft's account org and base currency via
 * ProvisionItemEnum. createParamsMap then builds one request row per report item that has a total.
 * Rows from all valid drafts are sent together and the reply's bill numbers are mapped back to
 * draft ids, with failures kept alongside their messages.
 */
package kd.taxc.gtcp.business.provision.impl;

import com.google.common.collect.ImmutableBiMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.gtcp.business.provision.GenerateProvisionBillService;
import kd.taxc.gtcp.business.provision.handle.CreateProvisionFactory;
import kd.taxc.gtcp.business.provision.handle.CreateProvisionService;

import org.apache.commons.lang3.ObjectUtils;

/**
 * @Description 生成计提单
 **/
public class GtcpGenerateProvisionBillServiceBusiness implements GenerateProvisionBillService {

    @Override
    public Map<Boolean, Map<Long, String>> generateProvisionBill(List<Long> draftIdList) {
        // Collects rows from every valid draft so the provision service is called once for the
        // whole batch.
        List<Object> requestParamList = new ArrayList<>(12);
        Map<Boolean, Map<Long, String>> responseMap = new HashMap<>();
        Map<Long, String> successMap = new HashMap<>();
        Map<Long, String> failMap = new HashMap<>();
        // Both entries exist even for empty input, so callers can read get(true) and get(false)
        // without null checks.
        responseMap.put(true, successMap);
        responseMap.put(false, failMap);
        if (ObjectUtils.isEmpty(draftIdList)) {
            return responseMap;
        }
        Map<String, Long> draftMap = new HashMap<>(12);
        DynamicObject[] draftObjects = BusinessDataServiceHelper.load(draftIdList.toArray(), MetadataServiceHelper.getDataEntityType(MultiTableEnum.TSD001.getDeclareMainTable()));

        //批量查询可用的计提事项
        List<Long> taxSystemList = Arrays.stream(draftObjects).map(draft -> draft.getLong("taxsystem.id")).distinct().collect(Collectors.toList());
        List<Long> taxTypeList = Arrays.stream(draftObjects).map(draft -> draft.getLong("taxtype.id")).distinct().collect(Collectors.toList());
        Set<String> provisionItemSet = new HashSet<>();
        // Union of the provision item codes named by each draft's template, used to narrow the
        // item query; templates without an enum add nothing.
        Arrays.stream(draftObjects).forEach(row -> {
            TemplateProvisionItemEnum itemEnum = TemplateProvisionItemEnum.getEnumByTemplate(row.getString("templateid.number"));
            if (null != itemEnum) Arrays.stream(itemEnum.getProvisionItems()).forEach(provisionItem -> provisionItemSet.add(provisionItem));
        });

        QFilter enableQ = new QFilter("enable", "=", Boolean.TRUE);
        QFilter taxSystemQ = new QFilter("taxsystem", "in", taxSystemList);
        QFilter numberQ = new QFilter("number", "in", provisionItemSet);
        // Only enabled items are loaded, and only those whose code is among the templates' codes
        // and whose tax system occurs in the batch.
        DynamicObjectCollection provisionItemCol = QueryServiceHelper.query("itp_proviston_item", "id,number,taxtype,taxsystem", new QFilter[]{enableQ, numberQ, taxSystemQ});
        Map<String, Map<String, Long[]>> waitGenerateProvisionMap = new HashMap<>();
        // Builds tax system id as string → item code → {item id, item tax type}; a later row with
        // the same tax system and code replaces the earlier one. String keys match
        // draftRow.getString("taxsystem.id") below.
        provisionItemCol.stream().forEach(row -> {
            String taxSystem = row.getString("taxsystem");
            String number = row.getString("number");
            Long id = row.getLong("id");
            Long taxType = row.getLong("taxtype");
            if (waitGenerateProvisionMap.containsKey(taxSystem)) {
                waitGenerateProvisionMap.get(taxSystem).put(number, new Long[]{id, taxType});
            } else {
                Map<String, Long[]> map = new HashMap<>();
                map.put(number, new Long[]{id, taxType});
                waitGenerateProvisionMap.put(taxSystem, map);
            }
        });
        provisionItemCol.stream().collect(Collectors.toMap(item -> item.getString("taxsystem"), item -> ImmutableBiMap.of(item.getString("number"), new Long[]{item.getLong("id"), item.getLong("taxtype")}), (oldValue, newValue) -> newValue));


        for (DynamicObject draftRow : draftObjects) {
            Long draftId = draftRow.getLong("id");
            String draftBillNo = draftRow.getString("billno");
            // Bill number to draft id, used afterwards to turn the service reply, which reports
            // bill numbers, back into ids.
            draftMap.put(draftBillNo, draftId);
            String taxSystem = draftRow.getString("taxsystem.id");
            String templateNumber = draftRow.getString("templateid.number");
            // Each draft fails with a message when its tax system has no items or its template has
            // no item enum; otherwise it goes through item-level checks.
            if (waitGenerateProvisionMap.containsKey(taxSystem)) {
                Map<String, Long[]> waitProvisionItemMap = waitGenerateProvisionMap.get(taxSystem);
                TemplateProvisionItemEnum itemEnum = TemplateProvisionItemEnum.getEnumByTemplate(templateNumber);
                if (null != itemEnum) {
                    String[] tempProvisionItems = itemEnum.getProvisionItems();
                    List<String> provisionItems = new ArrayList<>(2);
                    // Keeps, in template order, the template's codes that exist for this tax
                    // system.
                    for (String tempProvisionItem : tempProvisionItems) {
                        if (waitGenerateProvisionMap.get(taxSystem).containsKey(tempProvisionItem)) {
                            provisionItems.add(tempProvisionItem);
                        }
                    }
                    // A template-specific handler, if registered, may rewrite the item list for
                    // this draft; codes it returns that are not available are skipped in the loops
                    // below.
                    CreateProvisionService createProvisionService = CreateProvisionFactory.createHandler(templateNumber);
                    if (ObjectUtils.isNotEmpty(createProvisionService)) {
                        provisionItems = createProvisionService.handleProvisionItems(draftRow, provisionItems);
                    }

                    // noAppear stays true until an available item is reached, and the loop stops
                    // at the first item with no account org or with base currency -1. Example:
                    // items [A, B], A passes and B has no account org, so notFindAccoutOrg is set
                    // and the draft fails with message 0.
                    boolean noAppear = true;
                    boolean notFindAccoutOrg = false;
                    boolean notBasecuurrency = false;
                    for (String provisionItem : provisionItems) {
                        if ( !waitProvisionItemMap.containsKey(provisionItem)) {
                            continue;
                        }
                        ProvisionItemEnum provisionItemEnum = ProvisionItemEnum.getEnumByProvisionItem(provisionItem);
                        Long accountorg = provisionItemEnum.getAccountOrg(draftRow);
                        if (null == accountorg) {
                            notFindAccoutOrg = true;
                            noAppear = false;
                            break;
                        }
                        Long basecuurrency = provisionItemEnum.getAccountOrgBasecurrrency(accountorg);
                        if (basecuurrency == -1) {
                            notBasecuurrency = true;
                            break;
                        }
                        noAppear = false;
                    }

                    // Rows are added only when every available item passed, so one bad item
                    // excludes the whole draft.
                    if ( !notFindAccoutOrg && !noAppear && !notBasecuurrency) {
                        for (String provisionItem : provisionItems) {
                            if (waitProvisionItemMap.containsKey(provisionItem)) {
                                ProvisionItemEnum provisionItemEnum = ProvisionItemEnum.getEnumByProvisionItem(provisionItem);
                                requestParamList.addAll(createParamsMap(waitProvisionItemMap.get(provisionItem), provisionItemEnum, draftRow));
                            }
                        }
                    }
                    // The flags can overlap: if the first available item has base currency -1,
                    // noAppear is still true, and the later put leaves the base-currency message
                    // as the draft's failure.
                    if (notFindAccoutOrg) {
                        failMap.put(draftId, String.format(ResManager.loadKDString("%s：找不到或存在多个委托的核算组织，请检查。", "GtcpGenerateProvisionBillServiceBusiness_0", "taxc-gtcp", new Object[]{}), draftBillNo));
                    }
                    if ( noAppear) {
                        failMap.put(draftId, String.format(ResManager.loadKDString("仅设置了可用计提事项的底稿可生成计提单，当前数据不符合条件：%s。","GtcpGenerateProvisionBillServiceBusiness_1","taxc-gtcp",new Object[]{}), draftBillNo));
                    }
                    if ( notBasecuurrency) {
                        failMap.put(draftId, String.format(ResManager.loadKDString("委托的核算组织未维护本位币信息：%s。", "GtcpGenerateProvisionBillServiceBusiness_2", "taxc-gtcp", new Object[]{}), draftBillNo));
                    }
                }else{
                    failMap.put(draftId, String.format(ResManager.loadKDString("%1$s： 底稿的模板编码%2$s暂不支持生成计提单。","GtcpGenerateProvisionBillServiceBusiness_3","taxc-gtcp",new Object[]{}), draftBillNo,templateNumber));
                }
            }else {
                failMap.put(draftId, String.format(ResManager.loadKDString("%s： 税收制度不支持或找不到可用的系统预置的计提事项，请检查。", "GtcpGenerateProvisionBillServiceBusiness_4", "taxc-gtcp", new Object[]{}), draftBillNo));
            }
        }
        //一次性调用计提服务生成计提单
        if (ObjectUtils.isNotEmpty(requestParamList)) {
            // All rows go out as one JSON array, and the reply is parsed as a BaseResult; no call
            // is made when no draft produced rows.
            String responseJson = (String) DispatchServiceHelper.invokeBizService("taxc", "tctb", "TaxprovisionService", "createTaxprovision", new Object[]{SerializationUtils.toJsonString(requestParamList)});
            BaseResult result = SerializationUtils.fromJsonString(responseJson, BaseResult.class);
            // If the service does not return OK, no draft is marked successful, and drafts that
            // passed validation fail with the service's message.
            if (result.getCode().equals(BaseResult.OK)) {
                // On OK the data is read as a list of maps keyed by draft bill number, and each
                // key maps back through draftMap to a success entry with an empty message. A draft
                // that passed the checks but is missing from the reply ends up in neither map.
                List<Map<String, String>> responses = (List) result.getData();
                responses.stream().forEach(rowMap -> {
                    for (Map.Entry<String, String> entry : rowMap.entrySet()) {
                        String draftBillNo = entry.getKey();
                        successMap.put(draftMap.get(draftBillNo), "");
                    }
                });
            } else {
                Arrays.stream(draftObjects).forEach(draft -> failMap.putIfAbsent(draft.getLong("id"), result.getMessage()));
            }
        }
        return responseMap;
    }


    /**
     * Builds one request row for each of the draft's report item keys that has an entry in totals;
     * keys without totals are skipped, so the list can be shorter than the key list. The row
     * carries the item's own tax type from provisionItemArray[1], not the draft's.
     */
    private List<Map<String, Object>> createParamsMap(Long[] provisionItemArray, ProvisionItemEnum provisionItemEnum, DynamicObject draftDynmicObject) {
        List<Map<String, Object>> resultList = new ArrayList<>(2);
        List<String> reportItemKeys = provisionItemEnum.getReportItemKeys(draftDynmicObject);
        Map<String, Map<String, Object>> totals = provisionItemEnum.getTotal(draftDynmicObject);
        // generateProvisionBill has already confirmed, for each item passed here, a non-null
        // account org and a base currency other than -1.
        Long accountOrgBasecurrrency = provisionItemEnum.getAccountOrgBasecurrrency(provisionItemEnum.getAccountOrg(draftDynmicObject));
        reportItemKeys.stream().forEach(reportItemKey -> {
            Map<String, Object> map = new HashMap<>(16);
            if (totals.containsKey(reportItemKey)) {
                Map<String, Object> totalMap = totals.get(reportItemKey);
                map.put("coins", accountOrgBasecurrrency);
                map.put("provistonitem", provisionItemArray[0]);
                map.put("taxorg", draftDynmicObject.getLong("org.id"));
                map.put("taxsystem", draftDynmicObject.getLong("taxsystem.id"));
                map.put("taxtype", provisionItemArray[1]);
                // Tax area is parsed from the string form of the total's taxAreaGroupId; an empty
                // value gives 0.
                map.put("taxarea", ObjectUtils.isNotEmpty(totalMap.get("taxAreaGroupId")) ? Long.parseLong(totalMap.get("taxAreaGroupId").toString()) : 0L);
                map.put("startdate", draftDynmicObject.get("skssqq"));
                map.put("enddate", draftDynmicObject.get("skssqz"));
                map.put("entitynumber", draftDynmicObject.getString("billno"));
                map.put("sourcedrafttype",  draftDynmicObject.getString("templatetype.name"));
                map.put("entitytype", MultiTableEnum.TSD001.getDeclareMainTable());
                map.put("accountorg", provisionItemEnum.getAccountOrg(draftDynmicObject));
                map.put("entrydate", provisionItemEnum.getEntryDate(draftDynmicObject));
                // The amount sits in the nested map under the same key as the report item: with
                // keys [a, b] and totals holding only a, one row is built with total =
                // totals.get(a).get(a).
                map.put("total", totalMap.get(reportItemKey));
                // Creator and modifier are both the user of the current request.
                map.put("creator", RequestContext.get().getCurrUserId());
                map.put("modifier", RequestContext.get().getCurrUserId());
                resultList.add(map);
            }
        });

        return resultList;
    }
}
