package td.enterprise.dmp.meta.page.phy;

import td.enterprise.dmp.base.page.BasePage;

public class DataSourcePage extends BasePage {
}
