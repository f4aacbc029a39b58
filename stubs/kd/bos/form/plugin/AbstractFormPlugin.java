// Stand-in for the host platform: the base of form plug-ins; the host hands in the view and fires the events.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;

public abstract class AbstractFormPlugin {

    private IFormView view;

    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public <T> T getControl(String key) {
        return view.getControl(key);
    }

    public void registerListener(EventObject e) {
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }

    public void afterDoOperation(AfterDoOperationEventArgs evt) {
    }

    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
    }
}
