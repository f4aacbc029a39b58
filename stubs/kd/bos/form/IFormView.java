// Stand-in for the host platform: the form a plug-in runs in; it records and prints what it is asked to show.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;

public class IFormView {

    private final String entityId;
    private final IDataModel model = new IDataModel();
    public final Map<String, Object> controls = new HashMap<>();
    public final List<String> notifications = new ArrayList<>();
    public final List<FormShowParameter> shownForms = new ArrayList<>();

    public IFormView(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityId() {
        return entityId;
    }

    public IDataModel getModel() {
        return model;
    }

    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.get(key);
    }

    private void notify(String kind, String message) {
        notifications.add(kind + ": " + message);
        System.out.println("  [" + entityId + "] " + kind + ": " + message);
    }

    public void showErrorNotification(String message) {
        notify("error", message);
    }

    public void showTipNotification(String message) {
        notify("tip", message);
    }

    public void showSuccessNotification(String message) {
        notify("success", message);
    }

    /**
     * In the platform, showForm opens the form for the user. This stub only appends the parameter
     * to shownForms and prints it, so nothing opens and no close callback fires by itself.
     */
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
        System.out.println("  [" + entityId + "] opens " + parameter.getFormId() + " " + parameter.getOpenStyle().getShowType()
                + " " + parameter.getCustomParams());
    }
}
