package kd.swc.hspp.business.salaryslip.calendardata;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hspp.business.salaryslip.pojo.vo.SalaryCalendarVO;
import kd.swc.hspp.common.model.SalaryCalendarModel;

/**
 * <p>
 * 工资日历数据服务：holds the calendar models with the currencies and slip views they refer to,
 * and turns models into the entries the calendar shows.
 * </p>
 */
public abstract class BaseSalarySlipCalendarDataService {

    private Map<Long, DynamicObject> currencyMap;
    private Map<Long, DynamicObject> salarySlipViewMap;
    private Map<Long, SalaryCalendarModel> salaryCalendarModelMap;

    public Map<Long, DynamicObject> getCurrencyMap() {
        return currencyMap;
    }

    public void setCurrencyMap(Map<Long, DynamicObject> currencyMap) {
        this.currencyMap = currencyMap;
    }

    public Map<Long, DynamicObject> getSalarySlipViewMap() {
        return salarySlipViewMap;
    }

    public void setSalarySlipViewMap(Map<Long, DynamicObject> salarySlipViewMap) {
        this.salarySlipViewMap = salarySlipViewMap;
    }

    public Map<Long, SalaryCalendarModel> getSalaryCalendarModelMap() {
        return salaryCalendarModelMap;
    }

    public void setSalaryCalendarModelMap(Map<Long, SalaryCalendarModel> salaryCalendarModelMap) {
        this.salaryCalendarModelMap = salaryCalendarModelMap;
    }

    /**
     * 工资日历展示数据，amounts plain
     *
     * @param showAmountType 0 leaves the amounts out
     */
    public abstract List<SalaryCalendarVO> getSalaryCalendarData(Map<Long, SalaryCalendarModel> modelMap, int showAmountType);
}
