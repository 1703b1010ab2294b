/* Stand-in of the host platform: the base of a form plug-in; the view hands itself in and fires the events. */
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;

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

    public void addClickListeners(String... keys) {
        // clicks are not simulated by the stand-in
    }

    public void registerListener(EventObject event) {
    }

    public void beforeBindData(EventObject event) {
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }

    public void customEvent(CustomEventArgs args) {
    }

    public void closedCallBack(ClosedCallBackEvent event) {
    }
}
