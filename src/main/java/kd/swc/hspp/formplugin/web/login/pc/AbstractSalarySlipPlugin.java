package kd.swc.hspp.formplugin.web.login.pc;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.swc.hspp.business.salaryslip.context.ContextHolder;

/**
 * <p>
 * PC端工资条页面基类
 * </p>
 */
public abstract class AbstractSalarySlipPlugin extends AbstractFormPlugin {

    /**
     * 当前用户对应的人员ID，null when the user has no person
     */
    protected Long getPersonId() {
        return ContextHolder.getPersonId();
    }
}
