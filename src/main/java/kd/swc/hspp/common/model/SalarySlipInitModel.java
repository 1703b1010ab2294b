package kd.swc.hspp.common.model;

import java.util.Date;
import java.util.List;

/**
 * <p>
 * 移动端工资日历初始化参数：the dates the page shows, and whether initialising was cancelled, with
 * its message.
 * </p>
 */
public class SalarySlipInitModel {

    private List<Date> dateList;
    private boolean cancel;
    private String cancelMessage;

    public List<Date> getDateList() {
        return dateList;
    }

    public void setDateList(List<Date> dateList) {
        this.dateList = dateList;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }
}
