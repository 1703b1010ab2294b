/* Stand-in of the host platform: the event fired before an operation; its source is the FormOperate. */
package kd.bos.form.events;

public class BeforeDoOperationEventArgs {
    private final Object source;

    public BeforeDoOperationEventArgs(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }
}
