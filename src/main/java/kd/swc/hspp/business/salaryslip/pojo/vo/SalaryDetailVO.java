/*
 * One immutable name/value pair. The value is already formatted with the currency sign and
 * precision.
 */
package kd.swc.hspp.business.salaryslip.pojo.vo;

/**
 * <p>
 * 工资明细展示数据：one salary item and its amount.
 * </p>
 */
public class SalaryDetailVO {

    private final String name;
    private final String value;

    public SalaryDetailVO(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
