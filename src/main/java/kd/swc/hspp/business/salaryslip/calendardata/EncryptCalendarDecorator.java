/*
 * Wraps a calendar data service and a form view so that calendar data outlives a single request.
 * Each map the service needs goes through load, which prefers the map already on the service and
 * writes it to the page cache as Base64. Failing that, load reads the cached copy, or makes a new
 * empty map. getSalaryCalendarData fills the currency and slip-view maps this way, delegates the
 * building of entries, and then masks the amounts when asked. removeDataCache drops every key that
 * load or cache writes.
 */
package kd.swc.hspp.business.salaryslip.calendardata;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.swc.hspp.business.salaryslip.SalarySlipHelper;
import kd.swc.hspp.business.salaryslip.pojo.vo.SalaryCalendarVO;
import kd.swc.hspp.common.model.SalaryCalendarModel;

/**
 * <p>
 * 工资日历隐私保护：masks the amounts of the service's entries, and keeps the service's model,
 * currency and slip view maps in the page cache, so that a later request, which builds an empty
 * service, reads them back.
 * </p>
 */
public class EncryptCalendarDecorator {

    /**
     * Page-cache keys, one per service map; removeDataCache must remove each key written here.
     */
    private static final String MODEL_CACHE = "salaryCalendarModelMap";
    private static final String CURRENCY_CACHE = "currencyMap";
    private static final String SLIP_VIEW_CACHE = "salarySlipViewMap";

    private final BaseSalarySlipCalendarDataService dataService;
    private final IFormView view;

    public EncryptCalendarDecorator(BaseSalarySlipCalendarDataService dataService, IFormView view) {
        this.dataService = dataService;
        this.view = view;
    }

    /**
     * The service's map, cached for later requests; else the cached one, else an empty one.
     */
    @SuppressWarnings("unchecked")
    private <T extends Map<Long, ?>> T load(String cacheKey, T serviceMap) {
        // A map already held by the service wins and is re-cached on every call, so the cache
        // always follows the newest service data.
        if (serviceMap != null) {
            cache(cacheKey, serviceMap);
            return serviceMap;
        }
        String cached = view.getPageCache().get(cacheKey);
        // Nothing cached gives an empty map rather than null, so lookups downstream just return
        // null. The unchecked cast relies on each key only ever holding the map type stored under
        // it.
        return cached == null ? (T) new HashMap<Long, Object>(16) : (T) SerializationUtils.deSerializeFromBase64(cached);
    }

    private void cache(String cacheKey, Map<Long, ?> map) {
        view.getPageCache().put(cacheKey, SerializationUtils.serializeToBase64(map));
    }

    public Map<Long, SalaryCalendarModel> getSalaryCalendarModelMap() {
        // Writing the loaded map back lets later service calls in the same request use it without
        // reading the cache again.
        dataService.setSalaryCalendarModelMap(load(MODEL_CACHE, dataService.getSalaryCalendarModelMap()));
        return dataService.getSalaryCalendarModelMap();
    }

    public void setSalaryCalendarModelMap(Map<Long, SalaryCalendarModel> salaryCalendarModelMap) {
        dataService.setSalaryCalendarModelMap(salaryCalendarModelMap);
        cache(MODEL_CACHE, salaryCalendarModelMap);
    }

    /**
     * 清除页面缓存中的数据
     */
    public void removeDataCache() {
        view.getPageCache().remove(MODEL_CACHE);
        view.getPageCache().remove(CURRENCY_CACHE);
        view.getPageCache().remove(SLIP_VIEW_CACHE);
    }

    /**
     * Takes its models from the service, or else from the page cache.
     */
    public List<SalaryCalendarVO> getSalaryCalendarData(int showAmountType, boolean isEncrypt) {
        return getSalaryCalendarData(getSalaryCalendarModelMap(), showAmountType, isEncrypt);
    }

    /**
     * 工资日历展示数据，amounts masked when isEncrypt
     */
    public List<SalaryCalendarVO> getSalaryCalendarData(Map<Long, SalaryCalendarModel> modelMap, int showAmountType,
            boolean isEncrypt) {
        // Both maps must be on the service before delegating, because SalarySlipCalendarService
        // looks up each currency and slip view in them.
        dataService.setCurrencyMap(load(CURRENCY_CACHE, dataService.getCurrencyMap()));
        dataService.setSalarySlipViewMap(load(SLIP_VIEW_CACHE, dataService.getSalarySlipViewMap()));
        List<SalaryCalendarVO> salaryCalendarList = dataService.getSalaryCalendarData(modelMap, showAmountType);
        // Masking runs after formatting. Amounts left null by showAmountType 0 are skipped, so a
        // hidden amount stays null and does not turn into the mask.
        if (isEncrypt) {
            salaryCalendarList.stream().filter(vo -> vo.getAmount() != null).forEach(vo -> vo.setAmount(SalarySlipHelper.MASK));
        }
        return salaryCalendarList;
    }
}
