/* Stands in for the host's kd.bos.metadata.form.container.TabAp: the layout metadata of a tab control. */
package kd.bos.metadata.form.container;

public class TabAp extends ContainerAp<Object> {
    public void setTabStyle(int tabStyle) {
        setProperty("tabStyle", tabStyle);
    }

    public void setTabType(String tabType) {
        setProperty("tabType", tabType);
    }
}
