package kd.swc.hspp.business.salaryslip.detaildata;

import java.util.List;

import kd.swc.hspp.business.salaryslip.SalarySlipHelper;
import kd.swc.hspp.business.salaryslip.pojo.vo.SalaryCardVO;

/**
 * <p>
 * 工资条明细隐私保护：the pay cards plain or masked.
 * </p>
 */
public abstract class BaseEncryptDataDecorator {

    /**
     * 明文发放卡片
     */
    public List<SalaryCardVO> getSalaryCardList() {
        return getSalaryCardList(Boolean.FALSE);
    }

    /**
     * 发放卡片，masked when isEncrypt; null when they are not at hand
     */
    public abstract List<SalaryCardVO> getSalaryCardList(Boolean isEncrypt);

    /**
     * 脱敏：the card number keeps its last four digits, the amount is hidden.
     */
    protected static SalaryCardVO encrypt(SalaryCardVO salaryCard) {
        String card = salaryCard.getCard();
        String maskedCard = card == null || card.length() <= 4 ? card : "**** " + card.substring(card.length() - 4);
        return new SalaryCardVO(salaryCard.getCardId(), maskedCard, salaryCard.getBankName(), SalarySlipHelper.MASK);
    }
}
