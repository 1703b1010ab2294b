/*
 * Subclasses read the two protected fields, so both setters must run before any of the list
 * getters. The detail, summary and card lists are all built from the same slip data.
 */
package kd.swc.hspp.business.salaryslip.detaildata;

import java.util.List;

import kd.swc.hsbp.common.dto.salary.StructureSalaryDTO;
import kd.swc.hspp.business.salaryslip.pojo.vo.SalaryCardVO;
import kd.swc.hspp.business.salaryslip.pojo.vo.SalaryDetailVO;
import kd.swc.hspp.common.model.SalaryCalendarModel;

/**
 * <p>
 * 工资条明细数据服务：turns one slip's structured data into the items and cards the detail shows.
 * </p>
 */
public abstract class BaseSalarySlipDataService {

    /**
     * Null when the slip's data is missing or cannot be read, so subclasses must handle null.
     */
    protected StructureSalaryDTO structureSalaryDTO;
    /**
     * Supplies the currency id that SalarySlipDataService uses for formatting.
     */
    protected SalaryCalendarModel salaryCalendarModel;

    public void setStructureSalaryDTO(StructureSalaryDTO structureSalaryDTO) {
        this.structureSalaryDTO = structureSalaryDTO;
    }

    public void setSalaryCalendarModel(SalaryCalendarModel salaryCalendarModel) {
        this.salaryCalendarModel = salaryCalendarModel;
    }

    /** 明细工资项目 */
    public abstract List<SalaryDetailVO> getDetailDataList();

    /** 汇总（实发）工资项目 */
    public abstract List<SalaryDetailVO> getSummaryDetailList();

    /** 发放卡片，plain */
    public abstract List<SalaryCardVO> getSalaryCardList();
}
