package td.enterprise.dmp.meta.page.cube;

import td.enterprise.dmp.base.page.BasePage;

public class MetricPage extends BasePage {
}
