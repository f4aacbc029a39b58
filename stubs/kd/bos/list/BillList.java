// Stand-in for the host platform: the list control, with its selected rows.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class BillList {

    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    public int refreshCount;

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public void refresh() {
        refreshCount++;
        System.out.println("  [billlistap] refreshed");
    }
}
