/*
 * Holds one calendar entry taken from a model. The id becomes a string and the pay date becomes
 * "yyyy-MM-dd". Every field is final except amount, which EncryptCalendarDecorator overwrites with
 * the mask after the entry has been built.
 */
package kd.swc.hspp.business.salaryslip.pojo.vo;

import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hspp.common.model.SalaryCalendarModel;

/**
 * <p>
 * 工资日历展示数据：one entry of the payroll list that the calendar control shows.
 * </p>
 */
public class SalaryCalendarVO {

    private final String id;
    private final String caption;
    private final String payDate;
    private final String viewName;
    private final boolean needConfirm;
    private final boolean confirm;
    private final boolean view;
    /** 金额，带币别符号；null when amounts are not shown */
    private String amount;

    public SalaryCalendarVO(SalaryCalendarModel model, String amount, String viewName) {
        this.id = String.valueOf(model.getId());
        this.caption = model.getCaption();
        // Formatted once when the entry is built, so the entry keeps no Date.
        this.payDate = SWCDateTimeUtils.format(model.getPayDate(), "yyyy-MM-dd");
        this.viewName = viewName;
        this.needConfirm = model.isNeedConfirm();
        // confirm and view come from the slip's status row, and needConfirm from the slip itself.
        this.confirm = model.isConfirm();
        this.view = model.isView();
        this.amount = amount;
    }

    public String getId() {
        return id;
    }

    public String getCaption() {
        return caption;
    }

    public String getPayDate() {
        return payDate;
    }

    public String getViewName() {
        return viewName;
    }

    public boolean isNeedConfirm() {
        return needConfirm;
    }

    public boolean isConfirm() {
        return confirm;
    }

    public boolean isView() {
        return view;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * The only setter, used to swap a formatted amount for the mask.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }
}
