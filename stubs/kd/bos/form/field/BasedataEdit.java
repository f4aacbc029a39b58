// Stand-in for the host platform: a lookup field; the host fires its listeners before the lookup opens.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit {

    private final String key;
    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public BasedataEdit(String key) {
        this.key = key;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    /** What the host does when the user opens the lookup. */
    public BeforeF7SelectEvent fireBeforeF7Select() {
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(() -> key);
        listeners.forEach(listener -> listener.beforeF7Select(evt));
        return evt;
    }
}
