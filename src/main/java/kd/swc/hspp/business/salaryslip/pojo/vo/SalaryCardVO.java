package kd.swc.hspp.business.salaryslip.pojo.vo;

import java.io.Serializable;

/**
 * <p>
 * 发放卡片展示数据：a card the slip is paid out to, with the amount paid to it.
 * </p>
 */
public class SalaryCardVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String cardId;
    private final String card;
    private final String bankName;
    private final String amount;

    public SalaryCardVO(String cardId, String card, String bankName, String amount) {
        this.cardId = cardId;
        this.card = card;
        this.bankName = bankName;
        this.amount = amount;
    }

    public String getCardId() {
        return cardId;
    }

    public String getCard() {
        return card;
    }

    public String getBankName() {
        return bankName;
    }

    public String getAmount() {
        return amount;
    }
}
