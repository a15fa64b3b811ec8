// Stand-in for the platform (kd.bos): Tab, a container of tab pages with one active page.
package kd.bos.form.container;

public class Tab extends Container {

    private String currentTab;

    /** The active page's key: the one last activated, else the first page. */
    public String getCurrentTab() {
        if (currentTab == null && !getItems().isEmpty()) {
            return getItems().get(0).getKey();
        }
        return currentTab;
    }

    public void activeTab(String tabKey) {
        this.currentTab = tabKey;
    }
}
