// Stand-in for the host platform: fired before an operation runs; its source is the operation.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class BeforeDoOperationEventArgs extends EventObject {

    private final ListSelectedRowCollection listSelectedData;
    private boolean cancel;

    public BeforeDoOperationEventArgs(Object operation, ListSelectedRowCollection listSelectedData) {
        super(operation);
        this.listSelectedData = listSelectedData;
    }

    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
