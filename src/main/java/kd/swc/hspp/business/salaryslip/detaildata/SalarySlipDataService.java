/*
 * Builds the detail, summary and card lists from structureSalaryDTO. Every value is formatted with
 * the currency looked up by salaryCalendarModel's currency id. A null DTO gives a new empty list
 * each time.
 */
package kd.swc.hspp.business.salaryslip.detaildata;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.dto.salary.StructureSalaryDTO;
import kd.swc.hspp.business.salaryslip.SalarySlipHelper;
import kd.swc.hspp.business.salaryslip.pojo.vo.SalaryCardVO;
import kd.swc.hspp.business.salaryslip.pojo.vo.SalaryDetailVO;

/**
 * <p>
 * 工资条明细数据服务：amounts in the slip's currency; no slip data gives empty lists.
 * </p>
 */
public class SalarySlipDataService extends BaseSalarySlipDataService {

    /**
     * Queried each time a list is built, so every list costs one lookup. Needs salaryCalendarModel
     * set first. No matching row gives null, and formatAmount then leaves amounts plain.
     */
    private DynamicObject getCurrency() {
        return new SWCDataServiceHelper("bd_currency").queryOne(salaryCalendarModel.getCurrencyId());
    }

    private List<SalaryDetailVO> getDetailList(List<StructureSalaryDTO.Item> items) {
        DynamicObject currency = getCurrency();
        // Keeps the order of the items, so the detail shows them as the slip data lists them.
        return items.stream().map(item -> new SalaryDetailVO(item.name, SalarySlipHelper.formatAmount(item.value, currency)))
                .collect(Collectors.toList());
    }

    @Override
    public List<SalaryDetailVO> getDetailDataList() {
        // The 10 is only an initial capacity; the returned list is empty.
        return structureSalaryDTO == null ? new ArrayList<>(10) : getDetailList(structureSalaryDTO.detailItems);
    }

    @Override
    public List<SalaryDetailVO> getSummaryDetailList() {
        return structureSalaryDTO == null ? new ArrayList<>(10) : getDetailList(structureSalaryDTO.summaryItems);
    }

    @Override
    public List<SalaryCardVO> getSalaryCardList() {
        if (structureSalaryDTO == null) {
            return new ArrayList<>(10);
        }
        DynamicObject currency = getCurrency();
        // Amounts are formatted here, but card numbers are passed through unmasked; masking is
        // left to BaseEncryptDataDecorator.encrypt.
        return structureSalaryDTO.payCards.stream().map(card -> new SalaryCardVO(card.id, card.cardNo, card.bank,
                SalarySlipHelper.formatAmount(card.amount, currency))).collect(Collectors.toList());
    }
}
