package kd.swc.hspp.business.salaryslip.pojo.dto;

/**
 * <p>
 * 卡片明暗文状态：a card id and whether it is shown plain.
 * </p>
 */
public class SalaryCardEyeStatusDTO {

    private String id;
    private Boolean openEye;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Boolean getOpenEye() {
        return openEye;
    }

    public void setOpenEye(Boolean openEye) {
        this.openEye = openEye;
    }
}
