package td.enterprise.dmp.meta.page.logic;

import td.enterprise.dmp.base.page.BasePage;

public class MetaAttributeGroupPage extends BasePage {
}
