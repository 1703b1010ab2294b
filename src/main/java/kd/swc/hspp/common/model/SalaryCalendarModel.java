/*
 * Plain serialisable bean that ContextHolder.getSalaryCalendarModelMap fills from one calendar row
 * and its status row. SalarySlipCalendarService uses the amount, currency id and view version id
 * to build the calendar entry. The encrypt key selects the slip's detail row in
 * SalarySlipHelper.getSalarySlipData.
 */
package kd.swc.hspp.common.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * <p>
 * 工资日历模型：one salary slip of the calendar with its view and confirm state. It is kept in the
 * page cache and handed to the detail form, so it is serialisable.
 * </p>
 */
public class SalaryCalendarModel implements Serializable {

    /**
     * Kept fixed, so copies that an earlier request serialised to the page cache still deserialise
     * into this class.
     */
    private static final long serialVersionUID = 1L;

    private Long id;
    private String caption;
    /** 工资期间，"yyyy-MM-dd~yyyy-MM-dd" */
    private String dateRange;
    private Date payDate;
    /**
     * Raw amount. formatAmount later rounds it HALF_UP to the currency's precision and adds the
     * sign: 1234.5 at precision 2 becomes the sign followed by "1234.50".
     */
    private BigDecimal amount;
    private Long currencyId;
    /**
     * A primitive long, unlike the boxed ids. It is boxed when used as a key into the slip-view
     * map.
     */
    private long salarySlipViewVersionId;
    private String remark;
    /**
     * Matched against encrykey in hspp_salaryslipdetail to find this slip's detail data.
     */
    private String encryptKey;
    private boolean needConfirm;
    /**
     * False when the slip has no status row; the same holds for view.
     */
    private boolean confirm;
    private boolean view;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getDateRange() {
        return dateRange;
    }

    public void setDateRange(String dateRange) {
        this.dateRange = dateRange;
    }

    public Date getPayDate() {
        return payDate;
    }

    public void setPayDate(Date payDate) {
        this.payDate = payDate;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public long getSalarySlipViewVersionId() {
        return salarySlipViewVersionId;
    }

    public void setSalarySlipViewVersionId(long salarySlipViewVersionId) {
        this.salarySlipViewVersionId = salarySlipViewVersionId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public boolean isNeedConfirm() {
        return needConfirm;
    }

    public void setNeedConfirm(boolean needConfirm) {
        this.needConfirm = needConfirm;
    }

    public boolean isConfirm() {
        return confirm;
    }

    public void setConfirm(boolean confirm) {
        this.confirm = confirm;
    }

    public boolean isView() {
        return view;
    }

    public void setView(boolean view) {
        this.view = view;
    }
}
