/*
 * Finds the person-file home page of a view of the file family: the view itself or the nearest
 * ancestor whose data carries the file view (fileview), else the topmost ancestor. Its page cache
 * holds personId and the change records ("<groupname>-entrycache"); the reform home page and the
 * home page are the same page.
 */
package kd.sdk.hr.hspm.common.utils;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class PageCacheUtils {
    private PageCacheUtils() {
    }

    public static IFormView getHomePage(IFormView view) {
        IFormView current = view;
        while (current != null) {
            if (current.getModel() != null && current.getModel().getDataEntityType().getProperties().containsKey("fileview")) {
                return current;
            }
            if (current.getParentView() == null) {
                return current;
            }
            current = current.getParentView();
        }
        return view;
    }

    public static IPageCache getHomePageCache(IFormView view) {
        return getHomePage(view).getPageCache();
    }

    public static IPageCache getReformHomePageCache(IFormView view) {
        return getHomePageCache(view);
    }
}
