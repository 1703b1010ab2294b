/* Stand-in of the host platform: a label that keeps its text. */
package kd.bos.form.control;

public class Label {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
