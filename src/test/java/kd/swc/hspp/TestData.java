/*
 * Test fixture. Each open call reads the example data file into DataStore, logs the user in,
 * clears ContextHolder and the open-form list, and then shows the form, so helpers like newest and
 * data read only what that test produced.
 */
package kd.swc.hspp;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.servicehelper.DataStore;
import kd.swc.hspp.business.salaryslip.context.ContextHolder;

/** Loads the README's example data, signs a user in and reads what a form shows. */
public final class TestData {

    public static IFormView open(long userId, String formId) throws IOException {
        DataStore.load(new String(Files.readAllBytes(Paths.get("data/example.json")), StandardCharsets.UTF_8));
        RequestContext.login(userId);
        ContextHolder.destory();
        IFormView.OPEN_FORMS.clear();
        return IFormView.show(formId);
    }

    public static IFormView newest() {
        // Returns the last form opened since open cleared the list, such as a picker or detail a
        // plugin just showed; it fails if no form is open.
        return IFormView.OPEN_FORMS.get(IFormView.OPEN_FORMS.size() - 1);
    }

    public static OperateOption option(String name, String value) {
        OperateOption option = OperateOption.create();
        option.setVariableValue(name, value);
        return option;
    }

    public static DynamicObject row(String entity, long id) {
        // Null when no row has that id.
        return DataStore.rows(entity).stream().filter(row -> row.getLong("id") == id).findFirst().orElse(null);
    }

    public static void remove(String entity, long id) {
        // Deletes from the rows DataStore holds, which lets a test recycle an entry between steps.
        DataStore.rows(entity).removeIf(row -> row.getLong("id") == id);
    }

    @SuppressWarnings("unchecked")
    public static <T> T data(IFormView view, String controlKey, String dataKey) {
        // The control must be a CustomControl whose data is a map; T is unchecked and is fixed by
        // the caller's variable.
        return (T) ((Map<String, Object>) ((CustomControl) view.getControl(controlKey)).getData()).get(dataKey);
    }

    public static String text(IFormView view, String labelKey) {
        return ((Label) view.getControl(labelKey)).getText();
    }
}
