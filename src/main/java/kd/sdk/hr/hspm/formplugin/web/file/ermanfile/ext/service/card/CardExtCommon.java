/*
 * Extension point of the person-file cards, beside IFileCardPluginService. setFullLineName lets an
 * extension add the keys of further fields drawn on a full line; by default it adds none.
 */
package kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.service.card;

import java.util.Set;

public class CardExtCommon {
    public void setFullLineName(Set<String> fullLineNames) {
    }
}
