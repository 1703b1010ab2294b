/*
 * When built with a data service, the constructor copies its card list and stores two Base64
 * copies in the page cache: the list as it stands, and the list passed through encrypt. When built
 * with null, it stores nothing, and getSalaryCardList reads back one copy or the other according
 * to isEncrypt.
 */
package kd.swc.hspp.business.salaryslip.detaildata;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.swc.hspp.business.salaryslip.pojo.vo.SalaryCardVO;

/**
 * <p>
 * 移动端工资条明细隐私保护：built with a data service it keeps the plain and masked cards in the page
 * cache; built without one it reads them back.
 * </p>
 */
public class MobileSalaryDataService extends BaseEncryptDataDecorator {

    private static final String CARD_CACHE = "salaryCardList";
    private static final String ENCRYPT_CARD_CACHE = "encryptSalaryCardList";

    private final IFormView view;

    public MobileSalaryDataService(IFormView view, BaseSalarySlipDataService salaryDataService) {
        this.view = view;
        if (salaryDataService != null) {
            // Copied into an ArrayList, which is serialisable whatever list type the service
            // returns.
            List<SalaryCardVO> salaryCardList = new ArrayList<>(salaryDataService.getSalaryCardList());
            view.getPageCache().put(CARD_CACHE, SerializationUtils.serializeToBase64(salaryCardList));
            // Each card is masked once here. The card number keeps only its last four digits, for
            // example "**** 1234", and the amount becomes the mask.
            view.getPageCache().put(ENCRYPT_CARD_CACHE, SerializationUtils.serializeToBase64(salaryCardList.stream()
                    .map(BaseEncryptDataDecorator::encrypt).collect(Collectors.toCollection(ArrayList::new))));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<SalaryCardVO> getSalaryCardList(Boolean isEncrypt) {
        // Nothing cached gives null rather than an empty list, so callers must check before use.
        String cached = view.getPageCache().get(isEncrypt ? ENCRYPT_CARD_CACHE : CARD_CACHE);
        return cached == null ? null : (List<SalaryCardVO>) SerializationUtils.deSerializeFromBase64(cached);
    }
}
