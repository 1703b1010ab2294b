package kd.swc.hspp.common.constants;

/**
 * <p>
 * PC端工资条常量
 * </p>
 */
public interface SalarySlipPcConstants {
}
