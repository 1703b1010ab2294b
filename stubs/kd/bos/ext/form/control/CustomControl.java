/* Stand-in of the host platform: a custom control that keeps the data sent to it. */
package kd.bos.ext.form.control;

public class CustomControl {
    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
