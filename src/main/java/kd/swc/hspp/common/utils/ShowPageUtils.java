/*
 * Static helpers for form plugins: one writes text into a label only when the form has that label,
 * the other builds a mobile form parameter from a plain map and shows it from a plugin's view.
 */
package kd.swc.hspp.common.utils;

import java.util.Map;

import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * <p>
 * 页面展示工具
 * </p>
 */
public class ShowPageUtils {

    /**
     * 设置标签文本；a label missing from the layout is skipped.
     */
    public static void setLabelValue(IFormView view, String labelKey, String value) {
        // getControl is generic, so the result is taken as a Label; null means the key is not on
        // this form.
        Label label = view.getControl(labelKey);
        if (label != null) {
            label.setText(value);
        }
    }

    /**
     * 打开移动端表单：paramMap holds formId, formName, showType and the customParam map.
     */
    @SuppressWarnings("unchecked")
    public static void showMobileForm(Map<String, Object> paramMap, AbstractFormPlugin plugin) {
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId((String) paramMap.get("formId"));
        parameter.setCaption((String) paramMap.get("formName"));
        // The map must carry a customParam map, empty if there are none, because each of its
        // entries is copied one by one into the parameter's custom params.
        parameter.getOpenStyle().setShowType((ShowType) paramMap.get("showType"));
        ((Map<String, Object>) paramMap.get("customParam")).forEach(parameter::setCustomParam);
        plugin.getView().showForm(parameter);
    }
}
