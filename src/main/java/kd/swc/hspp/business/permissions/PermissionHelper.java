package kd.swc.hspp.business.permissions;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.PermissionServiceHelper;

/**
 * <p>
 * 工资条权限
 * </p>
 */
public class PermissionHelper {

    /**
     * 当前用户是否有工资条的职能权限
     *
     * @param permType   权限类型，only the functional permission is checked
     * @param entityId   表单；null asks for the item on any form
     * @param permItemId 权限项
     */
    public static boolean isHaveSalarySlipPermission(String permType, String entityId, String permItemId) {
        return PermissionServiceHelper.checkFunctionPermission(RequestContext.getUserId(), entityId, permItemId);
    }

    /**
     * 当前用户在该表单上是否有职能权限
     *
     * @param appId 应用，not needed for the functional check
     */
    public static boolean salarySlipIsHavePermission(IFormView view, String permItemId, String appId) {
        return isHaveSalarySlipPermission("1", view.getFormShowParameter().getFormId(), permItemId);
    }

    /**
     * 显示内容页面并隐藏空白提示页面，or the other way round.
     */
    public static void setPageVisible(IFormView view, Boolean isVisible) {
        view.setVisible(isVisible, "contentflex");
        view.setVisible(!isVisible, "perchflex");
    }
}
