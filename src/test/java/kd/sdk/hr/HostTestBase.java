/*
 * Base of the tests: every test starts on a fresh stand-in host (no entity types, rows, services,
 * views, cached entries, plug-ins, published or queued messages, and a new request context).
 */
package kd.sdk.hr;

import org.junit.Before;

import kd.bos.context.RequestContext;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.mq.MQFactory;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;

public abstract class HostTestBase {
    @Before
    public void resetHost() {
        EntityMetadataCache.reset();
        ORM.reset();
        DispatchServiceHelper.reset();
        FormView.reset();
        HRAppCache.reset();
        RequestContext.reset();
        MetadataDao.reset();
        HRPlugInProxyFactory.reset();
        HRProducerServiceHelper.reset();
        MQFactory.reset();
    }
}
