/*
 * Shared steps for the mobile salary calendar pages: set up the request context, check the
 * licence, clip the page's year to the query window, swap content for a message, and sum amounts
 * per currency. initContextHolder must run before initData, which reads the window from
 * ContextHolder and then either writes the clipped start and end back or marks the init model
 * cancelled. The time picker's close callback stores the chosen month in the page cache and
 * refreshes the view, and getSlipEndDate prefers that month over the last slip's date.
 */
package kd.swc.hspp.formplugin.web.mobile;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.servicehelper.LicenseServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hspp.business.permissions.PermissionHelper;
import kd.swc.hspp.business.salaryslip.SalarySlipHelper;
import kd.swc.hspp.business.salaryslip.context.ContextHolder;
import kd.swc.hspp.common.model.SalaryCalendarModel;
import kd.swc.hspp.common.model.SalarySlipInitModel;
import kd.swc.hspp.common.utils.ShowPageUtils;

/**
 * <p>
 * 移动端工资日历基类：context, licence, the page's dates, the time picker and the amount sum. The
 * month picked in the time picker is kept in the page cache under select_date and the page is
 * rebuilt for it.
 * </p>
 */
public abstract class MobileSalaryBasePlugin extends AbstractMobFormPlugin {

    private static final String SELECT_TIME = "selectTime";
    private static final String SELECT_DATE = "select_date";

    /**
     * initData reads the query window from ContextHolder, so this has to run first on each build.
     */
    protected void initContextHolder() {
        ContextHolder.init();
        ContextHolder.setQueryDate(ContextHolder.getSalarySlipQueryParam());
    }

    /**
     * 将页面日期限定在可查询范围内并放入上下文；no overlap cancels with its message.
     */
    public void initData(SalarySlipInitModel initModel) {
        // The list needs at least one date, because its first and last entries are taken as the
        // page's range, which are the two year ends from getPageDate.
        List<Date> dateList = initModel.getDateList();
        Tuple<Date, Date> queryDate = ContextHolder.getSalarySlipQueryDateParam();
        Tuple<Date, Date> dateInterval = SalarySlipHelper.getDateInterval(queryDate.item1, queryDate.item2,
                dateList.get(0), dateList.get(dateList.size() - 1));
        // When the page range and the window do not overlap, as with a 2023 page against a window
        // that starts in 2024, the context dates stay untouched and the model is cancelled.
        if (dateInterval == null) {
            initModel.setCancel(true);
            initModel.setCancelMessage(ResManager.loadKDString("选择的日期不在可查询范围内，请重新选择。",
                    "SalarySlipCalendarPlugin_3", "swc-hspp-formplugin", new Object[0]));
            return;
        }
        ContextHolder.setStartEndDate(dateInterval.item1, dateInterval.item2);
    }

    /**
     * 使用许可校验
     */
    protected boolean verifyCert() {
        // The check is made for the current user and the hspp application, and the caller decides
        // what to show when it returns false.
        return LicenseServiceHelper.checkLicense(RequestContext.getUserId(), "hspp");
    }

    /**
     * 以提示页面替换内容页面
     */
    protected void redirectPageOnReplace(String msg) {
        PermissionHelper.setPageVisible(getView(), Boolean.FALSE);
        ShowPageUtils.setLabelValue(getView(), "laberror", msg);
    }

    protected void setQueryDataFlex(Boolean isHaveData) {
        getView().setVisible(isHaveData, "flexpanelap_data");
    }

    protected void setEncryptLab(boolean isEncrypt) {
        // The choice is stored as "true" or "false" so later reads can find it, and only one of
        // the two eye controls is visible at a time.
        getView().getPageCache().put("customer_encrypt", String.valueOf(isEncrypt));
        getView().setVisible(isEncrypt, "closeeye");
        getView().setVisible(!isEncrypt, "openeye");
    }

    /**
     * 页面的截止月份：the month picked in the time picker, else the last slip's date
     */
    protected Date getSlipEndDate() {
        String selectDate = getView().getPageCache().get(SELECT_DATE);
        // An empty or missing cache entry, or one not in yyyy-MM form, falls through to the
        // context's last slip date.
        if (SWCStringUtils.isNotEmpty(selectDate)) {
            try {
                return SWCDateTimeUtils.parseDate(selectDate, "yyyy-MM");
            } catch (ParseException ex) {
                // an unreadable pick falls back to the last slip
            }
        }
        return ContextHolder.getSalarySlipEndDate();
    }

    /**
     * 页面展示的日期：the first and last day of the date's year
     */
    protected List<Date> getPageDate(Date date) {
        // For a date in June 2025 this gives 2025-01-01 and 2025-12-31, which is the range
        // initData then clips.
        return Arrays.asList(SalarySlipHelper.getYearFirst(date), SalarySlipHelper.getYearLast(date));
    }

    /**
     * 打开时间选择；the picker returns the month as "yyyy-MM".
     */
    protected void openSelectTimeControl(String timeType) {
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId("hspp_mobileselecttime");
        parameter.setCustomParam("timeType", timeType);
        parameter.getOpenStyle().setShowType(ShowType.Floating);
        // closedCallBack matches the SELECT_TIME action id to recognise this picker's return.
        parameter.setCloseCallBack(new CloseCallBack(this, SELECT_TIME));
        getView().showForm(parameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Other close callbacks, and a picker closed without a value, leave the cached month as it
        // was.
        if (SELECT_TIME.equals(closedCallBackEvent.getActionId()) && closedCallBackEvent.getReturnData() != null) {
            getView().getPageCache().put(SELECT_DATE, closedCallBackEvent.getReturnData().toString());
            // Refreshing after the cache write lets the page be built again for the chosen month.
            getView().updateView();
        }
    }

    /**
     * 统计金额：the sum per currency, shown in showsalaryslipdetailsum, masked when isEncrypt
     */
    protected void countAmount(Map<Long, SalaryCalendarModel> salaryCalendarModelMap, Map<Long, DynamicObject> currencyMap,
            boolean isEncrypt) {
        // LinkedHashMap keeps currencies in the order they are first seen, so the joined text
        // follows that order, and merge adds each amount to its currency's running total.
        Map<Long, BigDecimal> amountMap = new LinkedHashMap<>(8);
        salaryCalendarModelMap.values().forEach(model -> amountMap.merge(model.getCurrencyId(), model.getAmount(), BigDecimal::add));
        // Each currency gives one part, and the parts are joined with a full-width semicolon. For
        // example, two entries in one currency of 8000.50 and 7800.00 give a single formatted
        // 15800.50, and with isEncrypt every part is just the mask. An empty map writes an empty
        // string.
        String amount = amountMap.entrySet().stream().map(sum -> isEncrypt ? SalarySlipHelper.MASK
                : SalarySlipHelper.formatAmount(sum.getValue(), currencyMap.get(sum.getKey()))).collect(Collectors.joining("；"));
        ShowPageUtils.setLabelValue(getView(), "showsalaryslipdetailsum", amount);
    }
}
