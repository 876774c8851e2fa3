/* Stands in for the host's kd.hr.hbp.common.cache.HRPageCache: a form view's page cache holding objects (as JSON text). */
package kd.hr.hbp.common.cache;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;

public class HRPageCache {
    private final IFormView view;

    public HRPageCache(IFormView view) {
        this.view = view;
    }

    public void put(String key, Object value) {
        view.getPageCache().put(key, JSON.toJSONString(value));
    }
}
