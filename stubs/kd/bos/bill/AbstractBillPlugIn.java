// Stand-in for the host platform: the base of bill form plug-ins.
package kd.bos.bill;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractBillPlugIn extends AbstractFormPlugin {

    public void propertyChanged(PropertyChangedArgs e) {
    }
}
