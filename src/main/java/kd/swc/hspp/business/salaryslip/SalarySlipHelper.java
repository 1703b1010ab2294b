package kd.swc.hspp.business.salaryslip;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.dto.salary.StructureSalaryDTO;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hspp.business.salaryslip.pojo.vo.SalaryDetailVO;
import kd.swc.hspp.common.model.SalaryCalendarModel;
import kd.swc.hspp.common.utils.ShowPageUtils;

/**
 * <p>
 * 工资条工具：date ranges, slip data, amounts and the parent refresh. Dates are whole days.
 * </p>
 */
public class SalarySlipHelper {

    /** 密文显示 */
    public static final String MASK = "******";

    private static Date getDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    /**
     * 所在月的最后一天
     */
    public static Date getDateLast(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return getDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * 所在年的第一天，null for no date
     */
    public static Date getYearFirst(Date date) {
        return date == null ? null : getYearFirst(SWCDateTimeUtils.getYear(date));
    }

    /**
     * 所在年的最后一天，null for no date
     */
    public static Date getYearLast(Date date) {
        return date == null ? null : getYearLast(SWCDateTimeUtils.getYear(date));
    }

    public static Date getYearFirst(int year) {
        return getDate(year, Calendar.JANUARY, 1);
    }

    public static Date getYearLast(int year) {
        return getDate(year, Calendar.DECEMBER, 31);
    }

    /**
     * 查询范围与可查询范围的交集
     *
     * @param minDate   最早可查询日期，null for no limit
     * @param maxDate   最晚可查询日期，null for no limit
     * @param startDate 查询开始日期
     * @param endDate   查询结束日期
     * @return the clipped range, or null when the two do not overlap
     */
    public static Tuple<Date, Date> getDateInterval(Date minDate, Date maxDate, Date startDate, Date endDate) {
        Date start = minDate != null && minDate.after(startDate) ? minDate : startDate;
        Date end = maxDate != null && maxDate.before(endDate) ? maxDate : endDate;
        return start.after(end) ? null : new Tuple<>(start, end);
    }

    /**
     * 工资条明细数据
     *
     * @return item1 true when the slip has no detail row (recycled); item2 the slip data, null when
     * it is missing or cannot be read
     */
    public static Tuple<Boolean, StructureSalaryDTO> getSalarySlipData(SalaryCalendarModel salaryCalendarModel) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hspp_salaryslipdetail");
        DynamicObject detail = helper.queryOne("slipdata",
                new QFilter[]{new QFilter("encrykey", "=", salaryCalendarModel.getEncryptKey())});
        if (detail == null) {
            return new Tuple<>(Boolean.TRUE, null);
        }
        try {
            return new Tuple<>(Boolean.FALSE, JSON.parseObject(detail.getString("slipdata"), StructureSalaryDTO.class));
        } catch (JSONException ex) {
            return new Tuple<>(Boolean.FALSE, null);
        }
    }

    /**
     * 设置表头的实发金额汇总
     */
    public static void setHeadSummaryData(IFormView view, List<SalaryDetailVO> summaryDetailList) {
        ShowPageUtils.setLabelValue(view, "labelap_issuedamount", summaryDetailList.stream()
                .map(summary -> summary.getName() + " " + summary.getValue()).collect(Collectors.joining("；")));
    }

    /**
     * 通知父页面工资条已确认：invokes its updatedata operation with isConfirm.
     */
    public static void updateView(IFormView view, IFormView parentView, OperateOption option, Boolean isConfirm) {
        OperateOption operateOption = option == null ? OperateOption.create() : option;
        operateOption.setVariableValue("isConfirm", String.valueOf(isConfirm));
        parentView.invokeOperation("updatedata", operateOption);
        view.sendFormAction(parentView);
    }

    /**
     * 金额带币别符号，按币别精度；a missing currency leaves the amount plain.
     */
    public static String formatAmount(BigDecimal amount, DynamicObject currency) {
        if (currency == null) {
            return amount.toPlainString();
        }
        return currency.getString("sign") + amount.setScale(currency.getInt("amtprecision"), RoundingMode.HALF_UP).toPlainString();
    }
}
