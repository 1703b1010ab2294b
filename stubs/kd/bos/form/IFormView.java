/*
 * Stand-in of the host platform: one open form. It is opened from its layout (resource
 * layout/<formId>.json: the plug-in class and the controls with their classes), creates the
 * plug-in, hands it the view and fires registerListener and beforeBindData. It keeps visibility,
 * control metadata, messages, tips, a page cache, a model, and the data returned to its parent.
 */
package kd.bos.form;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;

public class IFormView {
    /** The forms open now, the newest last. */
    public static final List<IFormView> OPEN_FORMS = new ArrayList<>();

    private final FormShowParameter formShowParameter;
    private final IFormView parentView;
    private final AbstractFormPlugin plugin;
    private final Map<String, Object> controls = new TreeMap<>();
    private final Map<String, Boolean> visible = new TreeMap<>();
    private final Map<String, Object> metadata = new TreeMap<>();
    private final List<String> messages = new ArrayList<>();
    private final List<String> tips = new ArrayList<>();
    private final IPageCache pageCache = new IPageCache();
    private final IDataModel model = new IDataModel();
    private Object returnData;

    private IFormView(FormShowParameter parameter, IFormView parentView) throws ReflectiveOperationException, IOException {
        this.formShowParameter = parameter;
        this.parentView = parentView;
        JSONObject layout = new JSONObject();
        try (InputStream in = IFormView.class.getResourceAsStream("/layout/" + parameter.getFormId() + ".json")) {
            if (in != null) {
                layout = JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
        }
        JSONObject controlClasses = layout.getJSONObject("controls");
        if (controlClasses != null) {
            for (String key : controlClasses.keySet()) {
                controls.put(key, Class.forName(controlClasses.getString(key)).getConstructor().newInstance());
            }
        }
        String pluginClass = layout.getString("plugin");
        plugin = pluginClass == null ? null : (AbstractFormPlugin) Class.forName(pluginClass).getConstructor().newInstance();
    }

    /** Opens a form with no parent, as the host does for a page that a user opens. */
    public static IFormView show(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return open(parameter, null);
    }

    private static IFormView open(FormShowParameter parameter, IFormView parentView) {
        IFormView view;
        try {
            view = new IFormView(parameter, parentView);
        } catch (ReflectiveOperationException | IOException ex) {
            throw new IllegalStateException("cannot open form " + parameter.getFormId(), ex);
        }
        OPEN_FORMS.add(view);
        if (view.plugin != null) {
            view.plugin.setView(view);
            view.plugin.registerListener(new EventObject(view));
            view.plugin.beforeBindData(new EventObject(view));
        }
        return view;
    }

    public AbstractFormPlugin getPlugin() {
        return plugin;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public IFormView getParentView() {
        return parentView;
    }

    public IDataModel getModel() {
        return model;
    }

    public IPageCache getPageCache() {
        return pageCache;
    }

    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.get(key);
    }

    public Boolean getVisible(String key) {
        return visible.get(key);
    }

    public void setVisible(Boolean isVisible, String... keys) {
        for (String key : keys) {
            visible.put(key, isVisible);
        }
    }

    public void updateControlMetadata(String key, Map<String, Object> values) {
        metadata.put(key, values);
    }

    public List<String> getMessages() {
        return messages;
    }

    public void showMessage(String message) {
        messages.add(message);
    }

    public List<String> getTips() {
        return tips;
    }

    public void showTipNotification(String tip) {
        tips.add(tip);
    }

    /** Binds the page again: fires beforeBindData. */
    public void updateView() {
        if (plugin != null) {
            plugin.beforeBindData(new EventObject(this));
        }
    }

    /** Refreshes one control; the stand-in keeps every control's state already. */
    public void updateView(String key) {
    }

    public void invokeOperation(String operateKey, OperateOption option) {
        if (plugin != null) {
            plugin.beforeDoOperation(new BeforeDoOperationEventArgs(new FormOperate(operateKey, option)));
        }
    }

    public void showForm(FormShowParameter parameter) {
        open(parameter, this);
    }

    /** Sends another view's pending changes with this response; the stand-in has none to send. */
    public void sendFormAction(IFormView view) {
    }

    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    /** Closes the form; the parent's close callback hears of it with the returned data. */
    public void close() {
        OPEN_FORMS.remove(this);
        CloseCallBack callBack = formShowParameter.getCloseCallBack();
        if (callBack != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(callBack.getActionId(), returnData));
        }
    }

    /** The form's state as the runner prints it; long texts (serialised data) are shown by their length. */
    Map<String, Object> state() {
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("formId", formShowParameter.getFormId());
        state.put("caption", formShowParameter.getCaption());
        state.put("showType", formShowParameter.getOpenStyle().getShowType());
        state.put("customParams", shorten(formShowParameter.getCustomParams()));
        state.put("messages", messages);
        state.put("tips", tips);
        state.put("visible", visible);
        state.put("metadata", metadata);
        state.put("pageCache", shorten(pageCache.getAll()));
        state.put("model", model.getDataEntity());
        state.put("controls", controls);
        state.put("returnData", returnData);
        return state;
    }

    private static Map<String, Object> shorten(Map<String, ?> values) {
        Map<String, Object> shown = new TreeMap<>();
        values.forEach((key, value) -> shown.put(key, String.valueOf(value).length() > 80
                ? "<" + String.valueOf(value).length() + " chars>" : value));
        return shown;
    }
}
