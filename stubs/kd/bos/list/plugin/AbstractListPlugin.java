// Stand-in for the host platform: the base of list plug-ins; the host fills getControlFilters() from the list's filter.
package kd.bos.list.plugin;

import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ControlFilters;

public abstract class AbstractListPlugin extends AbstractFormPlugin {

    private final ControlFilters controlFilters = new ControlFilters();

    public ControlFilters getControlFilters() {
        return controlFilters;
    }

    public void setFilter(SetFilterEvent e) {
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
    }

    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
    }
}
