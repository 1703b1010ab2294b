/*
 * Builds one entry per model, in the map's iteration order. Each amount is formatted with the
 * model's currency from getCurrencyMap, and each view name comes from getSalarySlipViewMap, so
 * both maps must be set first.
 */
package kd.swc.hspp.business.salaryslip.calendardata;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hspp.business.salaryslip.SalarySlipHelper;
import kd.swc.hspp.business.salaryslip.pojo.vo.SalaryCalendarVO;
import kd.swc.hspp.common.model.SalaryCalendarModel;

/**
 * <p>
 * 工资日历数据服务：each model becomes an entry with its amount in its currency and its slip view's
 * name.
 * </p>
 */
public class SalarySlipCalendarService extends BaseSalarySlipCalendarDataService {

    @Override
    public List<SalaryCalendarVO> getSalaryCalendarData(Map<Long, SalaryCalendarModel> modelMap, int showAmountType) {
        List<SalaryCalendarVO> salaryCalendarList = new ArrayList<>(modelMap.size());
        for (SalaryCalendarModel model : modelMap.values()) {
            // showAmountType 0 gives a null amount. A currency id missing from the map makes
            // formatAmount print the plain amount without a sign.
            String amount = showAmountType == 0 ? null
                    : SalarySlipHelper.formatAmount(model.getAmount(), getCurrencyMap().get(model.getCurrencyId()));
            // A slip view version missing from the map leaves the entry's view name null.
            DynamicObject salarySlipView = getSalarySlipViewMap().get(model.getSalarySlipViewVersionId());
            salaryCalendarList.add(new SalaryCalendarVO(model, amount,
                    salarySlipView == null ? null : salarySlipView.getString("name")));
        }
        return salaryCalendarList;
    }
}
