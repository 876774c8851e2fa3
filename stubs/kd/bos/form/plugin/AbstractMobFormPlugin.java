/* Stands in for the host's kd.bos.form.plugin.AbstractMobFormPlugin: the base of mobile form plug-ins. */
package kd.bos.form.plugin;

public abstract class AbstractMobFormPlugin extends AbstractFormPlugin {
}
