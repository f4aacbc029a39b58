// Stand-in for the shared tax library: the declaration models and their main tables.
package kd.taxc.bdtaxr.common.enums;

public enum MultiTableEnum {
    TSD001("TSD001", "gtcp_normal_draft_list");

    private final String model;
    private final String declareMainTable;

    MultiTableEnum(String model, String declareMainTable) {
        this.model = model;
        this.declareMainTable = declareMainTable;
    }

    public String getModel() {
        return model;
    }

    public String getDeclareMainTable() {
        return declareMainTable;
    }
}
